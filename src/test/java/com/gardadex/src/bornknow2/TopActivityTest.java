/*
 * Opens the top screen the way a launcher would, then checks its four labels. It also checks that
 * tapping the title opens the site through ACTION_VIEW and that Exit ends the process with status
 * -1. The other screens' tests use launch as their way into the app.
 */
package com.gardadex.src.bornknow2;

import static com.github.stefanbirkner.systemlambda.SystemLambda.catchSystemExit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	/** Opens the activity that the manifest names as the launcher, as the launcher does. */
	static TopActivity launch() throws Exception {
		// Limiting the intent to the app's own package means only its launcher activity can
		// resolve.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		// asSubclass throws ClassCastException if the manifest's launcher is not a TopActivity, so
		// a changed launcher fails here rather than at a later cast.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(TopActivity.class), main).setup().get();
	}

	static String text(TopActivity top, int id) {
		return ((TextView) top.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensTopScreen() throws Exception {
		TopActivity top = launch();
		assertEquals("BornKnow", text(top, R.id.title));
		assertEquals("Start", text(top, R.id.start));
		assertEquals("Ranking", text(top, R.id.ranking));
		assertEquals("Exit", text(top, R.id.exit));
	}

	@Test
	public void titleOpensSiteInBrowser() throws Exception {
		TopActivity top = launch();
		top.findViewById(R.id.title).performClick();
		Intent browser = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.gamesite.example/", browser.getDataString());
	}

	@Test
	public void exitEndsApp() throws Exception {
		TopActivity top = launch();
		assertEquals(-1, catchSystemExit(() -> top.findViewById(R.id.exit).performClick()));
	}
}
