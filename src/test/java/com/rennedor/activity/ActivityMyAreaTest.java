/*
 * Robolectric tests of ActivityMyArea, the ActivityMyHs lists it opens, and two DataActivity
 * fetches that meet a bad reply. The first test chains screens: each one is built from the intent
 * that next takes from the screen before it, so the order of clicks and next calls matters. The
 * last test switches http.proxyPort between a one-off HttpServer and the AppTest server to choose
 * which one answers the app's requests.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rennedor.AppTest;
import com.rennedor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

public class ActivityMyAreaTest extends AppTest {

	/**
	 * Returns an ActivityMyHs table only after waitFor sees at least one row, so callers read a
	 * list that has been filled.
	 */
	private static TableLayout list(ActivityMyHs myHs) {
		TableLayout table = myHs.findViewById(R.id.TableLayout);
		waitFor(() -> table.getChildCount() > 0);
		return table;
	}

	@Test
	public void countsListsAndLinks() {
		signIn();
		DataActivity.addFav("h1");
		DataActivity.addFav("g1");
		ActivityMyArea area = open(ActivityMyArea.class, null);
		// Two favourites were added above, so Favourites is expected to read 2, while Inserted
		// reads 1 for the signed-in user's own entries.
		waitFor(() -> ((TextView) area.findViewById(R.id.Favourites)).getText().length() > 0);
		assertEquals("1", "" + ((TextView) area.findViewById(R.id.Inserted)).getText());
		assertEquals("2", "" + ((TextView) area.findViewById(R.id.Favourites)).getText());

		area.findViewById(R.id.InsertedText).performClick();
		// The started intent is built into a kept ActivityController rather than opened, so the
		// test can pause and resume the same screen later.
		ActivityController<ActivityMyHs> myHs = Robolectric.buildActivity(ActivityMyHs.class, next(area)).setup();
		TableLayout inserted = list(myHs.get());
		assertEquals("Cafe\nTorino, Italy\nFree\n\n", texts(inserted));
		// The first row is expected to start ActivityHs with that row's hash, c1, as the "hash"
		// extra.
		inserted.getChildAt(0).performClick();
		Intent hs = next(myHs.get());
		assertEquals(ActivityHs.class.getName(), hs.getComponent().getClassName());
		assertEquals("c1", hs.getStringExtra("hash"));
		// back from the hotspot, the list is loaded again in place of the old one
		myHs.pause().resume();
		// The reload ends when the latest dialog is no longer showing; the unchanged expected text
		// shows the rows were replaced, not appended.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cafe\nTorino, Italy\nFree\n\n", texts(inserted));

		area.findViewById(R.id.Favourites).performClick();
		assertEquals("Hotel\nTorino, Italy\nCustomers\n\nGare\nLyon, France\nFree\n\n", texts(list(open(ActivityMyHs.class, next(area)))));

		// Delete opens ActivityDelete in the app, while Edit and Problem are expected to start
		// intents whose data are web pages.
		area.findViewById(R.id.Delete).performClick();
		assertEquals(ActivityDelete.class.getName(), next(area).getComponent().getClassName());
		area.findViewById(R.id.Edit).performClick();
		assertEquals("http://www.app-site.example/MyData.php", "" + next(area).getData());
		area.findViewById(R.id.Problem).performClick();
		assertEquals("http://www.app-site.example/Problem.php", "" + next(area).getData());
	}

	@Test
	public void anUnloggedReplyLogsInAgain() throws Exception {
		signIn();
		serve(DATA);
		// After serve(DATA) the session is expected to be answered with Unlogged; GetMyTotal has
		// to log in again by itself and still give 1 as its first element.
		assertEquals(1, DataActivity.GetMyTotal()[0]);
	}

	@Test
	public void aBrokenReplyIsFetchedAgain() throws Exception {
		signIn();
		// Answers every request with status 200 and the two bytes "3\n", a single line; GetMyTotal
		// and GetStat are both expected to give null for it.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("3\n".getBytes());
			exchange.close();
		});
		broken.start();
		System.setProperty("http.proxyPort", "" + broken.getAddress().getPort());
		assertNull(DataActivity.GetMyTotal());
		assertNull(DataActivity.GetStat());
		broken.stop(0);
		// With the proxy back on the AppTest server, the very next calls must fetch again rather
		// than keep the broken result, giving 1 and a list of size 4.
		System.setProperty("http.proxyPort", "" + server.port());
		assertEquals(1, DataActivity.GetMyTotal()[0]);
		assertEquals(4, DataActivity.GetStat().size());
	}
}
