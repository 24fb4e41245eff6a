/*
 * Hosts the real-time tabs for a station: incoming trains, incoming buses and parking. Each tab is
 * an activity given the station ids sid1 and sid2. The incoming sid is translated first: one
 * special value maps to a fixed pair, and any other is looked up in the krtco_sid column of
 * station_info, with sid2 set to a dash. The database opened by initialHelper stays open until
 * onDestroy, and an alert warns when no network is available.
 */
package joseph.kmrt;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import java.io.IOException;

public class TabHostRealTime extends TabActivity {
    public String sid1;
    public String sid2;
    SQLiteDatabase db;
    private DatabaseHelper helper;
    
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.lo_tab);
	// get param from intent
	String tmp = this.getIntent().getStringExtra("sid");
	
    // set krtc station id with convert
	initialHelper();
	// initialHelper has to come first because convSid reads the db field it opens. The O5R10 id
	// gets two fixed ids, so the tabs receive both; every other id gets one converted id and a
	// dash in sid2.
	if(tmp.contentEquals("O5R10")){
		sid1 = "204";
		sid2 = "109";
	}
	else{
		sid1 = convSid(tmp);
		sid2="-";  
	}
    
	Resources res = getResources(); // Resource object to get Drawables
	TabHost tabHost = getTabHost();  // The activity TabHost
	TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	Intent intent; // Reusable Intent for each tab
	
    // Create an Intent to launch an Activity for the tab (to be reused)
    intent = new Intent().setClass(this, RtMrtInfo.class);
    // All three tab activities receive the same sid1/sid2 pair.
    intent.putExtra("sid1", sid1);
    intent.putExtra("sid2", sid2);
    // Initialize a TabSpec for each tab and add it to the TabHost
    
    spec = tabHost.newTabSpec("Incoming Train").setIndicator(getString(R.string.incoming_train),
                      res.getDrawable(R.drawable.mrt_tab))
                  .setContent(intent);
    tabHost.addTab(spec);
    
    intent = new Intent().setClass(this, RtBusInfo.class); 
    intent.putExtra("sid1", sid1);
    intent.putExtra("sid2", sid2);
   
    spec = tabHost.newTabSpec("Incoming BUS").setIndicator(getString(R.string.incoming_bus),
          res.getDrawable(R.drawable.bus_tab))
      .setContent(intent);
    tabHost.addTab(spec);
    
    intent = new Intent().setClass(this, RtParkingInfo.class); 
    intent.putExtra("sid1", sid1);
    intent.putExtra("sid2", sid2);
   
    spec = tabHost.newTabSpec("Parking Lot").setIndicator(getString(R.string.parking_lot),
          res.getDrawable(R.drawable.parking_tab))
      .setContent(intent);
    tabHost.addTab(spec);
    
    // Sets each of the three indicators to an 80-pixel layout width.
    for (int i=0; i < tabHost.getTabWidget().getChildCount(); i++) {
         tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 80; 
    }

    tabHost.setCurrentTab(0);
    // The tabs are built whether or not the network is up; only the alert depends on it.
    if(!isOnline()){
    	alert(getString(R.string.internet_failed_alert_title), 
		getString(R.string.internet_failed_alert_msg));
		
		}
   }
    
    /**
     * Calls DatabaseHelper.createDataBase then openDataBase and keeps the handle in db; an
     * IOException becomes an Error and an SQLException is rethrown unchanged.
     */
    public void initialHelper(){
		helper = new DatabaseHelper(this);
		 
		try {
			helper.createDataBase();
		} 
		catch (IOException e) { 
				throw new Error("Unable to create database");
		}
		
		try {
			db = helper.openDataBase();
		} 
		catch(SQLException sqle){
			throw sqle;
		}	
}
    
    /**
     * Returns the krtco_sid of the first station_info row whose sid matches; with no match the
     * cursor has no row and getString throws.
     */
    public String convSid(String sid)
    { 
    String sqlst = "sid = ?";
	Cursor c = db.query("station_info", new String[] {"krtco_sid"}
    , sqlst, new String[] {String.valueOf(sid)}, null, null, null);  
	
	c.moveToFirst();
	String krtco_sid = c.getString(0);
	c.close();
	return krtco_sid;
    }
    
    
    /**
     * getActiveNetworkInfo returns null when no network is active; the catch turns the resulting
     * exception into false, so this is true only for a connected or connecting network.
     */
    public boolean isOnline() {
    	ConnectivityManager cm = 
		    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean ret = false;
		try{
		ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch(Exception e)
		{
			ret = false;
		}
	    return ret;
	}
   
   /**
    * Shows a dialog whose single OK button only dismisses it.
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
	 * Menu ids 0 to 4 must match the cases handled in onOptionsItemSelected.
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
	
	/**
	 * Closes the database opened by initialHelper during onCreate.
	 */
	@Override
	protected void onDestroy() {
    super.onDestroy();

    db.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 Intent intent = null;
	 
	 switch(item.getItemId()) {

	 case 0: //news
		 intent = new Intent();
			intent.setClass(TabHostRealTime.this, news.class);
			startActivity(intent);
		 break;
	 case 1: //route search
		 intent = new Intent();
			intent.setClass(TabHostRealTime.this, kmrt_main.class);
			startActivity(intent);
		 break;
	 case 2: //station list
		 intent = new Intent();
			intent.putExtra("caller", "opmenu");
			intent.setClass(TabHostRealTime.this, TabStationList.class);
			startActivity(intent);
		 break;
		 
	 case 3: //route map
		 intent = new Intent();
			intent.setClass(TabHostRealTime.this, kmrt_map.class);
			startActivity(intent);
		 break;
		 
	 case 4: //APP INFO
		 intent = new Intent();
			intent.setClass(TabHostRealTime.this, appinfo.class);
			startActivity(intent);
		 break;
	 }
	
	return true;
	}
}
