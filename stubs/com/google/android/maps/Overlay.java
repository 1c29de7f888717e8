// Stand-in for the old Google Maps add-on (com.google.android.maps): something drawn on a MapView.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at this point of the map; true when this overlay took it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
