/*
 * Checks the splash screen. Set up in portrait, it has created the database file at once and is
 * not full screen, while in landscape it keeps full screen. The game screen starts, and the splash
 * finishes, only once 500 ms of main-looper time have passed: 400 ms shows nothing started, and
 * 100 ms more brings the intent, which pins the delay from both sides.
 */
package jp.co.ixvomex.solitaire.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import jp.co.ixvomex.solitaire.cardgame.DatabaseManager;

/**
 * The start: the splash screen opens the database and, half a second later, the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Reads the FLAG_FULLSCREEN bit of the window's layout attributes.
	 */
	private static boolean fullScreen(SplashActivity splash) {
		return (splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void splashOpensDatabaseThenGameScreen() {
		// Each test has an app data folder of its own, the database singleton lives on.
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(splash.getDatabasePath("solitaire.db").exists());
		assertTrue(!fullScreen(splash));
		// At 400 ms nothing may have started yet, so an earlier launch fails here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// peek leaves the intent queued, while getNextStartedActivity below takes it off.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeKeepsFullScreen() {
		// The land qualifier sets the activity up in landscape orientation.
		assertTrue(fullScreen(Robolectric.setupActivity(SplashActivity.class)));
	}
}
