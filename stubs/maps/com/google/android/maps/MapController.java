/*
 * Stand-in for the maps library's MapController: moves the centre and sets the span of its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.latSpanE6 = Math.max(latSpanE6, MapView.MIN_SPAN_E6);
		mapView.lonSpanE6 = Math.max(lonSpanE6, MapView.MIN_SPAN_E6);
		mapView.invalidate();
	}
}
