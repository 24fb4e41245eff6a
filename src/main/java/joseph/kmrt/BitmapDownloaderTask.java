/*
 * Loads the picture for one news row into an ImageView off the UI thread and caches it in the
 * local database. The constructor opens the database. doInBackground reads the row's link, stored
 * thumbnail and title, then decodes the thumbnail if there is one or else downloads from the link.
 * onPostExecute shows the result; for a freshly downloaded image it first writes a full PNG and a
 * 60-pixel-wide thumbnail back to the row, then displays that thumbnail. It closes the database at
 * the end.
 */
package joseph.kmrt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	public String url;
	/**
	 * Held softly so the task does not keep the views alive while it runs.
	 */
	private final SoftReference<ImageView> imageViewReference;
	private final SoftReference<ProgressBar> pbReference;
	private DatabaseHelper helper; 
	SQLiteDatabase db; 
	public String title;
	public String row_id;
	byte[] thumbnail; 
	public Context context;

	/**
	 * Opens the database at once, and the connection stays open until onPostExecute closes it.
	 */
	public BitmapDownloaderTask(ImageView imageView, ProgressBar pb,Context context) {
		imageViewReference = new SoftReference<ImageView>(imageView);
		pbReference = new SoftReference<ProgressBar>(pb);
		this.context=context;
		Db_init(); 
	}

	public void Db_init() {
		helper = new DatabaseHelper(context);

		try {
			helper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			db = helper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Stores the full PNG in img1 and the thumbnail in thumbnail for the news row whose id equals
	 * row_id.
	 */
	public void update_DB(byte[] thumb, byte[] img1, String row_id) {
		ContentValues cv1 = new ContentValues();
		cv1.put("img1", img1);
		cv1.put("thumbnail", thumb);
		String where = "id=" + row_id;

		// setTransactionSuccessful is reached only if update does not throw, so endTransaction
		// commits on success and rolls back after a swallowed SQLException.
		db.beginTransaction();

		try {
			Log.d("joseph.kmrt.NewsExpandablelist.update_DB()", where);
			db.update("news", cv1, where, null);
			db.setTransactionSuccessful();
		} catch (SQLException e) {

		}

		db.endTransaction();
	}
	
	/**
	 * Returns PNG bytes of the bitmap, first scaled to THUMBNAIL_SIZE pixels wide when that is
	 * positive; zero or less keeps the original size.
	 */
	public byte[] shrink_img(Bitmap bitmap,int THUMBNAIL_SIZE){  
		if (THUMBNAIL_SIZE>0){
			// The height keeps the image's proportions, e.g. 200x150 at 60 gives ratio 3.33 and
			// height 45.
			double wratio=((double)bitmap.getWidth()/THUMBNAIL_SIZE);  
			double set_height=Math.round(bitmap.getHeight()/wratio);  
			bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, (int)set_height, false); 
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(); 
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG,100, os); 
		return   os.toByteArray(); 
	}

	// Called before the background computation starts
	@Override
	protected void onPreExecute() {
		ImageView imageView = imageViewReference.get();
		ProgressBar pb = pbReference.get();
		imageView.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
	}

	// Actual background computation
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap ret = null;
		this.url = null;
		this.thumbnail = null;
		this.row_id = params[0];
		// params[0] is the news row id; it is also kept in row_id for the database write in
		// onPostExecute.
		String sql = "id=" + params[0];
		Cursor c = null;

		c = db.query("news", new String[] { "img_lk", "thumbnail", "title" },
				sql, null, null, null, null);
		Log.d("BitmapDownloaderTask.doInBG().sql", sql);

		try {
			c.moveToFirst();
			this.url = c.getString(0);
			this.thumbnail = c.getBlob(1);
			this.title = c.getString(2);
			c.close();

			// A stored thumbnail takes precedence over the link, so a row whose thumbnail was
			// saved is not downloaded again; an empty link with no thumbnail leaves ret null.
			if (this.thumbnail != null) {
				ret = BitmapFactory.decodeByteArray(this.thumbnail, 0,
						this.thumbnail.length);
			} else if (url.length() > 0) {
				ret = downloadBitmap(url);
			}
		} catch (Exception e) {
			ret = null;
			c.close();
			Log.d("BitmapDownloaderTask.doInBG()",
					"failed donwloading img for title " + title + " url="
							+ url);
		}

		Log.d("BitmapDownloaderTask.doInBG()",
				"donwloading finished for title " + title + " url=" + url);
		return ret;
	}

	// Once the image is processed, associates it to the imageView
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
			Log.d("BitmapDownloaderTask.onPostExe()",
					"donwloading img for title " + title + " url=" + url+" is cancelled");
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			ProgressBar pb = pbReference.get();

			try {
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.art);
				} else {
					// thumbnail is non-null only when the bitmap came from the database, so this
					// branch skips writing it back.
					if (this.thumbnail != null) {
						imageView.setImageBitmap(bitmap);
					} else {

						// Size 0 keeps the download at full size; the 60-pixel thumbnail is what
						// gets displayed, matching the 60-pixel max width set below.
						byte[] img1=shrink_img(bitmap,0);
						byte[] thumb=shrink_img(bitmap,60);
						update_DB(thumb, img1, row_id);
						Log.d("BitmapDownloaderTask.onPostExe()", "updateDB for title " + title + " row_id="+row_id);
						bitmap=BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
						imageView.setImageBitmap(bitmap);
					}

				}

				imageView.setAdjustViewBounds(true);
				imageView.setMaxWidth(60);
				imageView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			} catch (Exception e) {
				imageView.setImageResource(R.drawable.art);
				imageView.setAdjustViewBounds(true);
				imageView.setMaxWidth(60);
				imageView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
				Log.d("BitmapDownloaderTask.onPostExe()", "Exception "+e.toString()+" for title " + title
						+ " row_id="+row_id);
			}

		}

		// Closes the connection opened in the constructor.
		db.close();
		helper.close();
	}

	/**
	 * Fetches url with an HTTP GET and decodes the body; returns null on a non-200 status, an
	 * undecodable body or any exception.
	 */
	static Bitmap downloadBitmap(String url) {

		Bitmap ret=null;

		final String s = url.trim();
		Log.d("ImageDownloader", "retrieving bitmap from " + s + "<-");
		DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(s);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.d("ImageDownloader", "Error " + statusCode
						+ " while retrieving bitmap from " + s + "<-");
			} else {
				final HttpEntity entity = response.getEntity();
				byte[] bytedata = EntityUtils.toByteArray(entity);
				
				ret = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length);
				Log.d("ImageDownloader", "Fetching finished from " + s
						+ " bytedata.length=" + bytedata.length);

			}
		} catch (Exception e) {
			// Aborting releases the connection held by the failed request.
			getRequest.abort();
			Log.d("ImageDownloader", "Error while retrieving bitmap from " + e.toString());
		}

		Log.d("ImageDownloader", "downloading finished from " + s);
		// Each call makes its own client, so shutting it down here frees its connections.
		client.getConnectionManager().shutdown();
		return ret;
	}

}
