/*
 * Stand-in for the maps library's MapActivity (a map renderer, not rebuilt here): a plain Activity
 * whose subclasses say whether they show a route.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
