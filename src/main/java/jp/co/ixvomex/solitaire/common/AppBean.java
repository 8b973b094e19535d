package jp.co.ixvomex.solitaire.common;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Holds the application context for the singletons, and plays the sounds in res/raw by name.
 */
public class AppBean {
	private static Context context;
	private static SoundPool soundPool;
	private static final HashMap<String, Integer> sounds = new HashMap<String, Integer>();

	public static void setContext(Context context) {
		AppBean.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Plays the sound; one asked for the first time plays as soon as it is loaded.
	 */
	public static synchronized void playSound(String name) {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(4).build();
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					if (status == 0) {
						pool.play(sampleId, 1, 1, 1, 0, 1);
					}
				}
			});
		}
		Integer sound = sounds.get(name);
		if (sound != null) {
			soundPool.play(sound, 1, 1, 1, 0, 1);
		} else {
			int res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			sounds.put(name, soundPool.load(context, res, 1));
		}
	}
}
