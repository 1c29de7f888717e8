/*
 * Checks that the delete screen shows the server's reply in a dialog. A BSSID first sent with
 * sendInfo is reported as deleted, and a second request for it reports not found.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.rennedor.AppTest;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityDeleteTest extends AppTest {

	/**
	 * before is the dialog already shown, so the wait ends only when the click has produced a new
	 * one; null suits the first request.
	 */
	private static String request(ActivityDelete delete, AlertDialog before) {
		delete.findViewById(R.id.Button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void deleteRequestShowsTheServersReply() {
		signIn();
		DataActivity.sendInfo("BSSID", "aa:bb:cc:dd:ee:ff");
		ActivityDelete delete = open(ActivityDelete.class, null);
		((EditText) delete.findViewById(R.id.Search)).setText("aa:bb:cc:dd:ee:ff");
		assertEquals("BSSID_aa:bb:cc:dd:ee:ff deleted", request(delete, null));
		assertEquals("BSSID_aa:bb:cc:dd:ee:ff not found", request(delete, ShadowAlertDialog.getLatestAlertDialog()));
	}
}
