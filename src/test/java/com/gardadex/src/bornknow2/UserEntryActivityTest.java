package com.gardadex.src.bornknow2;

import static com.github.stefanbirkner.systemlambda.SystemLambda.catchSystemExit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UserEntryActivityTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		Player.SAVED.delete();
		server = GameServer.start(0);
		useProxyPort(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Player.SAVED.delete();
	}

	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Plays a whole run and opens the entry screen from the result's Entry button. */
	private static UserEntryActivity entryAfterRun(int misses) {
		GameActivity game = Player.startGame();
		Player.playAll(game, misses, Duration.ofSeconds(20));
		ShadowDialog.getLatestDialog().findViewById(R.id.entry_btn).performClick();
		return Robolectric.buildActivity(UserEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static String text(UserEntryActivity entry, int id) {
		return ((TextView) entry.findViewById(id)).getText().toString();
	}

	private static String nextScreen(UserEntryActivity entry) {
		return shadowOf(entry).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entryIsPostedSavedThenUpdated() throws Exception {
		UserEntryActivity first = entryAfterRun(0);
		assertEquals("2080", text(first, R.id.score));
		((EditText) first.findViewById(R.id.nickname)).setText("ann");
		assertEquals(0, catchSystemExit(() -> first.findViewById(R.id.create).performClick()));
		assertEquals(TopActivity.class.getName(), nextScreen(first));
		UserEntity saved = UserEntity.loadUserEntity(first.getPackageName());
		assertEquals("1", saved.getUserSeqno());
		assertEquals("ann", saved.getNickName());

		UserEntryActivity second = entryAfterRun(1);
		assertEquals("ann", text(second, R.id.nickname));
		assertEquals("1060", text(second, R.id.score));
		assertEquals(0, catchSystemExit(() -> second.findViewById(R.id.create).performClick()));
		UserEntity updated = UserEntity.loadUserEntity(second.getPackageName());
		assertEquals("1", updated.getUserSeqno());
		assertEquals(1060, updated.getScore());
	}

	@Test
	public void entryErrorsAlertAndCancelReturnsToTop() throws Exception {
		UserEntryActivity entry = entryAfterRun(0);
		entry.findViewById(R.id.create).performClick();
		assertEquals("Not Entered Nickname", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		try (ServerSocket closed = new ServerSocket(0)) {
			useProxyPort(closed.getLocalPort());
		}
		((EditText) entry.findViewById(R.id.nickname)).setText("bob");
		entry.findViewById(R.id.create).performClick();
		assertEquals("Code:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Player.SAVED.exists());

		entry.findViewById(R.id.cancel).performClick();
		assertEquals(TopActivity.class.getName(), nextScreen(entry));

		UserEntryActivity noRun = Robolectric.buildActivity(UserEntryActivity.class, new Intent()).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(TopActivity.class.getName(), nextScreen(noRun));
	}
}
