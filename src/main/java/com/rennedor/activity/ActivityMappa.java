/*
 * Shows a map centred on one position and marks the hotspots around it. The position comes either
 * from the "Latitudine" and "Longitudine" intent extras, which draw the map at once, or from the
 * first enabled location provider. In that case the listener writes each fix into the same string
 * fields and redraws. Each draw holds the wake lock and a loading dialog, then centres the map. A
 * worker thread then fetches hotspot rows and fills that draw's overlay. Back on the UI thread,
 * the map is redrawn, the dialog dismissed and the lock released. onDestroy stops any location
 * updates.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.rennedor.R;

public class ActivityMappa extends MapActivity {

	/**
	 * Built from the runtime class name, so it reads "WifiView.ActivityMappa".
	 */
	private String TAG = "WifiView." + getClass().getSimpleName();
	private String VersionName;
	
	private LocationManager locationManager;
	private GetLatLon GetLatLon;
	private PowerManager PM;
	private PowerManager.WakeLock WL;

	private MapView MapView;
	private MappaOverlay MappaOverlay;
	private MappaItem CenterItem;
	private GeoPoint Center;
	private Drawable Red,Yellow,Green,CenterMarker;
    private ProgressDialog P;
    
    private String Latitudine = null;
	private String Longitudine = null;
	private String Altitudine = null;
	
	private boolean CoordinateInserite = false;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_mappa);
         
         try {
			// The version name goes into the title; if the lookup fails it is empty, giving
			// "WifiView  - " followed by the old title.
			PackageInfo PN = getPackageManager().getPackageInfo(getPackageName(), 0);
			VersionName = PN.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			VersionName = "";
			Log.e(TAG, e.getMessage());
		}

        String old = (String) getTitle();
        super.setTitle("WifiView "+VersionName+" - "+old);

        Pubblicita.start(this, TAG);
        
        CenterMarker = getResources().getDrawable(R.drawable.youarehere);
		Red = getResources().getDrawable(R.drawable.red);
		Yellow = getResources().getDrawable(R.drawable.yellow);
		Green = getResources().getDrawable(R.drawable.green);
		// Each marker gets bounds from its intrinsic size, because a Drawable with no bounds draws
		// nothing on the overlay.
		CenterMarker.setBounds(0, 0, CenterMarker.getIntrinsicWidth(), CenterMarker.getIntrinsicHeight());
		Red.setBounds(0, 0, Red.getIntrinsicWidth(), Red.getIntrinsicHeight());
		Yellow.setBounds(0, 0, Yellow.getIntrinsicWidth(), Yellow.getIntrinsicHeight());
		Green.setBounds(0, 0, Green.getIntrinsicWidth(), Green.getIntrinsicHeight());
		
	    MapView = (MapView) findViewById(R.id.Main);
	    MapView.setBuiltInZoomControls(true);
	    MapView.displayZoomControls(true);
	    
	    PM = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and keeps it
    	// on; disegnaMappa acquires it and the worker's UI callback releases it.
    	WL = PM.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,TAG);
	    
	    Intent intent = getIntent();
	    Latitudine = intent.getStringExtra("Latitudine");
	    Longitudine = intent.getStringExtra("Longitudine");
	    
	    // Both extras must be present and non-empty; otherwise the position comes from a provider.
	    // CoordinateInserite later decides what onBackPressed does.
	    if (Latitudine != null && Longitudine != null && !Latitudine.equals("") && !Longitudine.equals("")){
	    	// Recupero parametri dall'Intent
	    	CoordinateInserite = true;
	    	Log.d(TAG,"Latitudine (intent):"+Latitudine);
	    	Log.d(TAG,"Longitudine (intent):"+Longitudine);
	    	disegnaMappa();
	    } else {
			// Recupero parametri da gps/rete
			GetLatLon = new GetLatLon();
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Providers are tried in the order GPS, network, passive, and only the first enabled
			// one is registered, for updates at most every 1000 ms and 10 m. If none is enabled,
			// no listener is set and the map is never drawn.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Log.d(TAG,"LocationManager.GPS_PROVIDER");
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, GetLatLon);
			} else {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					Log.d(TAG,"LocationManager.NETWORK_PROVIDER");
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, GetLatLon);
				} else {
					if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
						Log.d(TAG,"LocationManager.PASSIVE_PROVIDER");
						locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 10, GetLatLon);
					}
				}
			}
		}
    }

     /**
      * Runs on the UI thread, from onCreate or from the listener. Latitudine and Longitudine must
      * parse as decimal numbers, or Float.parseFloat throws before the worker starts.
      */
     void disegnaMappa(){
		 // Preparo il messaggio di caricamento
		 try{
		       WL.acquire();
		       P=new ProgressDialog(this,0);
		       P.setMessage("Loading...");
		       P.show();
		 } catch (Exception ex) {
		       Log.e(TAG, "",ex);
		 }
 
         // Costruisco la mappa
		 int lat = (int) (Float.parseFloat(Latitudine) * 1E6);
         int lon = (int) (Float.parseFloat(Longitudine) * 1E6);
         Center = new GeoPoint(lat,lon);

         // Setto il centro e lo zoom della mappa
         MapController MapController = MapView.getController();
         MapController.setCenter(Center);
         MapController.setZoom(DataActivity.Zoom);
         
         // Imposto i parametri dell'overlay
         MappaOverlay = new MappaOverlay(Red,this);
		 // Clearing first leaves only this draw's overlay on the map, dropping any from an earlier
		 // fix.
		 MapView.getOverlays().clear();
		 MapView.getOverlays().add(MappaOverlay);
		 
		 // Inserisco il centro
		 CenterItem = new MappaItem(Center,"","");
		 CenterItem.setMarker(CenterMarker);
		 MappaOverlay.addCenter(CenterItem);
		 
		 // Each draw's worker keeps its own overlay and dialog, so a newer fix neither mixes its
		 // markers with this one's nor leaves this dialog on screen.
		 final MappaOverlay Overlay = MappaOverlay;
		 final ProgressDialog Dialog = P;
		 // Recupero gli HotSpot in mappa
    	 Thread t=new Thread(){
	 	      public void run(){
	 	    	  // The hotspot query runs off the UI thread; its rows go to this draw's overlay
	 	    	  // captured above.
	 	    	  String[][] Hs = DataActivity.GetHsOnMap(Latitudine,Longitudine);
	 	    	  riempiMappa(Hs, Overlay);
	 	    	  // Invalidating the view and dismissing the dialog are UI work, so they are
	 	    	  // posted back to the main thread.
	 	    	  runOnUiThread(new Runnable(){
		 	          public void run(){
		 	        	  // Ridisegno la mappa
		 		    	  MapView.invalidate();		  
		 	        	  // Chiudo la dialog
		 	        	  try {
				 			    if (Dialog!=null){
				 				     Dialog.dismiss();
				 			    }
				 			    // Releases the lock taken in disegnaMappa; any failure here or in
				 			    // dismiss is only logged.
				 			    WL.release();
				 		  } catch (Exception ex) {
				 			    Log.e(TAG, "",ex);
				 		  }
		 	          }
		 	      });
	 	      }
	 	};
	 	t.start();
     }
     
     /**
      * Adds a marker to the overlay for each Hs row of name, latitude, longitude, hash, colour. A
      * null result adds no markers.
      */
     private void riempiMappa(String[][] Hs, MappaOverlay MappaOverlay){

 		if (Hs != null){
 			Log.d(TAG,"Hs: "+Hs.length);
 			Log.d(TAG,"Size: "+MappaOverlay.size());
 			for (int i=0 ; i<Hs.length ; i++){
 				// Columns 1 and 2 are converted to micro-degrees the same way as the centre.
 				int HsLat = (int) (Float.parseFloat(Hs[i][1]) * 1E6);
 				int HsLon = (int) (Float.parseFloat(Hs[i][2]) * 1E6);
 				GeoPoint HsPoint = new GeoPoint(HsLat,HsLon);
 				String name = Hs[i][0];
 				String hash = Hs[i][3];
 				String Color = Hs[i][4];
 				MappaItem HsItem = new MappaItem(HsPoint,name,"");
 				HsItem.Latitudine = Hs[i][1];
 				HsItem.Longitudine = Hs[i][2];
 				HsItem.hash = hash;
 				// Only an exact "Red" or "Yellow" picks those markers; any other value, including
 				// a different case, shows green.
 				if (Color.equals("Red")){
 					HsItem.setMarker(Red);
 				} else {
 					if (Color.equals("Yellow")){
 						HsItem.setMarker(Yellow);
 					} else {
 						HsItem.setMarker(Green);
 					}
 				}
 				// A row that fails to add is logged and the loop goes on with the next one.
 				try {
 					MappaOverlay.add(HsItem);
 				} catch (Exception ex){
 					Log.e(TAG,"",ex);
 				}
 			}
 			// Setto l'overlay in popolamento
 			try {
				// popola is called once, after every row has been added.
				MappaOverlay.popola();
			} catch (Exception ex){
				Log.e(TAG,"",ex);
			}
 			Log.d(TAG,"Size: "+MappaOverlay.size());
 		}
 	}
     
	/**
	 * Walks up the parent chain recursively, so the outermost parent is finished first and A last;
	 * a null activity ends the recursion.
	 */
	private void delete(Activity A){		
		if (A != null){
			Log.d(TAG,"Kill: "+A.getTitle());
			Activity P = A.getParent();
			delete(P);
			A.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the updates that onCreate asked for, so a finished map keeps no provider on.
		if (locationManager != null) locationManager.removeUpdates(GetLatLon);
	}

	@Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this; the map never shows a route.
        return false;
    }
	
	@Override
	public void onBackPressed()
	  {
		// For a map opened with coordinates, a fresh ActivityMappa is started with no extras, so
		// that instance uses the location providers; CLEAR_TOP removes activities above any
		// existing instance.
		if (CoordinateInserite){
	    	Intent Mappa = new Intent(this, ActivityMappa.class);
	    	Mappa.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(Mappa);
	    } else {
	    	Log.d(TAG,"Esco dall'app");
	    }
	    finish();
	}
	
	/**
	 * Every fix overwrites the three coordinate strings and redraws the map; altitude is only
	 * logged.
	 */
	class GetLatLon implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			// Stored as strings of the double values, for example "45.4642", which disegnaMappa
			// parses back with Float.parseFloat.
			Latitudine=""+location.getLatitude();
			Longitudine=""+location.getLongitude();
			Altitudine=""+location.getAltitude();
			
			Log.d(TAG,"Latitudine (Location): "+Latitudine);
			Log.d(TAG,"Longitudine(Location): "+Longitudine);
			Log.d(TAG,"Altitudine(Location): "+Altitudine);
			
			disegnaMappa();
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG,provider+" ProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG,provider+" ProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}
	
}
