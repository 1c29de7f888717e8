// Stand-in for the old Google Maps add-on (com.google.android.maps): sets the centre and zoom of its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) {
		this.view = view;
	}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	public void setZoom(int zoom) {
		view.zoom = zoom;
		view.invalidate();
	}
}
