/*
 * Lists the user's hotspots as clickable table rows, filtered by the "search" extra such as
 * inserted or favourites. The list is fetched on a worker thread at every resume and rebuilt on
 * the UI thread. Tapping a row opens ActivityHs with that row's hash.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rennedor.R;

public class ActivityMyHs extends BaseActivity {

	/**
	 * Rows of hash, name, city, country and access, as read by descrizione and useData.
	 */
	private String[][] Hs;
	private String search;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhs);
	    Pubblicita.start(this, TAG);
    	
	    Log.d(TAG,"TextSize: "+TextSize);
	    
    	// Recupero la stringa della ricerca
    	search = getIntent().getStringExtra("search");
	}
	
	/**
	 * Loading here rather than in onCreate refreshes the list each time the screen returns to the
	 * front, for example after viewing a hotspot.
	 */
	@Override
    public void onResume() {
        super.onResume();

        // Carico i dati
        loadStart();
        Thread t=new Thread(){
	 	      public void run(){
	 	    	  //use internet
	 	    	  Hs = DataActivity.GetMyHs(search);
	 	    	  //load UI
	 	    	  runOnUiThread(new Runnable(){
		 	          public void run(){
		 	        	  useData();
		 	        	  loadEnd();
		 	          }
		 	      });
	 	      }
	 	};
	 	t.start();

    }
	
	// Disegna la pagina
	private void useData(){
		
		if (Hs == null){
			Log.d(TAG,"Hs null");
		} else {
			TableLayout TableLayout = (TableLayout) findViewById(R.id.TableLayout);
			// The list replaces the one shown before this resume.
			TableLayout.removeAllViews();
			// One LayoutParams object, full width with weight 1 and vertically centred, is shared
			// by every row and its text.
			TableRow.LayoutParams LP = new TableRow.LayoutParams
			(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT,
					1.0f
		    );
			LP.gravity = Gravity.CENTER_VERTICAL;
			for (int i=0; i<Hs.length;i++){
				TableRow Row = new TableRow(this);
				// The hash is held in a final local so each row's listener opens its own hotspot.
				final String hash = Hs[i][0];
				String Data = descrizione(Hs[i]);
				TextView TV = new TextView(this);
				TV.setText(Data);
				TV.setLayoutParams(LP);
				TV.setTextColor(Color.BLUE);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
				Row.addView(TV);
				Row.setLayoutParams(LP);
				Row.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						goHs(hash);
					}
	            });
				Row.setClickable(true);
				TableLayout.addView(Row);
			}
		}
	}
	
	/**
	 * The text of a row of hash, name, city, country, access.
	 */
	static String descrizione(String[] Hs){
		String Name = Hs[1];
		String City = Hs[2];
		String Country = Hs[3];
		String Access = Hs[4];
		String Data = Name+"\n";
		// The city is shown only together with a non-empty country. For example, "Bar", "Rome",
		// "Italy", "Free" gives "Bar\nRome, Italy\nFree\n", and an empty city gives
		// "Bar\nItaly\nFree\n".
		if (!Country.equals("")) {
			if (!City.equals("")){
				Data += City+", "+Country;
			} else {
				Data += Country;
			}
			Data += "\n";
		}
		if (!Access.equals("")) Data += Access+"\n";
		return Data;
	}

	private void goHs(String hash){	
		Log.d(TAG,hash);
		Intent intent = new Intent(this, ActivityHs.class);
		intent.putExtra("hash", hash);
		startActivity(intent);
	}
		
}
