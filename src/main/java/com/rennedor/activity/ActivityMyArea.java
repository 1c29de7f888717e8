/*
 * Shows the user's personal area: counts of inserted and favourite hotspots, plus links to those
 * lists, account deletion, and two web pages. onCreate sizes and wires the views, then fetches the
 * totals on a worker thread. The counts are filled in on the UI thread between loadStart and
 * loadEnd. Each counter and its caption share one handler, so tapping either opens the same list.
 */
package com.rennedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.rennedor.R;

public class ActivityMyArea extends BaseActivity {

	/**
	 * Totals from GetMyTotal: index 0 is inserted, index 1 is favourites. It is written by the
	 * worker and read on the UI thread only after the fetch, and is null when no data came back.
	 */
	private int[] N;
	
	private TextView Inserted,InsertedText,Favourites,FavouritesText,Delete,Edit,Problem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myarea);
		// Recupero le credenziali
		DataActivity.findCredentials(context);
        // Recupero i puntatori alla GUI
		Inserted = (TextView) findViewById(R.id.Inserted);
		InsertedText = (TextView) findViewById(R.id.InsertedText);
		Favourites = (TextView) findViewById(R.id.Favourites);
		FavouritesText = (TextView) findViewById(R.id.FavouritesText);
		Delete = (TextView) findViewById(R.id.Delete);
		Edit = (TextView) findViewById(R.id.Edit);
		Problem = (TextView) findViewById(R.id.Problem);
		// Recupero Altezza e Larghezza dello schermo
		int TotalWidth = getWindowManager().getDefaultDisplay().getWidth();
		int TotalHeight = getWindowManager().getDefaultDisplay().getHeight();
		int height = TotalHeight/7;
		Log.d(TAG," Altezza pulsanti: "+height);
		// Setto la grafica
		Inserted.setHeight(height);
		Inserted.setWidth(TotalWidth/3);
		InsertedText.setHeight(height/2);
		Favourites.setHeight(height);
		Favourites.setWidth(TotalWidth/3);
		FavouritesText.setHeight(height/2);
		Delete.setHeight(height);
		Edit.setHeight(height);
		Problem.setHeight(height);
		// Setto i clickable
		Inserted.setClickable(true);
		InsertedText.setClickable(true);
		Favourites.setClickable(true);
		FavouritesText.setClickable(true);
		Delete.setClickable(true);
		Edit.setClickable(true);
		Problem.setClickable(true);
		// Setto lo stile dei testi
		Inserted.setTextColor(Color.BLUE);
		InsertedText.setTextColor(Color.BLUE);
		Favourites.setTextColor(Color.BLUE);
		FavouritesText.setTextColor(Color.BLUE);
		Delete.setTextColor(Color.BLUE);
		Edit.setTextColor(Color.BLUE);
		Problem.setTextColor(Color.BLUE);
		// Sistemo i Listener
		// ---------------------------------
		// Pulsante Inserted
		// ---------------------------------
		Inserted.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goInserted();
            }
		});
		// ---------------------------------
		// Testo Inserted
		// ---------------------------------
		InsertedText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	goInserted();
			}	
		});
		// ---------------------------------
		// Pulsante Favourites
		// ---------------------------------
		Favourites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goFavourites();
            }
		});
		// ---------------------------------
		// Testo Favourites
		// ---------------------------------
		FavouritesText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	goFavourites();
			}	
		});
		// ---------------------------------
		// Pulsante Delete
		// ---------------------------------
		Delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goDelete();
            }
		});	
		// ---------------------------------
		// Pulsante Edit
		// ---------------------------------
		Edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goEdit();
            }
		});
		// ---------------------------------
		// Problem
		// ---------------------------------
		Problem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goProblem();
            }
		});
    	
		// Carico i dati
		loadStart();
        // The totals come from the network, so the fetch runs off the UI thread and the views are
        // updated through runOnUiThread.
        Thread t=new Thread(){
	 	      public void run(){
	 	    	  //use internet
	 	    	  N = DataActivity.GetMyTotal();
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
		// With no totals, the counters keep their layout text and the advert is not started.
		if (N == null){
			Log.d(TAG,"N null");
		} else {
			Inserted.setText(String.valueOf(N[0]));
			Favourites.setText(String.valueOf(N[1]));
			Pubblicita.start(this, TAG);
		}
	}
	
	// Hotspot inseriti
	private void goInserted(){
		Log.d(TAG,"goInserted");
		// ActivityMyHs reads the "search" extra to choose which list it loads.
		Intent intent = new Intent(this, ActivityMyHs.class);
			intent.putExtra("search", "inserted");
		startActivity(intent);
	}
	
	// Hotspot preferiti
	private void goFavourites(){
		Log.d(TAG,"goFavourites");
		Intent intent = new Intent(this, ActivityMyHs.class);
			intent.putExtra("search", "favourites");
		startActivity(intent);
	}
	
	// Elimina Account
	private void goDelete(){
		Log.d(TAG,"goDelete");
		Intent intent = new Intent(this, ActivityDelete.class);
		startActivity(intent);
	}
	
	// Modifica dati personali
	private void goEdit(){
		Log.d(TAG,"goEdit");
		// The page address is getSite() with the page name appended, and it is opened by whatever
		// app handles ACTION_VIEW for that URI.
		String URL = DataActivity.getSite()+"MyData.php";
		Log.d(TAG,URL);
		Uri uri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}
	
	// Protocollo segnalazione problemi
	private void goProblem(){
		Log.d(TAG,"goProblem");
		String URL = DataActivity.getSite()+"Problem.php";
		Log.d(TAG,URL);
		Uri uri = Uri.parse(URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}
}
