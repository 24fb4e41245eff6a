/*
 * Shows a journey explanation screen: six black, anti-aliased labels filled from string resources
 * and a read-only field holding the estimated arrival clock time. The arrival time is the current
 * system time plus a minute count passed as a string in the launching intent's "time" extra. The
 * options menu offers five entries, and selecting one starts another screen chosen by the item id
 * given when the menu was built.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class JourneyExplain extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Use the layout "lo_journey_explain.xml" for this screen
		setContentView(R.layout.lo_journey_explain);
		String[] ss = {"\u73fe\u5728\u6642\u9593",
					   "\u9810\u4f30\u62b5\u9054\u6642\u9593",
					   "\u8eca\u7a0b\u8a08\u7b97\uff1a\u7d2f\u52a0\u8def\u7dda\u4e2d\u5404\u7ad9\u53f0\u9593\n\u884c\u99db\u6642\u9593\u3002\u82e5\u4e2d\u9014\u9700\u8f49\u4e58\uff0c\u518d\u591a\n\u7d2f\u52a010\u5206\u9418\u6642\u9593\u3002\n",
					   "\u9ad8\u96c4\u6377\u904b\u71df\u904b\u6642\u9593\u70ba\u65e9\u4e0a6\uff1a00\n\u81f3\u665a\u4e0a23\uff1a00\u3002\n",
					   "\u5c16\u5cf0\u6bcf6\u9418\u4e00\u73ed\uff0c \u96e2\u5cf0\u6bcf10\u5206\u9418\n\u4e00\u73ed\u3002\n",
					   "\u5c16\u5cf0\u6642\u6bb5\u70ba\u9031\u4e00\u81f3\u9031\u4e94AM6\uff1a30\n\uff5e8\uff1a30 PM4\uff1a30\uff5e6\uff1a30\u5176\u9918\n\u6642\u6bb5\u5305\u542b\u4f8b\u5047\u65e5\u5168\u8996\u70ba\u96e2\u5cf0\u6642\u6bb5\u3002\n"};
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		EditText et1;
		// These lookups must come after setContentView, because findViewById searches the layout
		// installed there.
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		et1 = (EditText) findViewById(R.id.editText1);
		
		// setPaintFlags replaces the view's whole flag set with only anti-aliasing, rather than
		// adding it to the flags already present.
		tv1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv1.setTextColor(Color.BLACK);
		tv2.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv2.setTextColor(Color.BLACK);
		tv3.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv3.setTextColor(Color.BLACK);
		tv4.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv4.setTextColor(Color.BLACK);
		tv5.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv5.setTextColor(Color.BLACK);
		tv6.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv6.setTextColor(Color.BLACK);
		
		// Each label gets a trailing newline, which leaves an empty line below its text.
		tv1.setText(getString(R.string.timenow) + '\n');
		tv2.setText(getString(R.string.arrivaltime) + '\n');
		tv3.setText(getString(R.string.journey_exp1) + '\n');
		tv4.setText(getString(R.string.journey_exp2) + '\n');
		tv5.setText(getString(R.string.journey_exp3) + '\n');
		tv6.setText(getString(R.string.journey_exp4) + '\n');
		
		String tmp;
		Intent i = getIntent();
		// The extra must be a decimal integer string; if it is missing, the null reaches
		// Integer.parseInt, which throws NumberFormatException and aborts onCreate.
		tmp = i.getStringExtra("time");
		// Converts minutes to milliseconds, e.g. "25" gives 25*60*1000 = 1,500,000 ms; the
		// arithmetic is int, so values above about 35,791 minutes overflow.
		int period = Integer.parseInt(tmp)*60*1000;
		// HH is a 24-hour clock with no date part, so an arrival past midnight wraps, e.g.
		// 23:50:00 plus 25 minutes shows 00:15:00.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// java.sql.Date extends java.util.Date, so the formatter accepts it; only its millisecond
		// value is used here.
		String currentTimeString = formatter.format(new Date(System.currentTimeMillis() + period));
		et1.setText(currentTimeString);
		// Disabling the field keeps the user from editing the computed time, and the black text
		// color is set explicitly afterwards.
		et1.setEnabled(false);
		et1.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		et1.setTextColor(Color.BLACK);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share group 0 and order 0, so they appear in the order they are added; ids 0
		// to 4 are the values onOptionsItemSelected switches on.
		int groupId = 0;
		int order = 0;
		menu.add(groupId, 0, order, getString(R.string.the_latest_news)).setIcon(R.drawable.news);
		menu.add(groupId, 1, order, getString(R.string.RouteSearch)).setIcon(R.drawable.routequery_icon);
		menu.add(groupId, 2, order, getString(R.string.station_info)).setIcon(R.drawable.stationinfo_icon);
		menu.add(groupId, 3, order, getString(R.string.route_map)).setIcon(R.drawable.routemap_icon);
		menu.add(groupId, 4, order, getString(R.string.appinfo)).setIcon(R.drawable.appinfo_icon);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i; 
		// These cases must stay in step with the ids passed to menu.add in onCreateOptionsMenu.
		switch (item.getItemId()) {
			case 0: // news menu item
				i = new Intent();
				i.setClass(JourneyExplain.this, news.class);
				startActivity(i);
				break;
			case 1: // route search
				i = new Intent();
				i.setClass(JourneyExplain.this, kmrt_main.class);
				startActivity(i);
				break;
			case 2: // station info
				i = new Intent();
				// Only the station info entry passes the "caller" extra, with the value "opmenu",
				// to mark the options menu as the launcher.
				i.putExtra("caller", "opmenu");
				i.setClass(JourneyExplain.this, TabStationList.class);
				startActivity(i);
				break;
			case 3: // route map
				i = new Intent();
				i.setClass(JourneyExplain.this, kmrt_map.class);
				startActivity(i);
				break;
			case 4: // appinfo
				i = new Intent();
				i.setClass(JourneyExplain.this, appinfo.class);
				startActivity(i);
				break;
			default:
				break;
		}
		// Returns true even for unmatched ids, so every selection is reported as handled.
		return true;
	}
}
