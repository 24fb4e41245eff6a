/*
 * Drives the station real-time screens against a local server that reads per-station text files,
 * copied into a temporary folder, at a fixed clock. Each test opens TabHostRealTime for a station
 * and one of its three tabs (trains, buses, parking) through RouteSearchTest.openTab, then pumps
 * the main looper with until() while the tab's own threads fetch and post. Tests change the served
 * data by appending to or overwriting a copied file, and one swaps in a server that holds its
 * answers to show the screens open first.
 */
package joseph.kmrt;

import static joseph.kmrt.RouteSearchTest.openTab;
import static joseph.kmrt.RouteSearchTest.row;
import static joseph.kmrt.RouteSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.RealTimeServer;

@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Path data;
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		data = folder.newFolder("realtime").toPath();
		// Copies let tests append to or overwrite files without changing the stub files every run
		// shares.
		for (File file : new File("stubs/realtime").listFiles())
			Files.copy(file.toPath(), data.resolve(file.getName()));
		// 08:00 in Kaohsiung: every wait below follows from the data files' headways and first minutes
		server = RealTimeServer.start(data, Clock.fixed(Instant.parse("2026-12-18T00:00:00Z"), ZoneId.of("Asia/Taipei")));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static TabHostRealTime station(String sid) {
		return Robolectric.buildActivity(TabHostRealTime.class, new Intent().putExtra("sid", sid)).setup().get();
	}

	/** Runs what the screens' own threads post to the main thread until done holds (ten seconds at most). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 20 ms sleep give the ten-second cap; the condition is checked before
		// each round, so one already true returns at once.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Idling after each sleep runs whatever the background threads posted meanwhile.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens a tab of the station and waits until its list is filled from the server. */
	static <T extends Activity> T loaded(TabHostRealTime station, int tab, Class<T> type) throws InterruptedException {
		T screen = openTab(station, tab, type);
		// The bus tab uses an expandable list; the trains and parking tabs use listView1.
		AdapterView<?> list = screen.findViewById(type == RtBusInfo.class ? R.id.expandableListView1 : R.id.listView1);
		// A null adapter means the fetch has not posted its result yet.
		until(() -> list.getAdapter() != null);
		return screen;
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void trainsTabShowsTheIncomingTrains() throws Exception {
		RtMrtInfo trains = loaded(station("R8"), 0, RtMrtInfo.class);
		// R8 maps to a single station id, 107, and "-" stands in the second slot.
		assertEquals("107,-", trains.sid1 + "," + trains.sid2);
		ListView list = (ListView) trains.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		TextView first = (TextView) row(trains, R.id.listView1, 0).findViewById(R.id.textView2);
		// The first row gives the next train's wait and, below it, the wait for the one after.
		assertEquals("The train to 小港 arrives in 2 min", first.getText().toString());
		assertEquals("The next one arrives in 8 min", text(row(trains, R.id.listView1, 0), R.id.textView1));
		TextView now = (TextView) row(trains, R.id.listView1, 1).findViewById(R.id.textView2);
		assertEquals("The train to 南岡山 is arriving", now.getText().toString());
		// A train already arriving is drawn in red.
		assertEquals(Color.RED, now.getCurrentTextColor());
		assertEquals("The train to direct train", text(row(trains, R.id.listView1, 2), R.id.textView2));
		// A direct train has no following-train line, so that text view is hidden.
		assertEquals(View.GONE, row(trains, R.id.listView1, 2).findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void formosaBoulevardJoinsBothCompanyStations() throws Exception {
		TabHostRealTime formosa = station("O5R10");
		RtMrtInfo trains = loaded(formosa, 0, RtMrtInfo.class);
		// Formosa Boulevard's combined id carries both stations, 204 and 109, and their train rows
		// are merged in the order checked below.
		assertEquals("204,109", trains.sid1 + "," + trains.sid2);
		String[] order = { "西子灣", "大寮", "小港", "南岡山" };
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], ((DS_RealTime_MRT) ((ListView) trains.findViewById(R.id.listView1)).getAdapter().getItem(i)).descr);
		RtBusInfo buses = loaded(formosa, 1, RtBusInfo.class);
		ExpandableListAdapter groups = ((ExpandableListView) buses.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
		assertEquals(2, groups.getGroupCount());
		assertEquals(1, groups.getChildrenCount(0));
		// Groups are keyed by exit name; exit "11" holds a single bus.
		assertEquals("11", groups.getGroup(0));
		RtParkingInfo lots = loaded(formosa, 2, RtParkingInfo.class);
		// Each lot shows its name with free over total spaces in brackets.
		assertEquals("中山停車場 [12/90]", text(row(lots, R.id.listView1, 0), R.id.textView1));
		assertEquals("美麗島停車場 [80/250]", text(row(lots, R.id.listView1, 1), R.id.textView1));
	}

	@Test
	public void busesAreGroupedByExitWithoutRepeatsAndRedUnderTenMinutes() throws Exception {
		RtBusInfo buses = loaded(station("R8"), 1, RtBusInfo.class);
		ExpandableListView list = (ExpandableListView) buses.findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Exit 1", text(adapter.getGroupView(0, true, null, list), R.id.textView1));
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(1));
		List<String> shown = new ArrayList<String>();
		for (int child = 0; child < 2; child++) {
			View row = adapter.getChildView(1, child, false, null, list);
			TextView bus = (TextView) row.findViewById(R.id.textView2);
			shown.add(text(row, R.id.textView1) + "|" + bus.getText() + "|" + (bus.getCurrentTextColor() == Color.RED));
		}
		assertEquals("[Terminus 中山大學|Bus 紅21 arrives in 5  min|true, Terminus 光華路|Bus 紅22 arrives in 12  min|false]", shown.toString());
	}

	@Test
	public void aParkingLotsMapIconOpensTheMap() throws Exception {
		// Appends a third lot to R8's file, station 107, with an empty free-spaces field.
		Files.write(data.resolve("107.txt"), "parking|中正停車場|平面|80||30元/時|22.6|120.3\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		RtParkingInfo lots = loaded(station("R8"), 2, RtParkingInfo.class);
		View free = row(lots, R.id.listView1, 0);
		assertEquals("[平面] [30元/時]", text(free, R.id.textView2));
		assertEquals(Color.parseColor("#FF0000CC"), ((TextView) free.findViewById(R.id.textView1)).getCurrentTextColor());
		// An empty free count shows as nothing before the slash.
		assertEquals("中正停車場 [/80]", text(row(lots, R.id.listView1, 2), R.id.textView1));
		free.findViewById(R.id.imageView1).performClick();
		Intent map = shadowOf(lots).getNextStartedActivity();
		// Lots have no exit, so the map intent carries "-" along with the lot's own name and
		// coordinates.
		assertEquals("-", map.getStringExtra("exit_no"));
		assertEquals("三多停車場", map.getStringExtra("cname"));
		assertEquals("22.614500,120.305500", map.getStringExtra("coordinate"));
		GoogleMap shown = Robolectric.buildActivity(GoogleMap.class, map).setup().get();
		assertEquals("三多停車場", shown.overlay.getItem(0).getTitle());
	}

	@Test
	public void refreshFetchesAgainAndAServerErrorShowsTheAlert() throws Exception {
		RtMrtInfo trains = loaded(station("R8"), 0, RtMrtInfo.class);
		ListView list = (ListView) trains.findViewById(R.id.listView1);
		// Adds a fourth train line, so only a refetch can produce four rows.
		Files.write(data.resolve("107.txt"), "mrt|美麗島|5|0\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		trains.findViewById(R.id.imageView1).performClick();
		until(() -> list.getAdapter().getCount() == 4);
		// Repeats the condition because until gives up silently after ten seconds.
		assertEquals(4, list.getAdapter().getCount());
		// Overwrites the file with a non-numeric wait field, which the screen reports with the
		// same alert as an unreachable server.
		Files.write(data.resolve("107.txt"), "mrt|美麗島|often|0\n".getBytes(StandardCharsets.UTF_8));
		trains.findViewById(R.id.imageView1).performClick();
		until(() -> alert().startsWith("The server"));
		assertEquals("The server could not be reached. Check the internet connection.", alert());
		// A failed refresh leaves the rows of the last successful fetch in place.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void screensOpenBeforeTheServerAnswers() throws Exception {
		server.stop(0);
		CountDownLatch opened = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// Replaces the stub with a server bound on port 80 to the real-time host name the screens
		// request, so their calls reach it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("easygo.krtco.com.tw"), 80), 0);
		server.createContext("/", exchange -> {
			try {
				// Only requests arriving before the first answer wait for the latch, at most 20
				// seconds; later ones are answered at once.
				if (!answered.get())
					opened.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			answered.set(true);
			byte[] body = "{\"MRT\":[],\"BUS\":[],\"PARKING\":[]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A cached pool lets every held request wait on its own thread, so all of them are
		// answered once the latch opens.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		TabHostRealTime station = station("R8");
		List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
		lists.add(openTab(station, 0, RtMrtInfo.class).findViewById(R.id.listView1));
		lists.add(openTab(station, 1, RtBusInfo.class).findViewById(R.id.expandableListView1));
		lists.add(openTab(station, 2, RtParkingInfo.class).findViewById(R.id.listView1));
		RealTimeInfo info = Robolectric.buildActivity(RealTimeInfo.class).setup().get();
		// Four screens have been built while no request has been answered, so none of them waits
		// for the network to finish opening.
		assertFalse(answered.get());
		opened.countDown();
		// RealTimeInfo has drawn once its content view has a child.
		until(() -> lists.stream().allMatch(list -> list.getAdapter() != null) && info.findViewById(android.R.id.content) != null
				&& ((ViewGroup) info.findViewById(android.R.id.content)).getChildCount() > 0);
		// The empty MRT array yields an empty train list rather than no adapter.
		assertEquals(0, lists.get(0).getAdapter().getCount());
	}

	@Test
	public void realTimeInfoDrawsTheTrainsOfFormosaBoulevard() throws Exception {
		RealTimeInfo info = Robolectric.buildActivity(RealTimeInfo.class).setup().get();
		until(() -> ((ViewGroup) info.findViewById(android.R.id.content)).getChildCount() > 0);
		List<String> texts = new ArrayList<String>();
		collect(info.findViewById(android.R.id.content), texts);
		// Texts arrive in view order: a header, then for each direction its arrival and the
		// following train.
		assertEquals("[COMMING TRAIN, 往 小港 方向, \t1 分鐘內進站, \t次班車於7 分鐘後進站, 往 南岡山 方向, \t4 分鐘內進站, \t次班車於10 分鐘後進站]",
				texts.toString());
	}

	static void collect(View view, List<String> texts) {
		// A pre-order walk: a view's own text comes before those of its children.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
