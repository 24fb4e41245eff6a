/*
 * Exercises the news screen end to end against a local feed server. Each test writes an XML feed
 * into a temporary file, and opening the screen downloads, stores and lists its items. Helpers
 * open the screen and wait for its worker threads, then read results back from the bundled
 * database through DatabaseHelper or from views built by the list's adapter. Some tests rewrite
 * the feed between two openings to drive revocations, thumbnails and the detail, image and map
 * screens.
 */
package joseph.kmrt;

import static joseph.kmrt.RouteSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File data;
	HttpServer server;
	/**
	 * Formats local wall-clock time, the form the feed's published times are written in.
	 */
	final SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	String hoursAgo(int hours) {
		// The long literal keeps the product in long arithmetic; hoursAgo(2) is the time two hours
		// before now, so newer items get smaller arguments.
		return clock.format(new Date(System.currentTimeMillis() - hours * 3600000L));
	}

	static String news(String cate, String ename, String cname, int order, String title, String content, String image,
			String published, String exit, String place, String source, String revoke) {
		// Builds one feed element with expired_time and contact_info always empty; revoke is
		// pasted raw before the closing tag so tests can add revoke_action and revoke_time
		// children.
		return "<news><category_id>" + cate + "</category_id><category_ename>" + ename + "</category_ename><category_cname>"
				+ cname + "</category_cname><category_order>" + order + "</category_order><title>" + title + "</title><content>"
				+ content + "</content><image_link>" + image + "</image_link><published_time>" + published
				+ "</published_time><expired_time></expired_time><contact_info></contact_info><place_coordinate>" + place
				+ "</place_coordinate><kmrt_station_exit>" + exit + "</kmrt_station_exit><data_source>" + source
				+ "</data_source>" + revoke + "</news>\n";
	}

	String extraTrains, liftRepair, concert;

	void serve(String items) throws Exception {
		// Resolved against the working directory of the test run, so the images attribute carries
		// an absolute directory.
		String images = Paths.get("stubs/news/images").toAbsolutePath().toString();
		// Overwrites the whole feed, so each call replaces every item served before it.
		Files.write(data.toPath(), ("<news_data images=\"" + images + "\">\n" + items + "</news_data>").getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void startServer() throws Exception {
		data = folder.newFile("news.xml");
		ImageDownloader.downloadedDrawable = null; // as in a fresh process, no earlier download
		// Two items share category 1 with order 2 and one has category 2 with order 1, so the list
		// shows Events first; within Notices, Lift repair (one hour old) sorts before Extra trains
		// (two hours old).
		extraTrains = news("1", "Notices", "公告", 2, "Extra trains", "Every 4 minutes tonight.",
				"http://news-latest.example/news/images/notice.png", hoursAgo(2), "美麗島出入口2=22.632500,120.301200",
				"Formosa Boulevard=22.631300,120.302100", "Service desk", "");
		liftRepair = news("1", "Notices", "公告", 2, "Lift repair", "Exit 1 lift closed.", "", hoursAgo(1), "", "", "", "");
		concert = news("2", "Events", "活動", 1, "Concert", "Open-air concert.", "", hoursAgo(3), "", "", "", "");
		serve(extraTrains + liftRepair + concert);
		server = NewsServer.start(data.toPath());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Opens the news screen and waits until its download thread has filled the list. */
	static news open() throws InterruptedException {
		// The dialog is read right after setup, so it is the progress dialog the screen raised for
		// its download.
		news screen = Robolectric.buildActivity(news.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		RealTimeTest.until(() -> !progress.isShowing());
		// until returns silently at its time limit, so this assert turns a timeout into a failure.
		assertFalse(progress.isShowing());
		return screen;
	}

	/** Waits for the news download thread to end; false if it still runs after two seconds. */
	static boolean downloadThreadEnds() throws InterruptedException {
		// 100 polls of 20 ms make the two-second limit.
		for (int i = 0; i < 100; i++) {
			boolean running = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack)
					running |= frame.getClassName().equals(news.class.getName()) && frame.getMethodName().equals("run");
			if (!running)
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	static ExpandableListView list(news screen) {
		return (ExpandableListView) screen.findViewById(R.id.expandableListView1);
	}

	static View child(news screen, int group, int child) {
		ExpandableListView list = list(screen);
		// Builds a fresh child view from the adapter instead of reading one the list laid out, so
		// it works for rows off screen.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	static Cursor row(String title, String... columns) {
		// Opens the copy already in the database path without calling createDataBase, so an
		// earlier open() must have created it.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).openDataBase();
		Cursor c = db.query("news", columns, "title=?", new String[] { title }, null, null, null);
		// The moveToFirst result is ignored here; a caller that needs to know whether the title
		// exists calls moveToFirst again, as the revocation test does.
		c.moveToFirst();
		return c;
	}

	@Test
	public void downloadedNewsAreListedByCategoryOrderWithCountsNewestFirst() throws Exception {
		news screen = open();
		// Waiting for the thread keeps its later writes from racing the assertions.
		assertTrue(downloadThreadEnds());
		ExpandableListView list = list(screen);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		View events = adapter.getGroupView(0, true, null, list);
		assertEquals("活動", text(events, R.id.textView1));
		// Every item is new on a first download, so each header reports its unread count over its
		// total.
		assertEquals("New 1 of 1 items", text(events, R.id.textView2));
		assertEquals("New 2 of 2 items", text(adapter.getGroupView(1, true, null, list), R.id.textView2));
		assertEquals("Lift repair", text(child(screen, 1, 0), R.id.textView1));
		assertEquals("Extra trains", text(child(screen, 1, 1), R.id.textView1));
		assertTrue(list.isGroupExpanded(1));
		TextView toggle = screen.findViewById(R.id.toggleButton1);
		assertEquals("Collapse", toggle.getText().toString());
		// One click collapses every group and a second expands them all again.
		toggle.performClick();
		assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(1));
		toggle.performClick();
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
	}

	@Test
	public void newsDownloadedAfterLeavingTheScreenAreStored() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		SQLiteDatabase other = helper.openDataBase();
		other.beginTransactionNonExclusive(); // holds the download's first write until the screen is gone
		// The screen is left while the download thread is blocked on the held transaction, so its
		// results can only arrive after destroy.
		Robolectric.buildActivity(news.class).setup().pause().stop().destroy();
		other.endTransaction();
		assertTrue(downloadThreadEnds());
		// Runs anything the thread posted to the main thread before the row is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, row("Concert", "id").getCount());
	}

	@Test
	public void revocationsDeleteAndUpdateStoredNews() throws Exception {
		// The first open stores all three items so the revocations below have rows to act on.
		open();
		String now = hoursAgo(0);
		// The second feed repeats the originals and adds a delete revocation for Lift repair and
		// an update revocation for Extra trains carrying new content.
		serve(extraTrains + liftRepair + concert
				+ liftRepair.replace("</news>", "<revoke_action>delete</revoke_action><revoke_time>" + now + "</revoke_time></news>")
				+ extraTrains.replace("Every 4 minutes tonight.", "Every 5 minutes tonight.")
						.replace("</news>", "<revoke_action>update</revoke_action><revoke_time>" + now + "</revoke_time></news>"));
		news screen = open();
		assertEquals(1, list(screen).getExpandableListAdapter().getChildrenCount(1));
		assertEquals("Extra trains", text(child(screen, 1, 0), R.id.textView1));
		// A delete revocation removes the row outright, unlike the delete button tested below,
		// which only sets rm.
		assertFalse(row("Lift repair", "id").moveToFirst());
		assertEquals("Every 5 minutes tonight.", row("Extra trains", "content").getString(0));
	}

	/** The row that the list itself laid out for a child. */
	static View shownChild(news screen, int group, int child) {
		ExpandableListView list = list(screen);
		// Lets the list lay out its rows before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only laid-out rows, so the flat position is shifted by the first
		// visible one: flat position 3 with position 1 at the top is child view 2.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Waits until the row's thumbnail task has ended and hidden the progress bar. */
	static View downloaded(View row) throws InterruptedException {
		RealTimeTest.until(() -> row.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return row;
	}

	@Test
	public void aRowsThumbnailIsDownloadedShownAndStored() throws Exception {
		news screen = open();
		// Child 1 of group 1 is Extra trains, the only item here with an image link.
		View row = downloaded(shownChild(screen, 1, 1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progressBar1).getVisibility());
		Cursor stored = row("Extra trains", "thumbnail", "img1");
		assertNotNull(stored.getBlob(0));
		assertNotNull(stored.getBlob(1));
	}

	@Test
	public void aSlowThumbnailLeavesTheListFreeAndEndsOnTheArt() throws Exception {
		CountDownLatch listShown = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
		// The handler holds each request until the test counts the latch down, at most 20 seconds,
		// then answers 404.
		slow.createContext("/", exchange -> {
			try {
				listShown.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			answered.set(true);
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		slow.start();
		// Concert becomes the only item, with its image pointing at the held server.
		serve(concert.replace("<image_link></image_link>", "<image_link>http://localhost:" + slow.getAddress().getPort() + "/slow.png</image_link>"));
		View row = shownChild(open(), 0, 0);
		// The list is already laid out while the image request is still unanswered, so the
		// thumbnail download does not hold up the list.
		assertFalse(answered.get());
		listShown.countDown();
		downloaded(row);
		// Even after the 404 the row ends with the progress bar gone and the image view shown.
		assertEquals(View.GONE, row.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		slow.stop(0);
	}

	@Test
	public void deleteAsksFirstAndThenRemovesTheNews() throws Exception {
		news screen = open();
		// Child 0 of group 1 is Lift repair; imageView2 is its delete button.
		child(screen, 1, 0).findViewById(R.id.imageView2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(screen).getExpandableListAdapter().getChildrenCount(1));
		// Deleting through the list sets rm to 1 instead of removing the row, yet the list drops
		// the item.
		assertEquals(1, row("Lift repair", "rm").getInt(0));
	}

	@Test
	public void detailShowsItsPartsMarksReadAndOpensImageAndMap() throws Exception {
		news screen = open();
		View row = downloaded(shownChild(screen, 1, 1));
		ExpandableListView list = list(screen);
		// The flat position is passed as the click position and 1 as the id.
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		news_detail detail = Robolectric.buildActivity(news_detail.class, intent).setup().get();
		assertEquals("Extra trains", text(detail.getWindow().getDecorView(), R.id.textView1));
		assertEquals("Every 4 minutes tonight.", text(detail.getWindow().getDecorView(), R.id.textView2));
		assertEquals("Source: Service desk", text(detail.getWindow().getDecorView(), R.id.textView3));
		// The exit field "美麗島出入口2=22.632500,120.301200" shows only the name before '='.
		assertEquals("美麗島出入口2", text(detail.getWindow().getDecorView(), R.id.textView4));
		// Opening the detail marks the item read in the database.
		assertEquals(1, row("Extra trains", "read").getInt(0));

		detail.findViewById(R.id.imageView1).performClick();
		Intent image = shadowOf(detail).getNextStartedActivity();
		NewsImage shown = Robolectric.buildActivity(NewsImage.class, image).setup().get();
		WebView web = StationPagesTest.findWebView(shown);
		String img1 = Base64.encodeToString(row("Extra trains", "img1").getBlob(0), Base64.DEFAULT);
		// The image screen loads the stored img1 bytes as a Base64 PNG data URL.
		assertEquals("<img src='data:image/png;base64," + img1 + "' align='center'/>", shadowOf(web).getLastLoadData().data);
		Intent noImage = new Intent().putExtra("news_id", row("Lift repair", "id").getString(0));
		WebView empty = StationPagesTest.findWebView(Robolectric.buildActivity(NewsImage.class, noImage).setup().get());
		// An item without an image still loads the page, with an empty Base64 part.
		assertEquals("<img src='data:image/png;base64,' align='center'/>", shadowOf(empty).getLastLoadData().data);

		detail.findViewById(R.id.imageView2).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoogleMap.class.getName(), map.getComponent().getClassName());
		// From the same exit field, exit_no is "2" and exit_co the coordinates after '='; cname
		// and coordinate come from the place field "Formosa Boulevard=22.631300,120.302100".
		assertEquals("2", map.getStringExtra("exit_no"));
		assertEquals("22.632500,120.301200", map.getStringExtra("exit_co"));
		assertEquals("Formosa Boulevard", map.getStringExtra("cname"));
		assertEquals("22.631300,120.302100", map.getStringExtra("coordinate"));
	}

	@Test
	public void aPlaceWithoutAnExitOpensTheMapOnThePlace() throws Exception {
		serve(concert.replace("<place_coordinate></place_coordinate>", "<place_coordinate>Central Park=22.624500,120.300500</place_coordinate>"));
		open();
		Intent intent = new Intent().putExtra("news_id", row("Concert", "id").getString(0));
		news_detail detail = Robolectric.buildActivity(news_detail.class, intent).setup().get();
		detail.findViewById(R.id.imageView2).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		// With an empty exit field the intent carries "-" as exit_no, and the map's first marker
		// is the place itself.
		assertEquals("-", map.getStringExtra("exit_no"));
		assertEquals("Central Park", Robolectric.buildActivity(GoogleMap.class, map).setup().get().overlay.getItem(0).getTitle());
	}

	@Test
	public void theRmNewsActivityMarksTheNamedNewsRemoved() throws Exception {
		open();
		String id = row("Concert", "id").getString(0);
		rm_news remove = Robolectric.buildActivity(rm_news.class, new Intent().putExtra("news_content_id", id)).setup().get();
		// rm_news sets rm on the row whose id arrives as news_content_id, then finishes.
		assertEquals(1, row("Concert", "rm").getInt(0));
		assertTrue(remove.isFinishing());
	}

	@Test
	public void offlineShowsTheNewsAlert() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(news.class).setup();
		assertEquals("The news needs an internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
