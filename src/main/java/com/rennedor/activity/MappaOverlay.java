/*
 * Holds MappaItem markers for a map. Tapping any marker except the center shows a dialog with the
 * item's title and coordinates, and its Info button opens ActivityHs with the item's hash. Items
 * added with add are not shown until popola calls populate, while addCenter populates at once. The
 * dialog's context comes from the constructor or, when that is absent, from the map view on the
 * first tap.
 */
package com.rennedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class MappaOverlay extends ItemizedOverlay<MappaItem> {
	private MappaItem Center;
	private String name, hash, Latitudine, Longitudine;
	private Context context;
	private String TAG = "WifiView.net"+this.getClass().getSimpleName();
    private ArrayList<MappaItem> ItemLists =new ArrayList<MappaItem>();

    /**
     * With this constructor, the dialog of a tap takes the map view's context.
     */
    public MappaOverlay(Drawable defaultMarker) {
    	super(defaultMarker);
    }
    
    public MappaOverlay(Drawable defaultMarker, Context context) {
    	super(defaultMarker);
    	this.context = context;
    }
     
    @Override
    protected MappaItem createItem(int i) {
 	   return ItemLists.get(i);
    }
     
    @Override
    public int size() {
        return ItemLists.size();
    }

    /**
     * The center is kept by reference so that onTap can ignore taps on it.
     */
    public void addCenter(MappaItem overlay) {
        Center = overlay;
        ItemLists.add(overlay);
        populate();
    }
    
    /**
     * No populate here; call popola after a batch of adds.
     */
    public void add(MappaItem overlay) {
        ItemLists.add(overlay);
    }
    
    public void popola(){
    	populate();
    }
    
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
    	if (context == null) context = mapView.getContext();
    	return super.onTap(p, mapView);
    }

    @Override
    protected boolean onTap(int index) {
    	Log.d(TAG,"Hai cliccato su "+index);
    	// An index outside the list is logged and the tap is consumed without a dialog.
    	if(index>=ItemLists.size()){
    		Log.d(TAG,"index: "+index+" size: "+ItemLists.size());
    		return true;
    	}
    	MappaItem overlayItem = ItemLists.get(index);
		if(overlayItem==Center){
			Log.d(TAG,"Hai cliccato sul centro");
			return true;
		}
		// The item's values are copied into fields, and the Info listener reads hash from them
		// when clicked, so it uses the item tapped last.
		name = overlayItem.getTitle();
		hash = overlayItem.hash;
		Latitudine = overlayItem.Latitudine;
		Longitudine = overlayItem.Longitudine;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(name+"\n"+Latitudine+"\n"+Longitudine);
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		dialog.setPositiveButton("Info", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(context, ActivityHs.class);
				i.putExtra("hash", hash);
				context.startActivity(i);
			}
		});
		dialog.create();
		dialog.show();
        return true;
    }
}
