/*
 * Opens the ranking screen from the top screen's Ranking button and reads the URL its WebView
 * loads. Without a saved entry it is the bare ranking page; once an entry is saved, score_seqno
 * carries that entry's seqno.
 */
package com.gardadex.src.bornknow2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
	@Before
	@After
	public void removeSavedEntry() {
		Player.SAVED.delete();
	}

	/**
	 * Each call builds a new top screen and ranking screen, so the second URL reflects the entry
	 * saved in between.
	 */
	private static String rankingUrl() throws Exception {
		TopActivity top = TopActivityTest.launch();
		top.findViewById(R.id.ranking).performClick();
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
		return shadowOf((WebView) ranking.findViewById(R.id.web1)).getLastLoadedUrl();
	}

	@Test
	public void rankingShowsServerPageWithSavedEntry() throws Exception {
		assertEquals("http://www.gamesite.example/bornknow/ranking.php", rankingUrl());
		Player.save(new UserEntity("7", "ann", 5000, 2080));
		// The seqno "7" is the UserEntity's first argument.
		assertEquals("http://www.gamesite.example/bornknow/ranking.php?score_seqno=7", rankingUrl());
	}
}
