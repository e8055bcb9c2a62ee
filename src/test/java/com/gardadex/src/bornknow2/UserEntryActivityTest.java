/*
 * Tests the entry screen against an in-process HTTP server that the app reaches through the JVM's
 * http proxy properties. A first entry is posted off the main thread and saved with the server's
 * seqno, and the next run reuses it as an update. An empty nickname, a failed connection and a
 * missing run each give their own message. Setup and teardown remove the saved file; teardown also
 * restores the proxy settings.
 */
package com.gardadex.src.bornknow2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UserEntryActivityTest {
	private HttpServer server;
	/**
	 * This is captured when the test object is built, before any test replaces the default, so
	 * stopServer can put the JVM's own selector back.
	 */
	private final ProxySelector systemProxies = ProxySelector.getDefault();

	@Before
	public void startServer() throws Exception {
		Player.SAVED.delete();
		// Port 0 lets the server take any free port, and that port then becomes the proxy port for
		// the app's http requests.
		server = GameServer.start(0);
		useProxyPort(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		ProxySelector.setDefault(systemProxies);
		// The properties are cleared rather than restored, so they must be unset before the tests
		// run.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Player.SAVED.delete();
	}

	private static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Plays a whole run and opens the entry screen from the result's Entry button. */
	private static ActivityController<UserEntryActivity> entryAfterRun(int misses) {
		GameActivity game = Player.startGame();
		// Twenty seconds are idled before the last page. With no miss the run scores 2080; with
		// one miss it scores 1060.
		Player.playAll(game, misses, Duration.ofSeconds(20));
		ShadowDialog.getLatestDialog().findViewById(R.id.entry_btn).performClick();
		return Robolectric.buildActivity(UserEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private static String text(UserEntryActivity entry, int id) {
		return ((TextView) entry.findViewById(id)).getText().toString();
	}

	private static String nextScreen(UserEntryActivity entry) {
		return shadowOf(entry).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entryIsPostedSavedThenUpdated() throws Exception {
		// records the threads that connect to the server
		List<Thread> posters = new ArrayList<>();
		// The wrapper records each thread that asks for a proxy, then returns the saved selector's
		// choice, so the request still reaches the server.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				posters.add(Thread.currentThread());
				return systemProxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {}
		});
		ActivityController<UserEntryActivity> screen = entryAfterRun(0);
		UserEntryActivity first = screen.get();
		assertEquals("2080", text(first, R.id.score));
		((EditText) first.findViewById(R.id.nickname)).setText("ann");
		first.findViewById(R.id.create).performClick();
		// Exactly one connection, made on a thread other than the main looper's, shows the post
		// ran once and off the UI thread.
		assertEquals(1, posters.size());
		assertNotSame(Looper.getMainLooper().getThread(), posters.get(0));
		assertEquals(TopActivity.class.getName(), nextScreen(first));
		// the entry screen closes and the process goes on
		assertTrue(first.isFinishing());
		screen.pause().stop().destroy();
		UserEntity saved = UserEntity.loadUserEntity(first.getPackageName());
		// The seqno is "1" because the server's counter starts at 0 and is incremented before its
		// first entry.
		assertEquals("1", saved.getUserSeqno());
		assertEquals("ann", saved.getNickName());

		UserEntryActivity second = entryAfterRun(1).get();
		// The second screen fills in the saved nickname and shows the one-miss score.
		assertEquals("ann", text(second, R.id.nickname));
		assertEquals("1060", text(second, R.id.score));
		second.findViewById(R.id.create).performClick();
		UserEntity updated = UserEntity.loadUserEntity(second.getPackageName());
		// The seqno stays "1", so the post updated the saved entry; a new entry would have been
		// given "2".
		assertEquals("1", updated.getUserSeqno());
		assertEquals(1060, updated.getScore());
	}

	@Test
	public void entryErrorsAlertAndCancelReturnsToTop() throws Exception {
		UserEntryActivity entry = entryAfterRun(0).get();
		entry.findViewById(R.id.create).performClick();
		// An empty nickname only raises a toast: no alert appears and nothing is posted.
		assertEquals("Not Entered Nickname", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// next post cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			useProxyPort(closed.getLocalPort());
		}
		((EditText) entry.findViewById(R.id.nickname)).setText("bob");
		entry.findViewById(R.id.create).performClick();
		// A failed post shows an alert and leaves no saved entry.
		assertEquals("Code:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(Player.SAVED.exists());

		entry.findViewById(R.id.cancel).performClick();
		assertEquals(TopActivity.class.getName(), nextScreen(entry));

		// An intent without the run extra makes the screen alert and go back to the top screen.
		UserEntryActivity noRun = Robolectric.buildActivity(UserEntryActivity.class, new Intent()).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(TopActivity.class.getName(), nextScreen(noRun));
	}
}
