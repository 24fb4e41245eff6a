/*
 * Checks three kinds of screen behaviour under Robolectric: the route map's WebView and zoom, the
 * fixed texts of the app info screen, and the options menu shared by seven screens. The
 * class-level Config installs a custom WebView shadow, so setInitialScale calls are recorded and
 * initialScale() can read them back.
 */
package joseph.kmrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenusAndPagesTest.ScaleWebView.class)
public class MenusAndPagesTest {
	/** Keeps the initial scale a screen gives its WebView, which Robolectric's shadow drops. */
	@Implements(WebView.class)
	public static class ScaleWebView extends ShadowWebView {
		int initialScale;

		@Implementation
		protected void setInitialScale(int scale) {
			initialScale = scale;
		}
	}

	/**
	 * The cast works only because the class-level Config installs ScaleWebView as the shadow of
	 * every WebView.
	 */
	static int initialScale(WebView view) {
		return ((ScaleWebView) Shadow.extract(view)).initialScale;
	}

	@Test
	public void routeMapShowsTheAssetAtTheScreensWidth() {
		kmrt_map map = Robolectric.buildActivity(kmrt_map.class).setup().get();
		WebView view = (WebView) map.findViewById(R.id.webview1);
		assertEquals("file:///android_asset/routemap.png", shadowOf(view).getLastLoadedUrl());
		int width = map.getResources().getDisplayMetrics().widthPixels;
		// The expected scale is a percentage of the screen width over 960, with integer division:
		// a 480-pixel-wide display expects 480 * 100 / 960 = 50.
		assertEquals(width * 100 / 960, initialScale(view));
	}

	@Test
	public void appInfoShowsTheVersionAndTheAnnouncements() {
		appinfo info = Robolectric.buildActivity(appinfo.class).setup().get();
		assertEquals("V2.2.1", ((TextView) info.findViewById(R.id.textView2)).getText().toString());
		assertEquals(info.getString(R.string.appinfo_annce1), ((TextView) info.findViewById(R.id.textView4)).getText().toString());
		assertEquals(info.getString(R.string.appinfo_annce2), ((TextView) info.findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void eachMenuItemStartsTheScreenItNames() {
		// The index in this array is the menu item id clicked below, so item 2 must start
		// TabStationList.
		Class<?>[] targets = { news.class, kmrt_main.class, TabStationList.class, kmrt_map.class, appinfo.class };
		// Each entry holds the screen type, the intent it needs to start, and the id of the menu
		// item that names that screen itself and so must start nothing; -1 means every item starts
		// another screen.
		Object[][] screens = {
				{ kmrt_main.class, new Intent(), 1 },
				{ TabStationList.class, new Intent().putExtra("caller", "src_st"), 2 },
				{ TABMISC.class, new Intent().putExtra("sid", "R8"), -1 },
				{ TabHostRealTime.class, new Intent().putExtra("sid", "R8"), -1 },
				{ kmrt_map.class, new Intent(), 3 },
				{ appinfo.class, new Intent(), 4 },
				{ JourneyExplain.class, new Intent().putExtra("time", "5"), -1 } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			Activity activity = Robolectric.buildActivity(type, (Intent) screen[1]).setup().get();
			for (int id = 0; id < targets.length; id++) {
				shadowOf(activity).clickMenuItem(id);
				Intent started = shadowOf(activity).getNextStartedActivity();
				String where = type.getSimpleName() + " item " + id;
				if (id == (Integer) screen[2]) {
					assertNull(where, started);
					continue;
				}
				assertEquals(where, targets[id].getName(), started.getComponent().getClassName());
				// Only the station-list item carries caller "opmenu"; every other started intent
				// must have no caller extra.
				assertEquals(where, id == 2 ? "opmenu" : null, started.getStringExtra("caller"));
			}
		}
	}
}
