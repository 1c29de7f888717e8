/*
 * Robolectric tests of ActivitySearch. A typed city starts ActivityMappa with its coordinates as
 * string extras. Searches are listed newest first when the screen opens again, and a city with no
 * result gives a toast.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivitySearchTest extends AppTest {

	@Test
	public void searchOpensTheMapAtTheCityAndListsIt() {
		signIn();
		ActivitySearch search = open(ActivitySearch.class, null);
		((EditText) search.findViewById(R.id.Search)).setText("Torino");
		search.findViewById(R.id.Button).performClick();
		Intent map = next(search);
		assertEquals(ActivityMappa.class.getName(), map.getComponent().getClassName());
		// Torino's coordinates are compared as numbers within 1e-4, while Lyon's latitude is
		// compared below as the exact extra string.
		assertEquals(45.06993, Double.parseDouble(map.getStringExtra("Latitudine")), 1e-4);
		assertEquals(7.67993, Double.parseDouble(map.getStringExtra("Longitudine")), 1e-4);

		((EditText) search.findViewById(R.id.Search)).setText("Lyon");
		search.findViewById(R.id.Button).performClick();
		assertEquals("45.76", next(search).getStringExtra("Latitudine"));

		ActivitySearch again = open(ActivitySearch.class, null);
		TableLayout list = again.findViewById(R.id.TableLayout);
		// The reopened screen fills its list after opening. Lyon, searched last, comes first, and
		// tapping row 1, Torino, opens the map there again.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Lyon\nTorino\n", texts(list));
		list.getChildAt(1).performClick();
		assertEquals(45.06993, Double.parseDouble(next(again).getStringExtra("Latitudine")), 1e-4);
	}

	@Test
	public void unknownCityToasts() {
		signIn();
		ActivitySearch search = open(ActivitySearch.class, null);
		((EditText) search.findViewById(R.id.Search)).setText("Atlantis");
		search.findViewById(R.id.Button).performClick();
		// The toast is awaited rather than read at once, because the not-found answer arrives
		// after the click returns.
		waitFor(() -> "Atlantis not found".equals(ShadowToast.getTextOfLatestToast()));
	}
}
