/*
 * Shows a bus route map image from the app's assets in a zoomable WebView. The target extra has
 * the form "bid:route", as tagged by BusInfoAdapter. The bid names the asset <bid>.jpg and the
 * route goes into the title. The image is decoded only to read its width, then loaded by URL at an
 * initial scale that fits it to the screen width.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class BUSMap extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_webview);

		Intent i = getIntent();
		String[] temp = i.getStringExtra("target").split(":");
		String bid = temp[0];
		String bus_route = temp[1];
		setTitle("KMRT GUIDE     " + bus_route);
		WebView webview1=(WebView)findViewById(R.id.webview1);
		WebSettings ws = webview1.getSettings();
		ws.setUseWideViewPort(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		
		AssetManager am = getAssets();
		InputStream is = null;

		try {
			is = am.open(bid + ".jpg");
		} catch (IOException e) {
			// A missing asset ends setup here, leaving only the toast and an empty WebView.
			String show = "fail to open file";
			Toast t = Toast.makeText(this, show, Toast.LENGTH_LONG);
			t.show();
			return;
		}
		Bitmap img;
		img = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {}
		
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		int screenWidth=metrics.widthPixels;
		// The initial scale is a percentage, e.g. a 720-pixel screen and a 1440-pixel-wide image
		// give 50.
		int sx=(int) ((float) screenWidth / img.getWidth() * 100);
		
		webview1.setInitialScale(sx);
		webview1.loadUrl("file:///android_asset/" + bid + ".jpg");
	}
}
