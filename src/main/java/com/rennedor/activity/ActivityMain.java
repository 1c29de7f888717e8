/*
 * Home menu: a column of buttons, each starting another screen, sized from the display. On each
 * onResume, a background thread fetches the latest version number and the user's totals. Back on
 * the UI thread, it offers an update dialog when that version exceeds VersionCode. It then posts
 * the totals to Facebook at most once per date, with the same date check as ActivityFB.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.rennedor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityMain extends BaseActivity {
	private String oggi;
	private int[] N;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        
		oggi = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

		// Inherited flag that ActivityFB sets to true and this screen sets to false.
		FacebookAlert= false;

		TotalWidth = getWindowManager().getDefaultDisplay().getWidth();
		TotalHeight = getWindowManager().getDefaultDisplay().getHeight();
		ButtonWidth = TotalWidth;
		// Nine rows share the screen height, each trimmed by 4 px; a 1280 px display gives 1280 /
		// 9 - 4 = 142 - 4 = 138 px per button.
		ButtonHeight = TotalHeight / 9 - 4;
		// TextSize is truncated to an int, and pulsante applies it in sp units.
		ButtonSize = (int) TextSize;

		Log.d(TAG, " TotalWidth: " + TotalWidth + " ButtonWidth: "
				+ ButtonWidth + " ButtonSize: " + ButtonSize
				+ " TotalHeight: " + TotalHeight + " ButtonHeight: "
				+ ButtonHeight);
		
		
		pulsante(R.id.ButtonMap, ActivityMappa.class);
		pulsante(R.id.ButtonSearch, ActivitySearch.class);
		pulsante(R.id.ButtonScan, ActivityScan.class);
		pulsante(R.id.ButtonScanHistory, ActivityScanHistory.class);
		pulsante(R.id.ButtonMyArea, ActivityMyArea.class);
		pulsante(R.id.ButtonSettings, ActivitySettings.class);
		pulsante(R.id.ButtonFB, ActivityFB.class);
		pulsante(R.id.ButtonStats, ActivityStats.class);
		pulsante(R.id.ButtonLogout, ActivityLogout.class);

	}

	private int TotalWidth; // larghezza dello schermo
	private int ButtonWidth; // larghezza dei vari pulsanti
	private int ButtonSize; // dimensione del font nei bottoni
	private int TotalHeight; // altezza dello schermo
	private int ButtonHeight; // altezza dei vari pulsanti
	private boolean toUpdate = false;

	/**
	 * Wires one menu button to start class C and applies the computed size. A missing view is only
	 * logged, so the remaining buttons are still set up.
	 */
	private void pulsante(int ID, final Class<?> C) {
		Button B = (Button) findViewById(ID);
		if (B == null)
			Log.d(TAG, "pulsante " + ID + " non trovato");
		else {
			B.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent Intent1 = new Intent(getApplicationContext(), C);
					Log.d(TAG, "Faccio partire " + C.getName());
					
					if (C.equals(ActivityMappa.class)) {
						Intent1.removeExtra("Latitudine");
						Intent1.removeExtra("Longitudine");
					}
					
					startActivity(Intent1);
					// Finishing here leaves no menu on the back stack, since ActivityLogout
					// replaces itself with the login screen.
					if (C.equals(ActivityLogout.class))
						finish();
				}
			});

			B.setWidth(ButtonWidth);
			B.setHeight(ButtonHeight);
			B.setTextSize(TypedValue.COMPLEX_UNIT_SP, ButtonSize);
			B.setPadding(0, 0, 0, 0);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Thread thread = new Thread() {
			public void run() {
				
				int NV=DataActivity.getLastVersion();

				// The network calls run here, off the UI thread. The dialog and the posting wait
				// for runOnUiThread, because they touch views.
				if (NV> VersionCode) toUpdate = true;
				N=DataActivity.GetMyTotal();

				runOnUiThread(new Runnable() {
					public void run() {
						// The update prompt appears before useData, and both run after the fetch
						// even when N is null.
						if (toUpdate) update();
						useData();
					}
				});
			}
		};
		thread.start();

	}

	private void useData() {
		if (N == null) {
			Log.d(TAG, "N null");
		} else {
			// Posts only when enabled and the stored date is null or differs from today's
			// yyyy/MM/dd string; after a post, the same date blocks repeats until it changes.
			if (DataActivity.FacebookEnabled)
			if ((DataActivity.FacebookLastUpdate == null) || (!DataActivity.FacebookLastUpdate.equalsIgnoreCase(oggi))) WriteNetworksOnFacebook();
		}
	}

	private void update() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("New version available\nUpdate?");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.d(TAG, "Go to Play Store");
						
						String URL = "https://play.google.com/store/apps/details?id=com.rennedor";
						Uri uri = Uri.parse(URL);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create();
		builder.show();
	}

	private void WriteNetworksOnFacebook() {
		String adesso = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss").format(new Date());
		// Only N[0] is used: the status is that total, the localized phrase and the current
		// timestamp, joined by spaces.
		String FacebookStatus = N[0] + " " + getString(R.string.StringFacebookStatus) + " " + adesso;
		WriteOnFacebook(FacebookStatus);
		DataActivity.FacebookLastUpdate = oggi;
		DataActivity.saveSettings(context);
	}
}
