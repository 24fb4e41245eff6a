/*
 * Black ColorDrawable that carries a soft reference to the BitmapDownloaderTask loading an image,
 * so whoever holds the drawable can find that task. getBitmapDownloaderTask returns null once the
 * task has been reclaimed.
 */
package joseph.kmrt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.SoftReference;

public class DownloadedDrawable extends ColorDrawable { //= Preparing a placeholder image for the loading images...
	private final SoftReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;
	
	public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
	    super(Color.BLACK);
	    bitmapDownloaderTaskReference = new SoftReference<BitmapDownloaderTask>(bitmapDownloaderTask);
    }

    public BitmapDownloaderTask getBitmapDownloaderTask() {
    	return bitmapDownloaderTaskReference.get();
    }
}
