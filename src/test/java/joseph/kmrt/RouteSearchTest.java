/*
 * Tests the route search launcher, kmrt_main: default stations, travel time and fare, station
 * choice through the station list, the journey explanation and locating the nearest station. Its
 * static helpers are shared with the other test classes: text and row read rows built by the
 * adapters, click clicks a row as a user would, and openTab builds a tab's activity with its
 * TabActivity as parent. choose() replays the full round trip of picking a station, including the
 * pause and resume around the returned result.
 */
package joseph.kmrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		// The row is built fresh by the adapter rather than read from the list's laid-out
		// children, so any position works.
		return view.getAdapter().getView(position, null, view);
	}

	/** Clicks a list's row as a person would: the row view comes from the list's own adapter. */
	static void click(ListView list, int position) {
		// The position also serves as the row id.
		list.performItemClick(row((Activity) list.getContext(), list.getId(), position), position, position);
	}

	/** Opens tab number tab of a TabActivity as Android would, and returns that tab's activity. */
	static <T extends Activity> T openTab(Activity tabs, int tab, Class<T> type) {
		TabHost host = ((android.app.TabActivity) tabs).getTabHost();
		// Switching tab first makes the host report that tab's spec, whose content intent is used
		// to start the child.
		host.setCurrentTab(tab);
		Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> child = Robolectric.buildActivity(type, content);
		// The parent is set before setup so the child already sees the tab activity as its parent
		// while it is created.
		shadowOf(child.get()).setParent(tabs);
		return child.setup().get();
	}

	/** Taps the start (listView1) or end (listView2) row, picks a station and comes back. */
	static void choose(ActivityController<kmrt_main> main, int list, String caller, int tab, int position) {
		// Row 0 is the station shown in the start or end list; clicking it asks for a new one with
		// startActivityForResult.
		click((ListView) main.get().findViewById(list), 0);
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(caller, started.intent.getStringExtra("caller"));
		TabStationList tabs = Robolectric.buildActivity(TabStationList.class, started.intent).setup().get();
		kmrt_station_list stations = openTab(tabs, tab, kmrt_station_list.class);
		click((ListView) stations.findViewById(R.id.listView1), position);
		// Picking a station finishes the station list at once.
		assertTrue(stations.isFinishing());
		main.pause();
		// The result is read from the TabStationList, the parent the station tab was attached to,
		// and delivered between pause and resume as Android orders it on return.
		shadowOf(main.get()).receiveResult(started.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
		main.resume();
	}

	/** A fix of the provider at latitude, longitude, delivered to the activity's location listeners. */
	static void simulateFix(Activity activity, String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// A current time stamp keeps the fix recent.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling delivers the fix to listeners on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherShowsDefaultStationsTimeAndFare() {
		kmrt_main main = Robolectric.buildActivity(kmrt_main.class).setup().get();
		assertEquals("Siaogang", text(row(main, R.id.listView1, 0), R.id.cname));
		assertEquals("小港", text(row(main, R.id.listView2, 0), R.id.ename));
		assertEquals("Travel time", text(row(main, R.id.listView3, 0), R.id.textView1));
		assertEquals("0 min", text(row(main, R.id.listView3, 0), R.id.textView2));
		assertEquals("Single 0 Card 0 Concession 0 NTD", text(row(main, R.id.listView3, 1), R.id.textView2));
		assertEquals(View.GONE, main.findViewById(R.id.tableRowTransLabel).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tableRowTransListView).getVisibility());
		// The label is a new String with the same text as the travel-time string; the expected "12
		// min" shows the adapter treats equal text as that label, not only the identical object.
		DS_Result equalLabel = new DS_Result(new String(main.getString(R.string.traveling_time)), "12", View.VISIBLE, 1);
		View shown = new ResultAdapter(main, 0, new DS_Result[] { equalLabel }).getView(0, null, (ListView) main.findViewById(R.id.listView3));
		assertEquals("12 min", text(shown, R.id.textView2));
	}

	@Test
	public void choosingBothStationsOnOneLineRedrawsTimeAndFare() {
		ActivityController<kmrt_main> main = Robolectric.buildActivity(kmrt_main.class).setup();
		// Tab 0 holds one line; positions 3 and 7 give Cianjhen Senior High School and Central
		// Park, 9 minutes apart.
		choose(main, R.id.listView1, "src_st", 0, 3);
		choose(main, R.id.listView2, "dst_st", 0, 7);
		assertEquals("Cianjhen Senior High School", text(row(main.get(), R.id.listView1, 0), R.id.cname));
		assertEquals("Central Park", text(row(main.get(), R.id.listView2, 0), R.id.cname));
		assertEquals("9 min", text(row(main.get(), R.id.listView3, 0), R.id.textView2));
		assertEquals("Single 25 Card 22 Concession 11 NTD", text(row(main.get(), R.id.listView3, 1), R.id.textView2));
		assertEquals(View.GONE, main.get().findViewById(R.id.tableRowTransLabel).getVisibility());
	}

	@Test
	public void twoLinesShowTheTransferRowAndTheTimeThroughIt() {
		ActivityController<kmrt_main> main = Robolectric.buildActivity(kmrt_main.class).setup();
		// The start comes from tab 1 and the end from tab 0, so the route needs a change of line.
		choose(main, R.id.listView1, "src_st", 1, 0);
		choose(main, R.id.listView2, "dst_st", 0, 1);
		assertEquals("Sizihwan", text(row(main.get(), R.id.listView1, 0), R.id.cname));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tableRowTransListView).getVisibility());
		assertEquals("Formosa Boulevard", text(row(main.get(), R.id.listView4, 0), R.id.cname));
		// 10 for the change, 7 from O1 to O5R10, 16 from O5R10 to R4
		assertEquals("33 min", text(row(main.get(), R.id.listView3, 0), R.id.textView2));
		assertEquals("Single 35 Card 30 Concession 15 NTD", text(row(main.get(), R.id.listView3, 1), R.id.textView2));
	}

	@Test
	public void journeyExplanationShowsNowPlusTheTravelTime() throws Exception {
		ActivityController<kmrt_main> main = Robolectric.buildActivity(kmrt_main.class).setup();
		// Only the end is chosen; the start keeps its default, which gives 16 minutes.
		choose(main, R.id.listView2, "dst_st", 0, 7);
		ListView result = (ListView) main.get().findViewById(R.id.listView3);
		shadowOf(main.get()).clearNextStartedActivities();
		click(result, 1);
		// The fare row starts nothing; only the time row opens the explanation.
		assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
		click(result, 0);
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("16", started.getStringExtra("time"));
		JourneyExplain explain = Robolectric.buildActivity(JourneyExplain.class, started).setup().get();
		String shown = ((TextView) explain.findViewById(R.id.editText1)).getText().toString();
		// the clock the app reads may lag the test's by a few seconds: allow 30 s, far less than a minute
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// Both values are parsed as times of day, so the gap is taken modulo a day: a shown
		// 00:00:05 against an expected 23:59:55 gives a gap of 86,390 s, and a day minus that is
		// 10 s.
		long day = 86400000L, gap = (format.parse(shown).getTime() - format.parse(format.format(new Date(System.currentTimeMillis() + 16 * 60000L))).getTime()) % day;
		assertTrue(shown, Math.min(Math.abs(gap), day - Math.abs(gap)) <= 30000);
		assertEquals("Estimated arrival time\n", ((TextView) explain.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void locateMakesTheNearestStationTheStart() {
		ActivityController<kmrt_main> main = Robolectric.buildActivity(kmrt_main.class).setup();
		simulateFix(main.get(), LocationManager.GPS_PROVIDER, 22.6682, 120.3022); // beside exit 1 of R14
		main.get().findViewById(R.id.imageView1).performClick();
		// The fix beside R14 makes Kaohsiung Arena the start station.
		assertEquals("Kaohsiung Arena", text(row(main.get(), R.id.listView1, 0), R.id.cname));
		assertEquals("The nearest station is now the start station.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a network fix still arrives after the screen was left and came back
		ActivityController<kmrt_main> again = Robolectric.buildActivity(kmrt_main.class).setup().pause().resume();
		simulateFix(again.get(), LocationManager.NETWORK_PROVIDER, 22.6151, 120.3039); // exit 1 of R8
		again.get().findViewById(R.id.imageView1).performClick();
		assertEquals("Sanduo Shopping District", text(row(again.get(), R.id.listView1, 0), R.id.cname));
	}

	@Test
	public void locateWithoutAFixShowsTheLocateAlert() {
		kmrt_main main = Robolectric.buildActivity(kmrt_main.class).setup().get();
		main.findViewById(R.id.imageView1).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No position yet: turn on GPS or the network location and try again.", shadowOf(alert).getMessage().toString());
		// Without a fix the start station stays at its default.
		assertEquals("Siaogang", text(row(main, R.id.listView1, 0), R.id.cname));
	}
}
