/*
 * Hosts two tabs, red line and orange line, each running kmrt_station_list. It also offers the
 * shared options menu for moving to other screens.
 */
package joseph.kmrt;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

public class TabStationList extends TabActivity {
	
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.lo_tab);

    
	Resources res = getResources(); // Resource object to get Drawables
	TabHost tabHost = getTabHost();  // The activity TabHost
	TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	Intent intent; // Reusable Intent for each tab
	
    // Create an Intent to launch an Activity for the tab (to be reused)
    intent = new Intent().setClass(this, kmrt_station_list.class);
    // Initialize a TabSpec for each tab and add it to the TabHost
    
    spec = tabHost.newTabSpec("red").setIndicator("RED LINE",
                      res.getDrawable(R.drawable.redline_mark))
                  .setContent(intent);
    tabHost.addTab(spec);
    
    // This Intent carries no extra, so it is built exactly like the red tab's; only the tag, label
    // and icon tell the two tabs apart.
    intent = new Intent().setClass(this, kmrt_station_list.class);   
    spec = tabHost.newTabSpec("orange").setIndicator("ORANGE LINE",
          res.getDrawable(R.drawable.orangeline_mark))
      .setContent(intent);
    tabHost.addTab(spec);
    
  // Each of the two indicators is set to 100 pixels wide.
  for (int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 100; 
  }

    // Starts on the red line tab.
    tabHost.setCurrentTab(0);

   }
	/**
	 * All five items are added, including station info with id 2.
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
	 Intent intent = null;
	 
	 // There is no case for id 2, so choosing station info here starts nothing and the screen
	 // stays as it is.
	 switch(item.getItemId()) {

	 case 0: //news
		 intent = new Intent();
			intent.setClass(TabStationList.this, news.class);
			startActivity(intent);
		 break;
	 case 1: //route search
		 intent = new Intent();
			intent.setClass(TabStationList.this, kmrt_main.class);
			startActivity(intent);
		 break;

		 
	 case 3: //route map
		 intent = new Intent();
			intent.setClass(TabStationList.this, kmrt_map.class);
			startActivity(intent);
		 break;
		 
	 case 4: //APP INFO
		 intent = new Intent();
			intent.setClass(TabStationList.this, appinfo.class);
			startActivity(intent);
		 break;
	 }

	// Returns true for every id, handled or not, so the selection is treated as consumed.
	return true;
	}
}
