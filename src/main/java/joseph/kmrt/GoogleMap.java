/*
 * Shows an exit, a nearby place and, when a location provider is on, the device's own position as
 * markers on a map. Coordinates arrive as "lat,long" strings in the intent extras and are kept as
 * microdegree integers in lanlong, whose rows 0, 1 and 2 hold the exit, the place and the latest
 * fix. onCreate places the markers, centres between exit and place and zooms to fit. Each later
 * fix from the GPS or network provider overwrites row 2, rebuilds the markers and zooms again. An
 * exit_no of "-" means no exit marker. Updates stop in onPause and restart in onResume.
 */
package joseph.kmrt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class GoogleMap extends MapActivity {
	MapView mapView; 
	MapController mc;
	GeoPoint current_p, point_e, point_p;
	OverlayItem olitem1, olitem2, olitem3;
	ToggleButton tbtn1, tbtn2, tbtn3;
	MyItemizedOverlay overlay;
	Context mContext;
	
	/**
	 * Both slots hold the system location service: slot 0 is used for the GPS provider and slot 1
	 * for the network provider, with one listener shared by both.
	 */
	private LocationManager[] mLocationManager = new LocationManager[2];
	String exit_no, exit_co, cname, ename, parent;
	/**
	 * Microdegrees by row: 0 exit, 1 place, 2 latest fix. A row that is never set stays at 0,0.
	 */
	int[][] lanlong = new int[3][2];
	int exit_lan, exit_long, place_lan, place_long;
	/**
	 * Set from the providers' state at start and then kept current by the listener callbacks;
	 * AdjustZoom reads them to decide whether row 2 counts.
	 */
	boolean GPS_enable = false, APS_enable = false;
	
	static final int INITIAL_ZOOM_LEVEL = 13;
	
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得Google Map
		setContentView(R.layout.lo_gmap);
		mContext = this;

		mLocationManager[0] = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationManager[0].requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
		mLocationManager[1] = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationManager[1].requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);

		exit_no = getIntent().getStringExtra("exit_no");
		exit_co = getIntent().getStringExtra("exit_co");
		cname = getIntent().getStringExtra("cname");
		ename = getIntent().getStringExtra("ename");
		String tmp = getIntent().getStringExtra("coordinate");

		try {
			String[] e_co = exit_co.split(",");
			// Degrees are multiplied by one million and cut toward zero, so "22.5,120.25" gives
			// 22500000 and 120250000. A missing or malformed coordinate is ignored and leaves that
			// row at 0.
			lanlong[0][0] = (int)(Double.parseDouble(e_co[0]) * 1000000);
			lanlong[0][1] = (int)(Double.parseDouble(e_co[1]) * 1000000);
		} catch (Exception e) {}

		try {
			String[] p_co = tmp.split(",");
			lanlong[1][0] = (int)(Double.parseDouble(p_co[0]) * 1000000);
			lanlong[1][1] = (int)(Double.parseDouble(p_co[1]) * 1000000);
		} catch (Exception e) {}

		if (mLocationManager[0].isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			GPS_enable = true;
		} else {
			GPS_enable = false;
		}

		if (mLocationManager[1].isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			APS_enable = true;
		} else {
			APS_enable = false;
		}

		// This is only a warning; the map is still set up without a network.
		if (!isOnline())
			alert(getString(R.string.internet_failed_alert_title), getString(R.string.internet_failed_alert_msg));

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mc = mapView.getController();

		point_p = new GeoPoint(lanlong[1][0], lanlong[1][1]);

		if (!exit_no.equals("-")) {
			point_e= new GeoPoint(lanlong[0][0], lanlong[0][1]);
			setCenter(point_e, point_p);
		} else {
			// Copying the place into row 0 keeps AdjustZoom from stretching the span out to 0,0
			// for the absent exit.
			lanlong[0][0] = lanlong[1][0];
			lanlong[0][1] = lanlong[1][1];
		}

		AdjustZoom();

        Drawable drawable = this.getResources().getDrawable(R.drawable.myposition);
        overlay = new MyItemizedOverlay(drawable);

		if (!exit_no.equals("-")) {
			olitem1 = new OverlayItem(point_e, "出口 " + exit_no, "Exit " + exit_no + ":mark2_red");
			overlay.addOverlayItem(olitem1);
		}
		olitem2 = new OverlayItem(point_p, cname, ename + ":mark2_blue");
		overlay.addOverlayItem(olitem2);

		// The current position is read from lanlong[2] before any fix has arrived (no fix can
		// arrive during onCreate), so the first marker may sit at 0,0 until onLocationChanged runs;
		// the map is not centred on it here.
		if (GPS_enable || APS_enable) {
			current_p = new GeoPoint(lanlong[2][0], lanlong[2][1]);
			olitem3 = new OverlayItem(current_p, "我的位置", "My Location:mark2_green");
			overlay.addOverlayItem(olitem3);
		}

		mapView.getOverlays().add(overlay);
	}

	public boolean isOnline() {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// getActiveNetworkInfo returns null when no network is active; the resulting exception
			// is caught and the result stays false.
			status = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {}
		
		return status;
	}
	
	protected void alert(String title, String msg) {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // The OK button does nothing beyond closing the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        alertDialog.show();
    }

	protected void onPause() {
		// Updates stop while paused; onResume registers the same listener again for both
		// providers.
		if (mLocationManager[0] != null)
			mLocationManager[0].removeUpdates(mLocationListener);
		if (mLocationManager[1] != null)
			mLocationManager[1].removeUpdates(mLocationListener);
        super.onPause();
    }
    
    protected void onResume() {
        if (mLocationManager[0] != null)
            mLocationManager[0].requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        if (mLocationManager[1] != null)
        	mLocationManager[1].requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
        super.onResume();
    }
	
	public int midcoor(int first, int second) {
		// Gives the point halfway from first toward second. The halving is integer division, so an
		// odd difference is cut toward zero before Math.round sees it: midcoor(22600000, 22500000)
		// is 22600000 - 50000 = 22550000, and midcoor(10, 3) is 10 - 3 = 7.
		int ret = first - Math.round((first - second) / 2);
		return ret;
	}
	
	public void AdjustZoom() {
        // These start values lie beyond any microdegree coordinate, so the first point measured
        // sets every bound.
        int max_lan = -999999999, min_lan = 999999999;
        int max_long = -999999999, min_long = 999999999;
        int loop_count;

        // Without any location provider, or before the first fix, only the exit and place rows are
        // measured; otherwise the current position joins the span.
        if ((!GPS_enable && !APS_enable) || (lanlong[2][0] == 0 && lanlong[2][1] == 0))
        	loop_count = 2;
        else
        	loop_count = 3;
        
        for (int i=0; i<loop_count; i++) {
        	if (max_lan < lanlong[i][0])
        		max_lan = lanlong[i][0];
        	if (min_lan > lanlong[i][0])
        		min_lan = lanlong[i][0];
        	if (max_long < lanlong[i][1])
        		max_long = lanlong[i][1];
        	if (min_long > lanlong[i][1])
        		min_long = lanlong[i][1];
        }
        
        // Zoom to span of the points
        mc.zoomToSpan((max_lan - min_lan) * 2, (max_long - min_long) * 2);
    }

	public void setCenter(GeoPoint from, GeoPoint to) {
		// This local array shadows the lanlong field, so centring never changes the stored points.
		int[][] lanlong = new int[2][2];
		lanlong[0][0] = from.getLatitudeE6();
		lanlong[0][1] = from.getLongitudeE6();
		lanlong[1][0] = to.getLatitudeE6();
		lanlong[1][1] = to.getLongitudeE6();

		int mid_lan = midcoor(lanlong[1][0], lanlong[0][0]);
		int mid_long = midcoor(lanlong[1][1], lanlong[0][1]);
		GeoPoint point_m = new GeoPoint(mid_lan, mid_long);
		// The map animates toward the midpoint, and setCenter then places it there at once.
		mc.animateTo(point_m);
		mc.setCenter(point_m);
	}

	public LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Provider names are matched as "gps" or "network". A fix from any other provider
			// leaves row 2 and the flags unchanged, but the map is still rebuilt.
			if (location.getProvider().matches("gps")) {
				lanlong[2][0] = (int) (location.getLatitude()*1000000);
				lanlong[2][1] = (int) (location.getLongitude()*1000000);
				GPS_enable = true;
			} else if (location.getProvider().matches("network")) {
				lanlong[2][0] = (int) (location.getLatitude()*1000000);
				lanlong[2][1] = (int) (location.getLongitude()*1000000);
				APS_enable = true;
			}

			AdjustZoom();
			// Markers are removed and added again in the same order as in onCreate: exit (if any),
			// place, then the current position, which is added on every fix whatever the flags
			// say.
			overlay.clear();

			if (!exit_no.equals("-")) {
				olitem1 = new OverlayItem(point_e, "出口" + exit_no, "Exit " + exit_no + ":mark2_red");
				overlay.addOverlayItem(olitem1);
			}
			olitem2 = new OverlayItem(point_p, cname, ename + ":mark2_blue");
			overlay.addOverlayItem(olitem2);

			// MY LOCATION
			GeoPoint current_p = new GeoPoint(lanlong[2][0], lanlong[2][1]);
			olitem3 = new OverlayItem(current_p, "我的位置", "My Location:mark2_green");
			overlay.addOverlayItem(olitem3);

			mapView.getOverlays().add(overlay);
			// With an exit, the view stays centred between exit and place; without one, it centres
			// between the place and the new fix.
			try {
				if (!exit_no.equals("-"))
					setCenter(point_e, point_p);
				else
					setCenter(point_p, current_p);
			} catch (Exception e) {}
		}

		// Disabling a provider only clears its flag. Row 2 keeps the last fix, so AdjustZoom still
		// measures it while the other flag is on.
		public void onProviderDisabled(String provider) {
			if ("gps".equals(provider))
				GPS_enable = false;
			else if ("network".equals(provider))
				APS_enable = false;
		}

		public void onProviderEnabled(String provider) {
			if ("gps".equals(provider))
				GPS_enable = true;
			else if ("network".equals(provider))
				APS_enable = true;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) { }
	};
}
