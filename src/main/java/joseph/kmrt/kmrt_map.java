/*
 * Shows the bundled route-map image in a zoomable WebView. The image is decoded once only to read
 * its width, so the initial zoom makes it fill the screen width. The options menu matches the
 * route-search screen's and starts the other screens.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;

public class kmrt_map extends Activity {

	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.lo_webview);
	        WebView webview1=(WebView)findViewById(R.id.webview1);
            
	        WebSettings ws = webview1.getSettings();
	        // A wide viewport lets the page keep the image's full width, so the initial scale set
	        // below decides what is seen first.
	        ws.setUseWideViewPort( true ); // enable view of the larger view port
	        ws.setSupportZoom( true );
	        ws.setBuiltInZoomControls( true );

            
            AssetManager assets=this.getAssets();
            try
            {
              Bitmap img = BitmapFactory.decodeStream(assets.open("routemap.png"));       
              DisplayMetrics metrics = this.getResources().getDisplayMetrics();
              // setInitialScale takes a percentage, so the screen-to-image width ratio is
              // multiplied by 100; a 480-pixel screen and a 1200-pixel image give 40.
              int sx = (int)((float)metrics.widthPixels/img.getWidth()*100);
              webview1.setInitialScale(sx);
            }
            catch (IOException e)
            {
              // Without the asset only a toast is shown; the page load below still runs.
              String target = "The file doesn't exist!";
              Toast.makeText(this, target,Toast.LENGTH_LONG).show();
            }
            // The WebView loads the same asset file by URL; the decoded bitmap is used only for
            // the scale calculation.
            webview1.loadUrl("file:///android_asset/routemap.png");
	}
		
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, 0, 0, getString(R.string.the_latest_news)).setIcon(R.drawable.news);
    	menu.add(0, 1, 0, getString(R.string.RouteSearch)).setIcon(R.drawable.routequery_icon);
		menu.add(0, 2, 0, getString(R.string.station_info)).setIcon(R.drawable.stationinfo_icon);
		menu.add(0, 3, 0, getString(R.string.route_map)).setIcon(R.drawable.routemap_icon);
		menu.add(0, 4, 0, getString(R.string.appinfo)).setIcon(R.drawable.appinfo_icon);
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
        	Intent intent = new Intent();   
        	intent.setClass(this, news.class);  
        	startActivity(intent);
			break;
		case 1:
        	intent = new Intent();   
        	intent.setClass(this, kmrt_main.class);  
        	startActivity(intent);
			break;
		case 2:
    		intent = new Intent();
			intent.putExtra("caller", "opmenu");
			intent.setClass(this, TabStationList.class);
			startActivity(intent);
			break;
		case 3:
			// The map is already showing, so item 3 does nothing; item 1 starts route search
			// instead.
			break;
		case 4:
        	intent = new Intent();   
        	intent.setClass(this, appinfo.class);  
        	startActivity(intent);
			break;
		}
		return true;
	}

}
