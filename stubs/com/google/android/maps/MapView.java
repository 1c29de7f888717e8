// Stand-in for the old Google Maps add-on (com.google.android.maps), which no registry serves. No tiles:
// it draws its overlays on a plain background around the centre, 256 * 2^zoom pixels to 360 degrees,
// and hands a tap to them. Built-in zoom controls are not drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	/**
	 * The pixel of a point on this view; the centre is the middle of the view.
	 */
	public Point toPixels(GeoPoint point) {
		double scale = 256 * Math.pow(2, zoom) / 360e6;
		return new Point(getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	/**
	 * The point of the map at a pixel of this view.
	 */
	GeoPoint fromPixels(int x, int y) {
		double scale = 256 * Math.pow(2, zoom) / 360e6;
		return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(225, 235, 215));
		for (Overlay overlay : overlays) overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			for (Overlay overlay : overlays)
				if (overlay.onTap(fromPixels((int) event.getX(), (int) event.getY()), this)) return true;
		return true;
	}
}
