// Stand-in for the old Google Maps add-on (com.google.android.maps): draws its items' markers with
// their bottom centre on the item's point, and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private volatile List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Takes the items that createItem gives for 0 to size() - 1.
	 */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) list.add(createItem(i));
		items = list;
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable marker(Item item) {
		return item.getMarker(0) == null ? defaultMarker : item.getMarker(0);
	}

	private Rect bounds(Item item, MapView mapView) {
		Point p = mapView.toPixels(item.getPoint());
		Rect r = marker(item).copyBounds();
		r.offset(p.x - r.width() / 2, p.y - r.height());
		return r;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Rect r = bounds(item, mapView);
			canvas.save();
			canvas.translate(r.left, r.top);
			marker(item).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		List<Item> list = items;
		// The marker drawn last is on top, so it takes the tap.
		for (int i = list.size() - 1; i >= 0; i--)
			if (bounds(list.get(i), mapView).contains(tap.x, tap.y)) return onTap(i);
		return false;
	}
}
