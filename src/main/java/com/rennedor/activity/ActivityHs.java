/*
 * Shows the details of one entry, named by the hash extra and fetched as the string array Hs. Each
 * onResume rebuilds the layout and refetches on a background thread, and useData then fills the
 * views on the UI thread. Positions in Hs are fixed: 0 to 14 fill the views listed in Res in
 * order, 15 holds the favourite flag, 16 the editable flag or an edit path, and 17 the password.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennedor.R;

public class ActivityHs extends BaseActivity {
	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.activity_hs);
		hash = getIntent().getStringExtra("hash");

		loadStart();
		Thread thread = new Thread() {
			public void run() {
				Hs = DataActivity.GetHs(hash);
				runOnUiThread(new Runnable() {
					public void run() {
						useData();
						loadEnd();
					}
				});
			}
		};
		thread.start();
	}

	private String[] Hs;
	private String hash;

	/**
	 * Order matters: view i receives Hs[i], so Name gets Hs[0] and Latitudine and Longitudine get
	 * Hs[4] and Hs[5].
	 */
	private int[] Res = { R.id.Name, R.id.Address, R.id.Type, R.id.Access,
			R.id.Latitudine, R.id.Longitudine, R.id.LastUpdate, R.id.User,
			R.id.Source, R.id.Always, R.id.ThisYear, R.id.ThisMonth,
			R.id.Today,R.id.URL,R.id.Phone };

	private void useData() {
		if (Hs == null) {
			Log.d(TAG, "Hs null");

		} else {
			setTitle(Hs[0]);
			// Copied into finals so the GPS click listener can still read them after useData
			// returns.
			final String Latitudine=Hs[4];
			final String Longitudine=Hs[5];
			
			for (int i = 0; i < Res.length; i++) {
				TextView TV = (TextView) findViewById(Res[i]);
				TV.setText(Hs[i]);

			}
			TextView Password = (TextView) findViewById(R.id.Password);
			Password.setText(Hs[17]);
			String Str;
			boolean fav;

			if (Hs[15].equals("fav_true")) {
				Str = getResources().getString(R.string.StringFavouriteYes);
				fav=true;
			} else {
				Str = getResources().getString(R.string.StringFavouriteNo);
				fav=false;
			}
			TextView Favourite = (TextView) findViewById(R.id.Favourite);
			Favourite.setText(Str);
			// Only an entry that is not yet a favourite gets a clickable blue link; once marked,
			// the label is plain text.
			if (!fav) {
				Favourite.setClickable(true);
				Favourite.setTextColor(Color.BLUE);
				Favourite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Thread thread = new Thread() {
							public void run() {
								final String s = DataActivity.addFav(hash);
								Log.d(TAG, "Add: " + s);

								runOnUiThread(new Runnable() {
									public void run() {
										// Calling onResume directly reruns the fetch and redraw,
										// so the favourite label updates without leaving the
										// screen.
										onResume();
									}
								});
							}
						};
						thread.start();

					}
				});
			}
			
			String St;
			boolean editable;
			// Any value other than "editable_false" counts as editable, and that same value
			// becomes the path appended to getSite() when the label is tapped.
			if (!Hs[16].equals("editable_false")) {
				St = getResources().getString(R.string.StringEditableYes);
				editable=true;
			} else {
				St = getResources().getString(R.string.empty);
				editable=false;
			}
			TextView Edit = (TextView) findViewById(R.id.Editable);
			Edit.setText(St);
			if (editable) {
				Edit.setClickable(true);
				Edit.setTextColor(Color.BLUE);
				Edit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String URL = DataActivity.getSite() + Hs[16];
						Log.d(TAG,URL);
						Uri uri = Uri.parse(URL);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
			}
			
			Button GPS = (Button) findViewById(R.id.GPS);
			GPS.setClickable(true);
			GPS.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Builds a navigation URI from the captured coordinates, for example
					// q=45.1,9.2, and the system chooses the app that handles ACTION_VIEW.
					String URL = "google.navigation:q="+Latitudine+","+Longitudine;
					Log.d(TAG,URL);
					Uri uri = Uri.parse(URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			
			Pubblicita.start(this,TAG);
		}
	}

}
