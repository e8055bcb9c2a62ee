package com.gardadex.src.bornknow2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Plays the game as a player does: from the countdown, swiping on the screen along the arrow shown. */
final class Player {
	/**
	 * The file the app keeps its entry in. Tests delete it so that each one starts with none.
	 */
	static final File SAVED = new File("/data/data/com.gardadex.src.bornknow2/files/user.obj");
	private static final int[] ARROWS = {R.drawable.arrow1, R.drawable.arrow2, R.drawable.arrow3, R.drawable.arrow4};
	// swipe vectors for the codes 1 up, 2 right, 3 down, 4 left
	private static final float[][] MOVES = {{0, -150}, {150, 0}, {0, 150}, {-150, 0}};

	/** Runs the countdown out and opens the game with the intent the countdown starts. */
	static GameActivity startGame() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds runs the 3-2-1 countdown to its end, when the game intent is started.
		idle(Duration.ofSeconds(3));
		return Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	static boolean shows(View view, int id, int drawable) {
		// Compares pixels with the resource decoded again, since the drawable objects differ.
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
		return shown.sameAs(BitmapFactory.decodeResource(view.getResources(), drawable));
	}

	/** Saves an entry where the app keeps it. */
	static void save(UserEntity user) {
		SAVED.getParentFile().mkdirs();
		if (!ObjectUtils.serialize(user, SAVED.getPath())) throw new AssertionError("entry not saved");
	}

	/** The code (1 up .. 4 left) of the arrow on the screen. */
	static int arrowCode(GameActivity game) {
		for (int n = 0; n < 4; n++) {
			if (shows(game.getWindow().getDecorView(), R.id.arrow, ARROWS[n])) return n + 1;
		}
		throw new AssertionError("no arrow on the screen");
	}

	static void swipe(GameActivity game, int code) {
		View flipper = game.findViewById(R.id.layoutswitcher);
		float[] move = MOVES[code - 1];
		// Both events carry time 0. Only the 150 px offset from (300, 300) tells the direction.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300 + move[0], 300 + move[1], 0));
	}

	/** Plays all 108 pages in the given time, missing the arrow on the first misses pages. */
	static void playAll(GameActivity game, int misses, Duration time) {
		for (int n = 0; n < 108; n++) {
			// Only the last page waits, so the whole run takes about the given time and the
			// earlier pages take none.
			if (n == 107) idle(time);
			int code = arrowCode(game);
			// code % 4 + 1 is always a different arrow (4 gives 1), so these swipes never match.
			swipe(game, n < misses ? code % 4 + 1 : code);
		}
	}
}
