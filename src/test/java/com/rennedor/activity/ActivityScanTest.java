/*
 * Robolectric tests of three parts: a live scan from ActivityScan, the stored scans shown by
 * ActivityScanHistory and ActivityScanDetail, and the console output of IP.main. The screens and
 * the tests share DB. The first test reads back what a scan stored, and the second seeds DB rows
 * before it opens the history. Both tests name a host the same way, through a row tap, the
 * dialog's HostName field and its positive button.
 */
package com.rennedor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rennedor.AppTest;
import com.rennedor.DB;
import com.rennedor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The LAN scan on the wlan0 stand-in (stubs/wlan0), the scan history and detail, and IP's main.
 */
public class ActivityScanTest extends AppTest {
	/**
	 * The label shown for a host with no stored name, read from resources so the expected text
	 * follows the app's string.
	 */
	private static final String UNKNOWN = RuntimeEnvironment.getApplication().getString(R.string.StringUnknow);

	private static String text(ActivityScan scan, int id) {
		return "" + ((TextView) scan.findViewById(id)).getText();
	}

	/**
	 * Taps a table row, types the name into the latest AlertDialog's HostName field and confirms
	 * it with the positive button.
	 */
	private static void name(TableLayout table, int row, String name) {
		table.getChildAt(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.HostName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void scanListsTheHostsStoresTheScanAndNamesAHost() {
		// The scan reads the Wi-Fi connection, so a shadow WifiInfo with SSID lan is installed
		// before the screen opens. The stored scan's network name is later compared with
		// DataActivity.getSSID.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("lan");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		storeLogin(EMAIL, PASSWORD);
		ActivityScan scan = open(ActivityScan.class, null);
		waitFor(() -> text(scan, R.id.IP).equals("Your IP: 10.77.0.1"));
		scan.findViewById(R.id.StartScan).performClick();
		scan.findViewById(R.id.StopScan).performClick();
		// the stopped scan ends its ping before another one starts
		scan.findViewById(R.id.StartScan).performClick();
		assertEquals("Already Scanning", ShadowToast.getTextOfLatestToast());
		// The restart is retried inside waitFor because a click while the stopped ping is still
		// ending only gives the Already Scanning toast. A retry counts once Status leaves Stopped.
		waitFor(() -> text(scan, R.id.Status).equals("Stopped"));
		waitFor(() -> {
			scan.findViewById(R.id.StartScan).performClick();
			return !text(scan, R.id.Status).equals("Stopped");
		});
		waitFor(() -> text(scan, R.id.Status).equals("Finished"));
		TableLayout results = scan.findViewById(R.id.Results);
		// Each host row reads IP, MAC, then name; hosts without a stored name show UNKNOWN.
		String hosts = "10.77.0.2\n02:77:00:00:00:02\n" + UNKNOWN + "\n10.77.0.3\n02:77:00:00:00:03\n" + UNKNOWN + "\n";
		// Row 0 is the device itself, with an empty MAC and the label Your IP, ahead of the two
		// hosts.
		assertEquals("10.77.0.1\n\nYour IP\n" + hosts, texts(results));
		// One scan is stored, with "2" as its second field, matching the two hosts listed, and the
		// SSID as its third field.
		String[][] stored = new DB(scan).getAllScans();
		assertEquals(1, stored.length);
		assertEquals("2", stored[0][1]);
		assertEquals(DataActivity.getSSID(scan), stored[0][2]);

		// Naming row 1, the first host after the device row, relabels that row and stores the name
		// under the host's MAC. A further tap on the row is then expected to show UNKNOWN again.
		name(results, 1, "printer");
		assertEquals("10.77.0.2\n02:77:00:00:00:02\nprinter\n", texts(results.getChildAt(1)));
		assertEquals("printer", new DB(scan).getHostName("02:77:00:00:00:02"));
		results.getChildAt(1).performClick();
		assertEquals("10.77.0.2\n02:77:00:00:00:02\n" + UNKNOWN + "\n", texts(results.getChildAt(1)));
	}

	@Test
	public void historyListsOpensNamesAndDeletesAScan() {
		// Two hosts and the network name are stored under the same time string, which groups them
		// into one scan.
		DB db = new DB(RuntimeEnvironment.getApplication());
		db.putNetName("2026/12/01 - 09:30:00", "lan");
		db.putScan("2026/12/01 - 09:30:00", "10.77.0.2", "02:77:00:00:00:02");
		db.putScan("2026/12/01 - 09:30:00", "10.77.0.3", "02:77:00:00:00:03");
		storeLogin(EMAIL, PASSWORD);
		ActivityScanHistory history = open(ActivityScanHistory.class, null);
		TableLayout list = history.findViewById(R.id.Results);
		// A header row comes first, then one row per scan: network name, date and hour on separate
		// lines, host count, and a Delete cell.
		assertEquals("Name\nHour\nIPs\n\nlan\n\n2026/12/01\n09:30:00\n2\n\nDelete\n\n", texts(list));
		assertEquals("List of 1 Previous Scans", "" + ((TextView) history.findViewById(R.id.IP)).getText());

		((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
		// The tap on column 0 of the scan row started ActivityScanDetail, which is opened here
		// from that intent; its Status counts the scan's IPs.
		ActivityScanDetail detail = open(ActivityScanDetail.class, next(history));
		TableLayout hosts = detail.findViewById(R.id.Results);
		assertEquals("2 IP", "" + ((TextView) detail.findViewById(R.id.Status)).getText());
		// The detail table has no device row, so row 0 is the first host, and the name is stored
		// by MAC as in the live scan.
		name(hosts, 0, "router");
		assertEquals("10.77.0.2\n02:77:00:00:00:02\nrouter\n10.77.0.3\n02:77:00:00:00:03\n" + UNKNOWN + "\n", texts(hosts));

		((ViewGroup) list.getChildAt(1)).getChildAt(3).performClick();
		// Column 3 asks for confirmation. After the positive button the history starts itself
		// again, and the new copy is expected to list no scans.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ActivityScanHistory empty = open(ActivityScanHistory.class, next(history));
		assertEquals("List of 0 Previous Scans", "" + ((TextView) empty.findViewById(R.id.IP)).getText());
		assertEquals("Name\nHour\nIPs\n\n", texts(empty.findViewById(R.id.Results)));
	}

	@Test
	public void ipMainPrintsTheSubnet() {
		// IP.main prints to System.out, so the stream is swapped for a buffer and restored in
		// finally, even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			IP.main(null);
		} finally {
			System.setOut(out);
		}
		// Expected output: two numbers, the first and last addresses of the range, the total of
		// 256 nodes, then every address from .1 to .254.
		StringBuilder expected = new StringBuilder("-127\n129\n203.0.113.0\n203.0.113.255\ntotal number of nodes: 256\n");
		for (int i = 1; i < 255; i++) expected.append("203.0.113.").append(i).append('\n');
		assertEquals(expected.toString(), printed.toString());
	}
}
