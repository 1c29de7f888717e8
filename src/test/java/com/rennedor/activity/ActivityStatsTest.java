/*
 * One Robolectric test of ActivityStats: two GetHs calls for g1 and one for l1 make them the two
 * most viewed entries. The screen's table is then checked section by section, and a row of the
 * most viewed section is expected to open ActivityHs.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableLayout;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;

public class ActivityStatsTest extends AppTest {

	@Test
	public void fourSectionsAndAMostViewedRowOpensTheHotspot() {
		signIn();
		DataActivity.GetHs("g1");
		DataActivity.GetHs("g1");
		DataActivity.GetHs("l1");
		ActivityStats stats = open(ActivityStats.class, null);
		TableLayout table = stats.findViewById(R.id.TableLayout);
		waitFor(() -> table.getChildCount() > 0);
		assertEquals("Users by hotspots inserted\n1\nbob@example.com\n2\n2\n" + EMAIL + "\n1\n"
				+ "Most viewed hotspots\nGare\nLyon, France\nFree\n\nLibrary\nTorino, Italy\nRegistered\n\n"
				+ "Cafe\nTorino, Italy\nFree\n\nHotel\nTorino, Italy\nCustomers\n\n"
				+ "Hotspots by country\nItaly\n3\nFrance\n1\n"
				+ "Hotspots by type\nBar\n1\nHotel\n1\nLibrary\n1\nStation\n1\n", texts(table));
		// Child 4 follows the first heading, two user rows and the Most viewed heading, so it is
		// Gare, the top entry, and its hash g1 goes out as the extra.
		table.getChildAt(4).performClick();
		Intent hs = next((Activity) table.getContext());
		assertEquals(ActivityHs.class.getName(), hs.getComponent().getClassName());
		assertEquals("g1", hs.getStringExtra("hash"));
	}
}
