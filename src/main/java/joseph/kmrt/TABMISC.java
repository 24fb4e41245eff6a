/*
 * Hosts the tabs for the station whose sid comes in the intent: inside map, outside map,
 * first/last run, an optional bus tab and exits. Each tab is an activity launched with the same
 * sid extra. The bus tab is added only when num_businfo reports more than one row; that method
 * opens the database, counts station_bus rows and closes it again. An options menu repeats the
 * app-wide navigation to news, route search, station list, route map and app info.
 */
package joseph.kmrt;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.io.IOException;

public class TABMISC extends TabActivity {

    public String sid;
    
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.lo_tab);
	// get param from intent
	sid = this.getIntent().getStringExtra("sid");
	
	// The title is the app name, five spaces, the sid, then the station-related-info label; a
	// missing extra shows as the text null.
	setTitle(getString(R.string.app_name)+"     "+sid +" "+getString(R.string.station_related_info));
	Resources res = getResources(); // Resource object to get Drawables
	TabHost tabHost = getTabHost();  // The activity TabHost
	TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	Intent intent; // Reusable Intent for each tab

    // Create an Intent to launch an Activity for the tab (to be reused)
    intent = new Intent().setClass(this, StationMap.class);
    // Every tab activity reads the station from this sid extra, so each new Intent needs it.
    intent.putExtra("sid", sid);
     //Initialize a TabSpec for each tab and add it to the TabHost
    
    spec = tabHost.newTabSpec("map").setIndicator(getString(R.string.inside_station_map),
                      res.getDrawable(R.drawable.inside_tab))
                  .setContent(intent);
    tabHost.addTab(spec);
    
    
    intent = new Intent().setClass(this, StationOutSideMap.class);
    intent.putExtra("sid", sid);
     //Initialize a TabSpec for each tab and add it to the TabHost
    
    spec = tabHost.newTabSpec("map").setIndicator(getString(R.string.outside_station_map),
                      res.getDrawable(R.drawable.outside_tab))
                  .setContent(intent);
    tabHost.addTab(spec);
    
    intent = new Intent().setClass(this, SpecialRunActivity.class); 
    intent.putExtra("sid", sid);
   
    spec = tabHost.newTabSpec("special").setIndicator(getString(R.string.first_last_run),
            res.getDrawable(R.drawable.sprun_tab))
        .setContent(intent);
    tabHost.addTab(spec);
    
    // num_businfo queries the database synchronously, so the tab set is fixed at creation; with a
    // count of 0 or 1 the bus tab is left out and exits becomes the fourth tab.
    if(num_businfo()>1){
        intent = new Intent().setClass(this, BusInfo.class); 
        intent.putExtra("sid", sid);
        spec = tabHost.newTabSpec("bus").setIndicator(getString(R.string.bus_info),
          res.getDrawable(R.drawable.bustb_tab))
            .setContent(intent);
        tabHost.addTab(spec);
    }
   
    intent = new Intent().setClass(this, Exits.class); 
    intent.putExtra("sid", sid);
   
    spec = tabHost.newTabSpec("exist").setIndicator(getString(R.string.exit_entrance),
          res.getDrawable(R.drawable.exit_tab))
      .setContent(intent);
    tabHost.addTab(spec);
    
  // Sets each indicator's layout width to 80 pixels, covering four or five tabs depending on the
  // bus tab.
  for (int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
      tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 80; 
  }
    
    // Opens on the inside station map tab.
    tabHost.setCurrentTab(0);
   }
   
   /**
    * Shows a dialog with a single OK button that only dismisses it.
    */
   protected void alert(String title, String msg){

	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(msg);
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {return;} });
	    alertDialog.show();
	   }
   
    /**
     * Returns how many station_bus rows carry this sid, using a local helper and database handle
     * rather than a field, and closes both cursor and database before returning.
     */
    protected int num_businfo()
    {
    DatabaseHelper helper = new DatabaseHelper(this);
		
		try {
			helper.createDataBase();
		} 
		catch (IOException e) { 
				throw new Error("Unable to create database");
		}
		
		SQLiteDatabase db;
		try {
			db = helper.openDataBase();
		} 
		catch(SQLException sqle){
			throw sqle;
		}
		
			String sqlst = "sid=?";
		// COUNT without GROUP BY yields one row, so column 0 holds the count, for example 0 when
		// the station has no bus rows.
		Cursor c = db.query("station_bus", new String[] {"Count(sid)"}
		, sqlst, new String[] {String.valueOf(sid)}, null,  null, null);
    
		int ret=0;

		// Both branches close the cursor and database; the else branch returns 0 directly.
		if (c.getCount()>0)
			{
			    c.moveToFirst(); 
			    ret=c.getInt(0);
		    	c.close();
		    	db.close();
			}
			    else
			    {
			    	c.close();
			    	db.close();
			    	return 0;
			    }
    return ret;
        
    }
	
	/**
	 * Item ids 0 to 4 added here must match the cases in onOptionsItemSelected.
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
	 Intent intent =null;
	 
	 switch(item.getItemId()) {

	 case 0: //news
		 intent = new Intent();
			intent.setClass(TABMISC.this, news.class);
			startActivity(intent);
		 break;
	 case 1: //route search
		 intent = new Intent();
			intent.setClass(TABMISC.this, kmrt_main.class);
			startActivity(intent);
		 break;
	 case 2: //station list
		 intent = new Intent();
			intent.putExtra("caller", "opmenu");
			intent.setClass(TABMISC.this, TabStationList.class);
			startActivity(intent);
		 break;
		 
	 case 3: //route map
		 intent = new Intent();
			intent.setClass(TABMISC.this, kmrt_map.class);
			startActivity(intent);
		 break;
		 
	 case 4: //APP INFO
		 intent = new Intent();
			intent.setClass(TABMISC.this, appinfo.class);
			startActivity(intent);
		 break;
	 }
	
	return true;
	}
}
