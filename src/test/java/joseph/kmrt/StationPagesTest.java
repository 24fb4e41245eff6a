/*
 * Tests the per-station screens under Robolectric. Most tests build an activity from an intent
 * carrying only a "sid" station id. Others build it from an intent captured from a previous
 * screen's getNextStartedActivity, since Robolectric never launches started activities itself. The
 * tests then check adapters, loaded WebView URLs, toasts and the intents that clicks start. The
 * row, text, openTab, click and simulateFix helpers are shared with RouteSearchTest.
 */
package joseph.kmrt;

import static joseph.kmrt.RouteSearchTest.openTab;
import static joseph.kmrt.RouteSearchTest.row;
import static joseph.kmrt.RouteSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationPagesTest {
	/**
	 * Station ids here look like "R8", "R4A" or "O5R10"; no other extra is set.
	 */
	static Intent sid(String sid) {
		return new Intent().putExtra("sid", sid);
	}

	/** Station info from route search's options menu, then the next icon of a red-line row. */
	static TABMISC stationPage(int redRow) {
		kmrt_main main = Robolectric.buildActivity(kmrt_main.class).setup().get();
		// Menu item id 2 of the route search screen starts the station list, whose intent is
		// replayed by hand into TabStationList.
		shadowOf(main).clickMenuItem(2);
		Intent list = shadowOf(main).getNextStartedActivity();
		TabStationList tabs = Robolectric.buildActivity(TabStationList.class, list).setup().get();
		kmrt_station_list stations = openTab(tabs, 0, kmrt_station_list.class);
		// redRow indexes rows of tab 0's list. The next icon must be visible before it is clicked;
		// the assertion fails early if the row offers none.
		View next = row(stations, R.id.listView1, redRow).findViewById(R.id.icon_next);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		Intent page = shadowOf(stations).getNextStartedActivity();
		return Robolectric.buildActivity(TABMISC.class, page).setup().get();
	}

	/**
	 * The tab is switched first because the shadow reports the current spec. Short class names are
	 * relative to the package, hence the leading dot, as in ".Exits".
	 */
	static String tabClass(TABMISC page, int tab) {
		TabHost host = page.getTabHost();
		host.setCurrentTab(tab);
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getShortClassName();
	}

	@Test
	public void stationPageHasTheBusTabOnlyWhereMoreThanOneBusStops() {
		// Row 6 opens R8, whose page has five tabs with "bus" fourth. Row 1's page has no "bus"
		// tag, so Exits moves up to index 3.
		TABMISC sanduo = stationPage(6);
		assertEquals("R8", sanduo.sid);
		assertTrue(shadowOf(sanduo.getTabHost()).getSpecByTag("bus") != null);
		String[] tabs = { ".StationMap", ".StationOutSideMap", ".SpecialRunActivity", ".BusInfo", ".Exits" };
		for (int i = 0; i < tabs.length; i++)
			assertEquals(tabs[i], tabClass(sanduo, i));
		TABMISC airport = stationPage(1);
		assertEquals(null, shadowOf(airport.getTabHost()).getSpecByTag("bus"));
		assertEquals(".Exits", tabClass(airport, 3));
	}

	@Test
	public void mapTabsLoadTheStationsMapsOrToastWhenMissing() {
		StationMap in = Robolectric.buildActivity(StationMap.class, sid("R4A")).setup().get();
		// The id is lower-cased into the asset path: R4A gives in/r4a_in.png, and O5R10 gives
		// out/o5r10_out.png.
		assertEquals("file:///android_asset/in/r4a_in.png", shadowOf(findWebView(in)).getLastLoadedUrl());
		StationOutSideMap out = Robolectric.buildActivity(StationOutSideMap.class, sid("O5R10")).setup().get();
		assertEquals("file:///android_asset/out/o5r10_out.png", shadowOf((WebView) out.findViewById(R.id.webview1)).getLastLoadedUrl());
		// Checking for no toast first proves the two valid ids raised none, so the message that
		// follows comes from X1, which has no asset.
		assertEquals(null, ShadowToast.getLatestToast());
		Robolectric.buildActivity(StationMap.class, sid("X1")).setup();
		assertEquals("The file doesn't exist!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * StationMap's WebView is taken as the first child of the content root rather than by id; a
	 * different layout would make this cast fail.
	 */
	static WebView findWebView(Activity activity) {
		return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void firstAndLastTrainsAreGroupedByRunAndDirection() {
		SpecialRunActivity runs = Robolectric.buildActivity(SpecialRunActivity.class, sid("R8")).setup().get();
		ExpandableListView list = (ExpandableListView) runs.findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Groups are the three run kinds. Children are addressed by group then child: (0,0) is
		// R8's northbound first train at 06:12, and (1,1) is the last train heading to Siaogang.
		assertEquals(3, adapter.getGroupCount());
		String[] groups = { "First train", "Last train", "Late-night train" };
		for (int i = 0; i < groups.length; i++)
			assertEquals(groups[i], text(adapter.getGroupView(i, false, null, list), R.id.textView1));
		View north = adapter.getChildView(0, 0, false, null, list);
		assertEquals("Northbound", text(north, R.id.textView1));
		assertEquals("to Ciaotou Station", text(north, R.id.textView2));
		assertEquals("06:12", text(north, R.id.textView3));
		assertEquals("to Siaogang", text(adapter.getChildView(1, 1, false, null, list), R.id.textView2));
		SpecialRunActivity formosa = Robolectric.buildActivity(SpecialRunActivity.class, sid("O5R10")).setup().get();
		ExpandableListView transfer = (ExpandableListView) formosa.findViewById(R.id.expandableListView1);
		// At the O5R10 transfer station the third group is renamed "Last transfer train" and has
		// at least four children, the fourth westbound.
		View lastGroup = transfer.getExpandableListAdapter().getGroupView(2, false, null, transfer);
		assertEquals("Last transfer train", text(lastGroup, R.id.textView1));
		View west = transfer.getExpandableListAdapter().getChildView(2, 3, false, null, transfer);
		assertEquals("Westbound", text(west, R.id.textView1));
		assertEquals("to Sizihwan", text(west, R.id.textView2));
	}

	@Test
	public void busRowsShowTheirMarksAndOpenTheRoutesMap() {
		BusInfo buses = Robolectric.buildActivity(BusInfo.class, sid("R8")).setup().get();
		ListView list = (ListView) buses.findViewById(R.id.listView1);
		// Row 1's route name keeps its suffix as listed. Clicking row 0 starts BUSMap with target
		// "r21:<route name>": the part before the colon picks the asset r21.jpg, and the part
		// after it follows "KMRT GUIDE" in the title.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("紅21", text(row(buses, R.id.listView1, 0), R.id.textView2));
		assertEquals("紅22_繞駛", text(row(buses, R.id.listView1, 1), R.id.textView2));
		RouteSearchTest.click(list, 0);
		Intent map = shadowOf(buses).getNextStartedActivity();
		assertEquals("r21:三多商圈 - 中山大學", map.getStringExtra("target"));
		BUSMap busMap = Robolectric.buildActivity(BUSMap.class, map).setup().get();
		assertEquals("KMRT GUIDE     三多商圈 - 中山大學", busMap.getTitle().toString());
		assertEquals("file:///android_asset/r21.jpg", shadowOf((WebView) busMap.findViewById(R.id.webview1)).getLastLoadedUrl());
		// r99 has no asset, so BUSMap shows a toast instead of loading.
		Robolectric.buildActivity(BUSMap.class, new Intent().putExtra("target", "r99:三多商圈 - 中山大學")).setup();
		assertEquals("fail to open file", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitsAndRunsWithoutRowsShowEmptyLists() throws Exception {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// createDataBase must run before openDataBase. The deletions go to the database the
		// activities then query.
		helper.createDataBase();
		SQLiteDatabase db = helper.openDataBase();
		// The subquery maps R8's exit 2 to its station_exits id, so only that exit's places go
		// while the exit itself stays.
		db.delete("exit_info", "exit_id in (select id from station_exits where sid=? and exit_no=?)", new String[] { "R8", "2" });
		db.delete("station_exits", "sid=?", new String[] { "R4" });
		db.delete("special_runs", "sid=?", new String[] { "R4" });
		Exits sanduo = Robolectric.buildActivity(Exits.class, sid("R8")).setup().get();
		ExpandableListAdapter exits = ((ExpandableListView) sanduo.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
		// R8 still shows two exits, but the second now has no children; R4, with its exits and
		// runs deleted, shows no groups at all.
		assertEquals(2, exits.getChildrenCount(0));
		assertEquals(0, exits.getChildrenCount(1));
		Exits airport = Robolectric.buildActivity(Exits.class, sid("R4")).setup().get();
		assertEquals(0, ((ExpandableListView) airport.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
		SpecialRunActivity runs = Robolectric.buildActivity(SpecialRunActivity.class, sid("R4")).setup().get();
		assertEquals(0, ((ExpandableListView) runs.findViewById(R.id.expandableListView1)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void anExitsPlaceOpensTheMapWhichDrawsItsLabels() {
		Exits exits = Robolectric.buildActivity(Exits.class, sid("R8")).setup().get();
		ExpandableListView list = (ExpandableListView) exits.findViewById(R.id.expandableListView1);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertEquals("Exit 1", text(adapter.getGroupView(0, false, null, list), R.id.textView1));
		View police = adapter.getChildView(0, 0, false, null, list);
		assertEquals("Sanduo Shopping District Police Station", text(police, R.id.textView1));
		View postOffice = adapter.getChildView(0, 1, false, null, list);
		// The post office's map icon is invisible, so only the police station's row can start the
		// map.
		assertEquals(View.INVISIBLE, postOffice.findViewById(R.id.imageView1).getVisibility());
		police.findViewById(R.id.imageView1).performClick();
		Intent intent = shadowOf(exits).getNextStartedActivity();
		// The map intent carries the exit number, the exit and place coordinates as "lat,lon"
		// strings, and the place's Chinese name.
		assertEquals("1", intent.getStringExtra("exit_no"));
		assertEquals("22.615100,120.303900", intent.getStringExtra("exit_co"));
		assertEquals("三多商圈派出所", intent.getStringExtra("ename"));
		assertEquals("22.619100,120.305400", intent.getStringExtra("coordinate"));

		// GPS is enabled before GoogleMap is built; the later simulated fix uses this same
		// provider.
		shadowOf((LocationManager) exits.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GoogleMap map = Robolectric.buildActivity(GoogleMap.class, intent).setup().get();
		// Overlay item 0 is the exit, with snippet "<label>:<marker name>", and item 1 is the
		// place.
		assertEquals("Exit 1:mark2_red", map.overlay.getItem(0).getSnippet());
		assertEquals("Sanduo Shopping District Police Station", map.overlay.getItem(1).getTitle());
		// toPixels scales by the view's width and height, so posted layout work must run before
		// projecting.
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = map.mapView;
		Point exit = view.getProjection().toPixels(map.point_e, null), place = view.getProjection().toPixels(map.point_p, null);
		// The exit and place latitudes differ by 4000 millionths of a degree. For example, if the
		// map were centred between them with a span of 8000, the exit would sit at 3h/4 and the
		// place at h/4. That gap of h/2 passes the h/4 check.
		assertTrue(Math.abs(exit.y - place.y) > view.getHeight() / 4 && place.y > 0 && place.y < view.getHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The shadow canvas records each drawText call, so both languages' labels can be checked;
		// the assertion message prints everything drawn.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.add(drawn.getDrawnTextEvent(i).text);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("出口 1", "Exit 1", "Sanduo Shopping District Police Station", "三多商圈派出所")));

		// The fix is appended as the last overlay item. 22.6160 degrees is 22616000 millionths.
		RouteSearchTest.simulateFix(map, LocationManager.GPS_PROVIDER, 22.6160, 120.3050);
		OverlayItem me = map.overlay.getItem(map.overlay.size() - 1);
		assertEquals("My Location:mark2_green", me.getSnippet());
		assertEquals(22616000, me.getPoint().getLatitudeE6());
	}

	@Test
	public void stationRelatedInfoListsThreeFixedRowsThenTheBuses() {
		StationRelatInfo info = Robolectric.buildActivity(StationRelatInfo.class, sid("R11")).setup().get();
		ListView list = (ListView) info.findViewById(R.id.listView1);
		// For R11 the list holds three fixed rows followed by three bus rows: row 3 shows the
		// route 紅27, and row 5's textView1 shows the terminals.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Inside map", text(row(info, R.id.listView1, 0), R.id.i1_tv1_tv));
		assertEquals("First and last trains", text(row(info, R.id.listView1, 2), R.id.i1_tv1_tv));
		assertEquals("紅27", text(row(info, R.id.listView1, 3), R.id.textView2));
		assertEquals("高雄車站 - 明誠路", text(row(info, R.id.listView1, 5), R.id.textView1));
		// The activity reports its row count in a toast, which must match the adapter's six.
		assertEquals("info count=6", ShadowToast.getTextOfLatestToast());
	}
}
