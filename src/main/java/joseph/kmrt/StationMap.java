/*
 * Shows a station's in/ asset image in a WebView, zoomed so the image width fills the screen, with
 * zoom controls enabled.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class StationMap extends Activity{
	
	    @Override 
	    public void onCreate(Bundle savedInstanceState) 
	    { 
	      super.onCreate(savedInstanceState); 
	      WebView webview1 = new WebView(this); 
	      setContentView(webview1); 
	      // A null sid makes toLowerCase throw before anything loads.
	      String sid = this.getIntent().getStringExtra("sid");
		  int sx;
		  WebSettings ws=webview1.getSettings();
		  ws.setUseWideViewPort(true);
		  ws.setSupportZoom(true);
		  ws.setBuiltInZoomControls(true);
		  ws.setJavaScriptEnabled(true);
		  AssetManager am = getAssets();
		  Bitmap img;
		  try
		  {
			InputStream is = am.open("in/"+sid.toLowerCase()+"_in.png");
			img = BitmapFactory.decodeStream(is);
			is.close();
			// The float cast keeps the fraction. Example: a 720-pixel-wide screen and a 1440-pixel
			// image give 0.5, so the scale is 50.
			sx=(int) (((float) getResources().getDisplayMetrics().widthPixels/img.getWidth())*100);
			webview1.setInitialScale(sx);
		  }
		  catch(IOException e) 
		  {
			String target="The file doesn't exist!";
			// A missing asset only shows a toast; loadUrl still runs with the default scale.
			Toast.makeText(this, target, Toast.LENGTH_LONG).show();
		  }
		  webview1.loadUrl("file:///android_asset/in/"+sid.toLowerCase()+"_in.png"); 
	   } 
	
}
