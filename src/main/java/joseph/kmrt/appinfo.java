/*
 * Shows the app information page: a fixed version label and two announcement texts drawn in bold
 * with anti-aliasing. It also offers the same options menu as the other screens for navigation.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class appinfo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_appinfo);
		TextView tv2 = (TextView)findViewById(R.id.textView2);
		TextView tv4 = (TextView)findViewById(R.id.textView4);
		TextView tv5 = (TextView)findViewById(R.id.textView5);
		
		// setPaintFlags replaces all paint flags with anti-aliasing alone, then the bold default
		// typeface is applied.
		tv4.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv4.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		tv5.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv5.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		
		// The version string is hard-coded here rather than read from the package.
		tv2.setText("V2.2.1");
		tv4.setText(getString(R.string.appinfo_annce1));
		tv5.setText(getString(R.string.appinfo_annce2)); 
		
	}
	/**
	 * Item ids must stay in step with the switch in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.the_latest_news)).setIcon(R.drawable.news);
		menu.add(0, 1, 0, getString(R.string.RouteSearch)).setIcon(R.drawable.routequery_icon);
		menu.add(0, 2, 0, getString(R.string.station_info)).setIcon(R.drawable.stationinfo_icon);
		menu.add(0, 3, 0, getString(R.string.route_map)).setIcon(R.drawable.routemap_icon);
		menu.add(0, 4, 0, getString(R.string.appinfo)).setIcon(R.drawable.appinfo_icon);
		
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	 Intent intent = null ;
	 
	 // There is no case for id 4, so picking app info on this page does nothing.
	 switch(item.getItemId()) {

	 case 0: //news
		 intent = new Intent();
			intent.setClass(appinfo.this, news.class);
			startActivity(intent);
		 break;
	 case 1: //route search
		 intent = new Intent();
			intent.setClass(appinfo.this, kmrt_main.class);
			startActivity(intent);
		 break;
	case 2: //station list
		 intent = new Intent();
			intent.putExtra("caller", "opmenu");
			intent.setClass(appinfo.this, TabStationList.class);
			startActivity(intent);
		 break;
	 case 3: //route map
		 intent = new Intent();
			intent.setClass(appinfo.this, kmrt_map.class);
			startActivity(intent);
		 break;
	
	 }
	// Returns true for every id, so unhandled items are still reported as consumed.
	return true;
	}
	
	
}
