/*
 * Shows one news item's stored image full-screen in a WebView with zoom controls. The "news_id"
 * intent extra selects a row in the news table, and that row's img1 blob is read twice. It is
 * decoded once to choose an initial zoom that fits the screen width, and sent again base64-encoded
 * inside an HTML img tag. The database opened in onCreate is closed in onDestroy.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;

public class NewsImage extends Activity {
	SQLiteDatabase db; // Database initialization
	private DatabaseHelper helper; // Database initialization
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WebView webview1 = new WebView(this);
		setContentView(webview1);
		// Must run before the queries below, because db is null until it does.
		Db_init();
		Intent i = getIntent();
		String news_id = i.getStringExtra("news_id");
		int sx;
		
		WebSettings ws = webview1.getSettings();
		ws.setUseWideViewPort(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		Bitmap img = null;
		try{
			// The initial scale is a percentage. For example, a screen 480 px wide and an image
			// 960 px wide give 480/960*100 = 50. Any failure here, such as a missing row, leaves
			// the WebView's default scale.
			img = loadbitmap(news_id);
			// Scale the page so the image fits the screen width
			sx = (int) (getResources().getDisplayMetrics().widthPixels/(float)img.getWidth()*100);
			webview1.setInitialScale(sx);
		}catch(Exception E){
			
		}
		// A missing row or image gives an empty img tag.
		byte[] bytedata = loadbyteimage(news_id);
		String encodedimg = bytedata == null ? "" : Base64.encodeToString(bytedata, Base64.DEFAULT);
		// The data URI always declares image/png, whatever format the stored blob has.
		String my_img = "<img src='data:image/png;base64," + encodedimg + "' align='center'/>";
		webview1.loadData(my_img, "text/html", "utf-8");
	}
	/**
	 * Returns null when the query finds no row, the blob is missing or decoding fails, because
	 * every exception is caught.
	 */
	private Bitmap loadbitmap(String newsid){
		String where = "id=?";
		Cursor c = db.query("news", new String[]{"img1"}, where, new String[]{newsid}, null, null, null);
		Bitmap ret = null;
		try{
			c.moveToFirst();
			byte bytedata[] = c.getBlob(0);
			ret = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
		}catch(Exception EE){
		}
		c.close();
		return ret;
	}
	/**
	 * Runs the same query as loadbitmap but returns the raw blob, or null on any exception.
	 */
	private byte[] loadbyteimage(String newsid){
		String where = "id=?";
		byte[] ret;
		Cursor c = db.query("news", new String[]{"img1"}, where, new String[]{newsid}, null, null, null);
		
		try{
			c.moveToFirst();
			ret = c.getBlob(0);
		}catch(Exception EE){
			ret = null;
		}
		c.close();
		return ret;
	}
	
	/**
	 * Opens the same database the same way as the adapter's Db_init. A failed createDataBase
	 * becomes an Error.
	 */
	private void Db_init(){
	// Database initiation
	helper = new DatabaseHelper(this);
	try {
		helper.createDataBase();						// Create tables
	} catch (IOException e) {
		throw new Error("Unable to create database");
	}
	try {
		db = helper.openDataBase();						// Activate the database
	} catch (SQLException sqle) {
		throw sqle;
	}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the connection opened in Db_init before closing the helper.
		db.close();
		helper.close();
	}
}
