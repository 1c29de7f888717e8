package com.rennedor.networks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rennedor.DB;
import com.rennedor.Data;

/**
 * Network service: every ScanCron minutes it sends the server the Wi-Fi networks (BSSIDs) that
 * the phone sees and has not sent yet.
 */
public class NetworksSTART extends BroadcastReceiver {
	private static String TAG = "WifiView." + NetworksSTART.class.getSimpleName();

	/**
	 * Moves the old preference keys into the database, keeps the Delete most recent LAN scans and
	 * sets the repeating alarm, replacing an earlier one.
	 */
	public static void autoStart(Context context) {
		DB DB = new DB(context);
		DB.aggiornaBSSID();
		DB.deleteOld(Data.Delete);
		long interval = Data.ScanCron * 60 * 1000L;
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(context, NetworksSTART.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, operation);
		Log.d(TAG, "Scan every " + Data.ScanCron + " minutes");
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		final PendingResult result = goAsync();
		new Thread() {
			public void run() {
				Data.findCredentials(context);
				Data.findSettings(context);
				if (Data.Send.equals("always")) {
					WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					wifi.startScan();
					DB DB = new DB(context);
					for (ScanResult network : wifi.getScanResults()) {
						if (DB.getBSSID(network.BSSID) == null) {
							Data.sendInfo("BSSID", network.BSSID);
							// Sent again next time when the server could not be reached.
							if (Data.Connection) DB.putBSSID(network.BSSID, "SENT");
						}
					}
				}
				result.finish();
			}
		}.start();
	}
}
