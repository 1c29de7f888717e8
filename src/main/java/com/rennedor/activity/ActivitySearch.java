/*
 * Lets the user type a city or tap one of their previous searches. Either way, cerca runs the
 * lookup on a worker thread and, back on the UI thread, either opens ActivityMappa with the
 * coordinates as string extras or shows a toast that the city was not found. The previous searches
 * are reloaded into TableLayout on every onResume, also off the UI thread, and each row shown
 * calls cerca with its own city. Each background step opens the loading dialog with loadStart
 * before it starts and closes it with loadEnd on the UI thread.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennedor.R;

/**
 * City search: opens the map at the city found, and lists the previous searches.
 */
public class ActivitySearch extends BaseActivity {

	/**
	 * Written by the worker thread in onResume and read by useData only after runOnUiThread hands
	 * control back; it stays null until the first load finishes.
	 */
	private String[] MySearch;
	private TableLayout TableLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Pubblicita.start(this, TAG);

		final EditText ET = (EditText) findViewById(R.id.Search);
		TableLayout = (TableLayout) findViewById(R.id.TableLayout);
		Button BT = (Button) findViewById(R.id.Button);
		BT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Concatenating with "" turns the Editable into a String, so an empty field
				// searches for the empty string.
				cerca("" + ET.getText());
			}
		});
	}

	/**
	 * The previous searches are fetched again each time the screen comes back into view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadStart();
		new Thread() {
			public void run() {
				MySearch = DataActivity.GetMySearch();
				runOnUiThread(new Runnable() {
					public void run() {
						useData();
						loadEnd();
					}
				});
			}
		}.start();
	}

	private void useData() {
		// Cleared first because onResume calls this on every return to the screen; without it,
		// each return would append the whole list again.
		TableLayout.removeAllViews();
		if (MySearch == null) {
			Log.d(TAG, "MySearch null");
			return;
		}
		for (final String city : MySearch) {
			// Blank entries are skipped so that no empty clickable row appears.
			if (city.equals("")) continue;
			TableRow Row = new TableRow(this);
			TextView TV = new TextView(this);
			TV.setText(city);
			TV.setTextColor(Color.BLUE);
			TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
			Row.addView(TV);
			Row.setClickable(true);
			Row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// city is the loop's final variable, so each row searches for its own entry.
					cerca(city);
				}
			});
			TableLayout.addView(Row);
		}
	}

	private void cerca(final String city) {
		loadStart();
		new Thread() {
			public void run() {
				final String[] Coordinate = DataActivity.DoSearch(city);
				runOnUiThread(new Runnable() {
					public void run() {
						// loadEnd runs before the check, so the dialog closes whether or not the
						// city was found.
						loadEnd();
						// Both coordinates must be present: {"45.0700", "7.6800"} opens the map
						// there, while a null array or a null element shows the toast "<city> not
						// found".
						if (Coordinate != null && Coordinate[0] != null && Coordinate[1] != null) {
							Intent Mappa = new Intent(context, ActivityMappa.class);
							Mappa.putExtra("Latitudine", Coordinate[0]);
							Mappa.putExtra("Longitudine", Coordinate[1]);
							startActivity(Mappa);
						} else {
							Toast.makeText(context, city + " not found", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
}
