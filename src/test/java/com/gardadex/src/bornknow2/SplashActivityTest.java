/*
 * Checks that the countdown shows splash3, splash2 and splash1 one simulated second apart and
 * opens the game only after the third second. It also checks that the back key on the splash, game
 * and entry screens ends the process with status -1.
 */
package com.gardadex.src.bornknow2;

import static com.github.stefanbirkner.systemlambda.SystemLambda.catchSystemExit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void startCountsDownThenOpensGame() throws Exception {
		TopActivity top = TopActivityTest.launch();
		top.findViewById(R.id.start).performClick();
		Intent start = shadowOf(top).getNextStartedActivity();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
		View screen = splash.getWindow().getDecorView();
		assertTrue(Player.shows(screen, R.id.splash, R.drawable.splash3));
		Player.idle(Duration.ofSeconds(1));
		assertTrue(Player.shows(screen, R.id.splash, R.drawable.splash2));
		Player.idle(Duration.ofSeconds(1));
		assertTrue(Player.shows(screen, R.id.splash, R.drawable.splash1));
		// After two seconds no game intent exists yet; it appears only once the third second has
		// passed.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		Player.idle(Duration.ofSeconds(1));
		assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyEndsApp() throws Exception {
		Activity[] screens = {
			Robolectric.buildActivity(SplashActivity.class).setup().get(),
			Robolectric.buildActivity(GameActivity.class).setup().get(),
			Robolectric.buildActivity(UserEntryActivity.class, new Intent().putExtra(
					"com.gardadex.test.bornknow.UserEntity", new UserEntity("", "", 1, 2))).setup().get()};
		for (Activity screen : screens) {
			// catchSystemExit runs the key press and returns the status passed to System.exit. It
			// fails the test if no exit happens.
			assertEquals(-1, catchSystemExit(() -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		}
	}
}
