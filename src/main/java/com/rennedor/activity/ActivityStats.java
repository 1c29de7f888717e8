/*
 * Loads the statistics on a worker thread while the loading dialog shows, then builds a single
 * table from them on the UI thread. Each section of Stat gets the title at its index in Titoli,
 * followed by one bordered row per record. Rows of section 1 show a single blue description and
 * open ActivityHs with the record's hash; rows of the other sections show each field in its own
 * cell.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennedor.R;

import java.util.ArrayList;

/**
 * Statistics: users by hotspots inserted, most viewed hotspots, hotspots by country and by type.
 */
public class ActivityStats extends BaseActivity {

	/**
	 * One two-dimensional array per section, set once by the worker thread before useData runs; it
	 * is null if loading returned nothing.
	 */
	private ArrayList<String[][]> Stat;
	/**
	 * Indexed by section number: section s of Stat is titled Titoli[s].
	 */
	private String[] Titoli = { "Users by hotspots inserted", "Most viewed hotspots", "Hotspots by country",
			"Hotspots by type" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		Pubblicita.start(this, TAG);

		loadStart();
		new Thread() {
			public void run() {
				Stat = DataActivity.GetStat();
				runOnUiThread(new Runnable() {
					public void run() {
						useData();
						loadEnd();
					}
				});
			}
		}.start();
	}

	/**
	 * Every cell, section titles included, uses the shared TextSize (18 sp unless changed) and 3
	 * pixels of padding.
	 */
	private TextView cella(String testo) {
		TextView TV = new TextView(this);
		TV.setText(testo);
		TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
		TV.setPadding(3, 3, 3, 3);
		return TV;
	}

	private void useData() {
		// With no data the table stays empty, and only a debug log records it.
		if (Stat == null) {
			Log.d(TAG, "Stat null");
			return;
		}
		TableLayout TableLayout = (TableLayout) findViewById(R.id.TableLayout);
		for (int s = 0; s < Stat.size(); s++) {
			TableLayout.addView(cella(Titoli[s]));
			for (final String[] Riga : Stat.get(s)) {
				TableRow Row = new TableRow(this);
				Row.setBackgroundResource(R.drawable.bordo);
				if (s == 1) {
					// hash, name, city, country, access: shown as in ActivityMyHs, opens the hotspot
					TextView TV = cella(ActivityMyHs.descrizione(Riga));
					TV.setTextColor(Color.BLUE);
					Row.addView(TV);
					Row.setClickable(true);
					Row.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(context, ActivityHs.class);
							// Riga is final, so each row opens the hotspot of its own record;
							// element 0 of the record is the hash.
							intent.putExtra("hash", Riga[0]);
							startActivity(intent);
						}
					});
				} else {
					for (String testo : Riga) Row.addView(cella(testo));
				}
				TableLayout.addView(Row);
			}
		}
	}
}
