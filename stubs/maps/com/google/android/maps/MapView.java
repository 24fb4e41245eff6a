/*
 * Stand-in for the maps library's MapView (a map renderer, not rebuilt here): no tiles, a plain
 * background with its overlays drawn over it through a linear projection of the centre and span
 * that its MapController sets.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_SPAN_E6 = 1000;
	GeoPoint center = new GeoPoint(0, 0);
	int latSpanE6 = MIN_SPAN_E6, lonSpanE6 = MIN_SPAN_E6;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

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

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.x = getWidth() / 2 + (int) ((long) (in.getLongitudeE6() - center.getLongitudeE6()) * getWidth() / lonSpanE6);
				out.y = getHeight() / 2 - (int) ((long) (in.getLatitudeE6() - center.getLatitudeE6()) * getHeight() / latSpanE6);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
