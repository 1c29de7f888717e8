/*
 * Checks the hotspot screen: the fields shown for hash h1, marking it as a favourite, navigation
 * to its coordinates, and the edit link shown on a hotspot the signed-in user inserted.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityHsTest extends AppTest {

	private static ActivityHs hotspot(String hash) {
		// The screen picks the hotspot to show from the "hash" extra.
		return open(ActivityHs.class, new Intent(RuntimeEnvironment.getApplication(), ActivityHs.class).putExtra("hash", hash));
	}

	private static String text(ActivityHs hs, int id) {
		return "" + ((TextView) hs.findViewById(id)).getText();
	}

	@Test
	public void fieldsFavouriteAndNavigation() {
		signIn();
		ActivityHs hs = hotspot("h1");
		// The fields fill in after a background load, so the test waits for the name before
		// reading them.
		waitFor(() -> text(hs, R.id.Name).equals("Hotel"));
		assertEquals("Hotel", "" + hs.getTitle());
		assertEquals("Hotel\nVia Po 2\nHotel\nCustomers\n45.0703\n7.6803\n2026/01/03\nbob@example.com\nuser\n1\n1\n1\n1\n\n011 2\npw1\n"
				+ hs.getString(R.string.StringFavouriteNo) + "\n\n" + hs.getString(R.string.GPS) + "\n",
				texts(hs.findViewById(R.id.Name).getRootView().findViewById(android.R.id.content)));
		// GetMyTotal()[1] goes from 0 to 1 when the hotspot is marked as a favourite, and the
		// Always field then reads 2.
		assertEquals(0, DataActivity.GetMyTotal()[1]);

		hs.findViewById(R.id.Favourite).performClick();
		waitFor(() -> text(hs, R.id.Favourite).equals(hs.getString(R.string.StringFavouriteYes)));
		assertEquals(1, DataActivity.GetMyTotal()[1]);
		assertEquals("2", text(hs, R.id.Always));

		hs.findViewById(R.id.GPS).performClick();
		// The navigation intent's data carries the latitude and longitude from the hotspot's
		// record, 45.0703 and 7.6803.
		assertEquals("google.navigation:q=45.0703,7.6803", "" + next(hs).getData());
	}

	@Test
	public void ownHotspotHasTheEditLink() {
		signIn();
		// In DATA, c1 was inserted by the signed-in user, so it is editable, and the click opens
		// the edit page with h set to c1.
		ActivityHs hs = hotspot("c1");
		waitFor(() -> text(hs, R.id.Editable).equals(hs.getString(R.string.StringEditableYes)));
		hs.findViewById(R.id.Editable).performClick();
		assertEquals("http://www.app-site.example/Edit.php?h=c1", "" + next(hs).getData());
	}
}
