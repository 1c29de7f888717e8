/*
 * Map marker that also carries latitude, longitude and hash strings for the tap dialog.
 */
package com.rennedor.activity;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MappaItem extends OverlayItem { 
    String Latitudine;
    String Longitudine;
    String hash;
    
    public MappaItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
    }
}
