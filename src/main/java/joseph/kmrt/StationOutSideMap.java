/*
 * Shows a station's out/ asset image in the WebView from the lo_webview layout, opening it zoomed
 * so the image width matches the screen width.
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

public class StationOutSideMap extends Activity{
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.lo_webview);
                String sid = this.getIntent().getStringExtra("sid");
                int sx;
                WebView webview1 = (WebView) findViewById(R.id.webview1);
                WebSettings ws=webview1.getSettings();
                ws.setUseWideViewPort(true);
                ws.setSupportZoom(true);
                ws.setBuiltInZoomControls(true);
                ws.setJavaScriptEnabled(true);
                AssetManager am = getAssets();
                Bitmap img;
                try
                {
                 // The image is decoded here only to learn its width; the WebView loads the same
                 // file again below.
                 InputStream is = am.open("out/"+sid.toLowerCase()+"_out.png");
                 img = BitmapFactory.decodeStream(is);
                 is.close();
                 // Example: a 1080-pixel screen and a 1200-pixel image give 0.9, so the initial
                 // scale is 90; without the float cast the division would give 0.
                 sx=(int) (((float) getResources().getDisplayMetrics().widthPixels/img.getWidth())*100);
                 webview1.setInitialScale(sx);
                }
                catch(IOException e)
                {
                 String target="The file doesn't exist!";
                 Toast.makeText(this, target, Toast.LENGTH_LONG).show();
                }
                // This also runs after a missing file, once the toast has been queued, and the
                // initial scale stays unset.
                webview1.loadUrl("file:///android_asset/out/"+sid.toLowerCase()+"_out.png");
        }
}
