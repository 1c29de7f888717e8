/*
 * Robolectric tests of NetworksSTART: what starting through ActivityLoading does to the alarm and
 * to the stored scans, how each alarm turns Wi-Fi scan results into one report per new BSSID, and
 * how preference keys move into DB. The tests share the shadow AlarmManager: they read the
 * scheduled alarm, and scan fires it by sending its PendingIntent. Reports are checked with
 * DataActivity.delete, whose reply says whether the server held the key.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.rennedor.AppTest;
import com.rennedor.DB;
import com.rennedor.networks.NetworksSTART;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class NetworksSTARTTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void loginSetsTheAlarmAndKeepsTheNewestScans() {
		DB db = new DB(app);
		// Three scans of the same network with increasing times. With Delete set to 2, only two
		// may remain, and kept[1][0] being the middle time shows which ones survived.
		for (String ora : new String[] { "2026/01/01 - 10:00:00", "2026/01/02 - 10:00:00", "2026/01/03 - 10:00:00" }) {
			db.putScan(ora, "10.0.0.2", "02:00:00:00:00:02");
			db.putNetName(ora, "lan");
		}
		storeLogin(EMAIL, PASSWORD);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ScanCron", 15).putInt("Delete", 2).commit();
		// Opening ActivityLoading and taking the intent it starts runs the start-up work that is
		// expected to turn ScanCron 15 into a 900000 ms interval and prune the scans.
		next(open(ActivityLoading.class, null));
		assertEquals(15 * 60 * 1000L, alarms.getNextScheduledAlarm().interval);
		String[][] kept = db.getAllScans();
		assertEquals(2, kept.length);
		assertEquals("2026/01/02 - 10:00:00", kept[1][0]);
	}

	/**
	 * Sets the Wi-Fi results to one ScanResult per BSSID, then sends the next scheduled alarm's
	 * PendingIntent, so the app handles these results as if the alarm had fired.
	 */
	private void scan(String... bssids) throws Exception {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String bssid : bssids) {
			ScanResult result = new ScanResult();
			result.BSSID = bssid;
			results.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		alarms.peekNextScheduledAlarm().operation.send();
	}

	@Test
	public void alarmSendsEachNewNetworkOnce() throws Exception {
		storeLogin(EMAIL, PASSWORD);
		NetworksSTART.autoStart(app);
		DB db = new DB(app);
		scan("aa:00:00:00:00:01", "aa:00:00:00:00:02");
		waitFor(() -> db.getBSSID("aa:00:00:00:00:02") != null);
		// After the first alarm, both BSSIDs are in DB and on the server; deleting 01 here lets
		// the next alarm show whether 01 is sent a second time.
		assertEquals("BSSID_aa:00:00:00:00:01 deleted", DataActivity.delete("aa:00:00:00:00:01"));

		scan("aa:00:00:00:00:01", "aa:00:00:00:00:02", "aa:00:00:00:00:03");
		waitFor(() -> db.getBSSID("aa:00:00:00:00:03") != null);
		// 01 is still visible in the second scan but stays unreported, because only 03 was new to
		// DB; 02 is still on the server from the first alarm.
		assertEquals("BSSID_aa:00:00:00:00:01 not found", DataActivity.delete("aa:00:00:00:00:01"));
		assertEquals("BSSID_aa:00:00:00:00:02 deleted", DataActivity.delete("aa:00:00:00:00:02"));

		// With Send set to never, the alarm must neither record nor report 04. There is nothing to
		// wait for, so the test sleeps a second before checking.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Send", "never").commit();
		scan("aa:00:00:00:00:04");
		Thread.sleep(1000);
		waitFor(() -> true);
		assertNull(db.getBSSID("aa:00:00:00:00:04"));
		assertEquals("BSSID_aa:00:00:00:00:04 not found", DataActivity.delete("aa:00:00:00:00:04"));
	}

	@Test
	public void oldPreferenceKeysMoveIntoTheTable() {
		// Keys prefixed BSSID_ and MAC_ are both expected to leave the preferences, and the BSSID
		// one is expected to end up in the DB table.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BSSID_bb:00:00:00:00:01", true)
				.putBoolean("MAC_02:00:00:00:00:09", true).commit();
		NetworksSTART.autoStart(app);
		assertEquals("bb:00:00:00:00:01", new DB(app).getBSSID("bb:00:00:00:00:01"));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getAll().size());
	}
}
