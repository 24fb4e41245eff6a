package joseph.kmrt;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageDownloader {
	public Context context;

	public ImageDownloader(Context _context) {
		context = _context;
	}

	/**
	 * Static field shared by every downloader, so only the most recently started task is seen by
	 * cancelPotentialDownload.
	 */
	static DownloadedDrawable downloadedDrawable;

	public void download(String row_id, ImageView imageView, ProgressBar pb) {
		if (cancelPotentialDownload(row_id, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, pb, context);
			downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageDrawable(downloadedDrawable);
			try {
				// The task runs without blocking this thread; its onPostExecute shows the image.
				// A task that can't start shows the fallback art image and hides the progress bar.
				task.execute(row_id);
			} catch (Exception e) {
				imageView.setImageResource(R.drawable.art);
				imageView.setAdjustViewBounds(true);
				imageView.setMaxWidth(60);
				imageView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns false only when the latest task is for the same row; with no earlier task the null
	 * access is swallowed and a download starts.
	 */
	private static boolean cancelPotentialDownload(String row_id, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = null;
		try {
			bitmapDownloaderTask = downloadedDrawable.getBitmapDownloaderTask();
		} catch (Exception e) {}

		try {
			// The same row is already being downloaded.
			if (bitmapDownloaderTask.row_id.equals(row_id))
				return false;
		} catch (Exception e) {}
			
		return true;
	}
}
