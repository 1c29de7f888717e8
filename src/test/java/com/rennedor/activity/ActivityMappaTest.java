/*
 * Checks the hotspot map. With coordinates from the intent, it shows a you-are-here marker and the
 * hotspots coloured by access; a tap opens a dialog that leads to ActivityHs, and going back
 * relaunches the map without coordinates. Without coordinates, the map centres on the latest
 * location fix and, on back, just finishes. The last test calls GetHsOnMap directly to show the
 * Limit and Type settings at work.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ActivityMappaTest extends AppTest {

	private static MappaOverlay overlay(ActivityMappa map, int size) {
		MapView view = map.findViewById(R.id.Main);
		// The overlay is filled after a background load, so the test waits until the first overlay
		// holds the expected count, for example 5 for the marker plus four hotspots.
		waitFor(() -> !view.getOverlays().isEmpty() && ((MappaOverlay) view.getOverlays().get(0)).size() == size);
		return (MappaOverlay) view.getOverlays().get(0);
	}

	private static int marker(MappaItem item) {
		// The drawable resource the item's marker was created from, used to compare marker
		// colours.
		return shadowOf(item.getMarker(0)).getCreatedFromResId();
	}

	private static void tap(MapView view, Point point) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same place make a tap, which lands 5 pixels above the item's
		// point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
	}

	@Test
	public void hotspotMarkersAndTheirDialog() {
		signIn();
		ActivityMappa map = open(ActivityMappa.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMappa.class)
				.putExtra("Latitudine", "45.0700").putExtra("Longitudine", "7.6800"));
		MappaOverlay overlay = overlay(map, 5);
		// Item 0 is the user's position; the hotspots follow from item 1 on.
		assertEquals(R.drawable.youarehere, marker(overlay.createItem(0)));
		String[] names = { "Cafe", "Hotel", "Library", "Gare" };
		// Colours follow the access field in DATA: Free gives green, Customers gives yellow and
		// Registered gives red.
		int[] colours = { R.drawable.green, R.drawable.yellow, R.drawable.red, R.drawable.green };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], overlay.createItem(i + 1).getTitle());
			assertEquals(names[i], colours[i], marker(overlay.createItem(i + 1)));
		}

		MapView view = map.findViewById(R.id.Main);
		Point hotel = view.toPixels(overlay.createItem(2).getPoint());
		tap(view, hotel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the name, latitude and longitude on separate lines.
		assertEquals("Hotel\n45.0703\n7.6803", "" + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent info = next(map);
		assertEquals(ActivityHs.class.getName(), info.getComponent().getClassName());
		// The positive button opens the hotspot by its hash.
		assertEquals("h1", info.getStringExtra("hash"));

		// an overlay made without a context shows its dialog with the map's
		MappaOverlay plain = new MappaOverlay(null);
		// The new overlay holds only the Hotel item and replaces the loaded overlay, so the same
		// tap hits it.
		plain.add(overlay.createItem(2));
		plain.popola();
		view.getOverlays().set(0, plain);
		tap(view, hotel);
		assertEquals("Hotel\n45.0703\n7.6803", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		map.onBackPressed();
		// Going back from a map opened at given coordinates starts the map again with no
		// coordinates.
		Intent locating = next(map);
		assertEquals(ActivityMappa.class.getName(), locating.getComponent().getClassName());
		assertNull(locating.getStringExtra("Latitudine"));
	}

	@Test
	public void withoutCoordinatesTheFirstFixCentresTheMap() {
		signIn();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is enabled, so the fixes come from it.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<ActivityMappa> controller = Robolectric.buildActivity(ActivityMappa.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMappa.class)).setup();
		ActivityMappa map = controller.get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(45.76);
		fix.setLongitude(4.86);
		shadowOf(locations).simulateLocation(fix);
		// a second fix before the first hotspots arrive
		Location moved = new Location(fix);
		moved.setLatitude(45.77);
		// The second fix is two seconds newer and 0.01 degrees further north.
		moved.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 2000000000L);
		shadowOf(locations).simulateLocation(moved);
		// Waits until no dialog is still showing, that is, until loading is over.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		MappaOverlay overlay = overlay(map, 5);
		// The marker sits at the latest fix, 45.77 and 4.86, not at the first one; the E6 values
		// are divided by 1e6 and compared within 1e-5.
		assertEquals(45.77, overlay.createItem(0).getPoint().getLatitudeE6() / 1e6, 1e-5);
		assertEquals(4.86, overlay.createItem(0).getPoint().getLongitudeE6() / 1e6, 1e-5);
		// Near Lyon, the first hotspot is Gare, the closest one.
		assertEquals("Gare", overlay.createItem(1).getTitle());

		map.onBackPressed();
		// Without coordinates, going back only finishes the screen and starts no new map.
		assertTrue(map.isFinishing());
		assertNull(shadowOf(map).getNextStartedActivity());
		controller.destroy();
		// Destroying the screen removes its location listeners.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void limitAndTypeSettingsFilterTheHotspots() {
		signIn();
		// With Limit 2, only the two nearest hotspots come back: Cafe at zero distance, then Hotel
		// at 0.0003 degrees off on each axis, ahead of Library at 0.0005. Column 3 of a row holds
		// the hash.
		DataActivity.Limit = 2;
		String[][] nearest = DataActivity.GetHsOnMap("45.0700", "7.6800");
		assertEquals(2, nearest.length);
		assertEquals("h1", nearest[1][3]);
		// Type keeps only hotspots of that type, so Station leaves only Gare; column 0 holds the
		// name.
		DataActivity.Type = "Station";
		String[][] stations = DataActivity.GetHsOnMap("45.0700", "7.6800");
		assertEquals(1, stations.length);
		assertEquals("Gare", stations[0][0]);
	}
}
