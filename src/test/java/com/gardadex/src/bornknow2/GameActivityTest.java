/*
 * Plays the game screen through Player, starting from the countdown. The tests check the score per
 * swipe, vibration on a miss, the page turn and its animation, and the result dialog's time,
 * score, title and buttons. The saved entry file is deleted before and after each test, so record
 * titles compare against no entry unless a test saves one.
 */
package com.gardadex.src.bornknow2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Before
	@After
	public void removeSavedEntry() {
		Player.SAVED.delete();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static boolean vibrated(GameActivity game) {
		return shadowOf((Vibrator) game.getSystemService(GameActivity.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void matchingSwipeScoresAndTurnsPage() {
		GameActivity game = Player.startGame();
		View screen = game.getWindow().getDecorView();
		assertTrue(Player.shows(screen, R.id.page, R.drawable.img001));
		// Code 1 is the up arrow, so the swipe below matches the first page.
		assertEquals(1, Player.arrowCode(game));
		Player.swipe(game, 1);
		assertEquals(10, game.getScore());
		assertFalse(vibrated(game));
		ViewFlipper flipper = game.findViewById(R.id.layoutswitcher);
		assertTrue(flipper.getInAnimation() instanceof TranslateAnimation);
		assertTrue(Player.shows(screen, R.id.page, R.drawable.img002));
		assertTrue(game.findViewById(R.id.page).isShown());
		assertTrue(game.findViewById(R.id.arrow).isShown());
		Player.arrowCode(game); // fails when no arrow is on the screen
	}

	@Test
	public void missScoresMinusTenAndVibratesAndLosesBonus() {
		GameActivity game = Player.startGame();
		Player.swipe(game, 2);
		// A miss takes 10 points, where a match adds 10.
		assertEquals(-10, game.getScore());
		assertTrue(vibrated(game));
		Player.playAll(game, 0, Duration.ofSeconds(1));
		// One miss swaps +10 for -10 on a page, which accounts for 20 of the gap from 2080; losing
		// the bonus accounts for the other 1000.
		assertEquals("1060", text(ShadowDialog.getLatestDialog(), R.id.score_tv));
	}

	@Test
	public void lastPageShowsResultWithBonus() {
		GameActivity game = Player.startGame();
		// The clock is idled for 45 s just before the last page, so the measured time lands a
		// little over 45000 ms.
		Player.playAll(game, 0, Duration.ofMillis(45000));
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		assertEquals("Result", shadowOf(result).getTitle().toString());
		long time = Long.parseLong(text(result, R.id.time_tv));
		assertTrue(time >= 45000 && time < 45100);
		assertEquals("2080", text(result, R.id.score_tv));
	}

	/** Plays a run of the given time and misses against a saved entry, and returns the result's title. */
	private static String titleAgainst(long savedTime, long savedScore, long time, int misses) {
		Player.save(new UserEntity("1", "ann", savedTime, savedScore));
		Player.playAll(Player.startGame(), misses, Duration.ofMillis(time));
		return shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void titleTellsNewRecordOnlyWhenSavedEntryIsBeaten() {
		assertEquals("Result New Record", titleAgainst(1000, 2070, 5000, 0));
		assertEquals("Result New Record", titleAgainst(6000, 2080, 5000, 0));
		assertEquals("Result", titleAgainst(4000, 2080, 5000, 0));
		assertEquals("Result", titleAgainst(9000, 1070, 5000, 1));
	}

	@Test
	public void resultButtonsOpenCountdownTopAndEntry() {
		// Parallel arrays: Replay opens the countdown, Exit opens the top screen, and Entry opens
		// the entry screen.
		int[] buttons = {R.id.replay_btn, R.id.exit_btn, R.id.entry_btn};
		Class<?>[] opened = {SplashActivity.class, TopActivity.class, UserEntryActivity.class};
		for (int n = 0; n < 3; n++) {
			GameActivity game = Player.startGame();
			Player.playAll(game, 0, Duration.ofMillis(7000));
			ShadowDialog.getLatestDialog().findViewById(buttons[n]).performClick();
			Intent next = shadowOf(game).getNextStartedActivity();
			assertEquals(opened[n].getName(), next.getComponent().getClassName());
			if (buttons[n] == R.id.entry_btn) {
				// The run is passed under this extra key with a blank nickname and the dialog's
				// time and score.
				UserEntity run = (UserEntity) next.getSerializableExtra("com.gardadex.test.bornknow.UserEntity");
				assertEquals("", run.getNickName());
				assertEquals(text(ShadowDialog.getLatestDialog(), R.id.time_tv), String.valueOf(run.getTime()));
				assertEquals(2080, run.getScore());
			}
		}
	}
}
