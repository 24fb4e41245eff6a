/*
 * Stand-in for the maps library's Projection: turns a GeoPoint into the pixels of the MapView, a
 * plain linear projection around the map's centre and span.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
