/*
 * Runs the app as its start command would: the splash screen is set up, main-looper time passes
 * until it starts the next activity, and the game activity is built from that very intent. After
 * the deal settles, the window's decor view is drawn into an ARGB bitmap and saved as a PNG, with
 * the size printed. The one assertion checks that the splash finished itself.
 */
package jp.co.ixvomex.solitaire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.ixvomex.solitaire.activities.MainActivity;
import jp.co.ixvomex.solitaire.activities.SplashActivity;

/**
 * The start command: the app from its splash screen to a dealt game, whose screen it writes to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Half a second of looper time lets the splash's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		// Using the splash's own intent gives the game screen whatever the splash passed on.
		Activity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Two seconds lets the deal's animations finish before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View view = game.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target folder must already exist under the working directory, and try-with-resources
		// closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png: " + view.getWidth() + "x" + view.getHeight());
	}
}
