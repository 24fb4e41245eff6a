/*
 * Shows a route-search screen: the start and end stations, the travel time and fare between them,
 * and a transfer row when the two stations' sids begin with different characters. GPS and network
 * fixes go through one LocationListener into lanlong. GetNearestSation then turns that position
 * into src_sid using the station_exits table. UpdateSrcDst, UpdateConsultResult, InitialTransfer
 * and UpdateTransInfo read the shared src_sid and dst_sid fields and the SQLite handle db, and
 * must run in that order. Station choices come back through onActivityResult, and onResume
 * repaints the views from them.
 */
package joseph.kmrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class kmrt_main extends Activity {
	
	/**
	 * Both slots get the same system service, one for the "gps" provider and one for "network";
	 * onPause and onResume use them to stop and restart updates.
	 */
	private LocationManager []mLocationManager = new LocationManager[2];
	/**
	 * Holds [0] latitude and [1] longitude in millionths of a degree, truncated to whole numbers;
	 * 0,0 means no fix has arrived, and GetNearestSation skips its search in that case.
	 */
	double [] lanlong = new double [2];
	/**
	 * These flags are set and cleared by the listener's callbacks; the locate button reads them to
	 * decide whether a position can be used.
	 */
	boolean GPS_enable=false;
	boolean APS_enable=false;
	Context context;
	private DatabaseHelper helper;
	ImageView iv1;
	ListView listview1,listview2,listview3,listview4;
	/**
	 * An empty value means no station chosen yet; UpdateSrcDst then fills it with the first row of
	 * station_info, so later substring(0,1) calls have a character to read.
	 */
	String src_sid="",dst_sid="";
	TableRow tr_translabel,tr_translistview;
	SQLiteDatabase db;
	/**
	 * Request codes that onActivityResult uses to tell which picker returned, so the chosen sid is
	 * stored in the right field.
	 */
	final int REQUEST_SRC_SID = 1;
	final int REQUEST_DST_SID = 2;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.main);
      //---------For language platform processing-----------------------//
        String platform_language = context.getResources().getConfiguration().locale.getDisplayName();
        // The locale display name is compared literally, so only this exact US English name
        // enlarges the four labels; every other locale keeps the layout's sizes.
        if(platform_language.contentEquals("English (United States)")) {
        	TextView tv2=(TextView) findViewById(R.id.textView2);
        	TextView tv3=(TextView) findViewById(R.id.textView3);
        	TextView tv4=(TextView) findViewById(R.id.textView4);
        	TextView tv5=(TextView) findViewById(R.id.textView5);
        	tv2.setTextSize(19);
        	tv3.setTextSize(19);
        	tv4.setTextSize(19);
        	tv5.setTextSize(19);
        }

      //---------For global position set-to-default--------------------//
        lanlong[0]=0;
        lanlong[1]=0;
        mLocationManager[0]=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        // Zero minimum time and distance ask for every update; one listener serves both providers
        // and tells them apart by provider name.
        mLocationManager[0].requestLocationUpdates("gps", 0, 0, mLocationListener);
        mLocationManager[1]=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager[1].requestLocationUpdates("network", 0, 0, mLocationListener);
        
      //---------Show operation name at the System Bar-----------------//
    	setTitle(getString(R.string.app_name)+"     "+getString(R.string.RouteSearch));
        
      //---------Utilities Initial-------------------------------------//
		iv1=(ImageView)findViewById(R.id.imageView1);
        listview1=(ListView)findViewById(R.id.listView1);
        listview2=(ListView)findViewById(R.id.listView2);
        listview3=(ListView)findViewById(R.id.listView3);
        listview4=(ListView)findViewById(R.id.listView4);
        iv1.setImageResource(R.drawable.locate_btn);
        listview1.setDivider(null);
        listview2.setDivider(null);
       
        // The same colour runs from fully transparent through opaque and back to transparent, so
        // the divider fades out at both ends.
        int[] divider_colors = { 0x00EEE8AA, 0xFFEEE8AA, 0x00EEE8AA };
        listview3.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, divider_colors));
        listview3.setDividerHeight(2);
        listview4.setDivider(null);
        tr_translabel=(TableRow)findViewById(R.id.tableRowTransLabel);
        tr_translistview=(TableRow)findViewById(R.id.tableRowTransListView);

		//---------Database Initial--------------------------------------//
        helper = new DatabaseHelper(this);
		// A failed copy becomes an Error, so the activity cannot start without its database; every
		// query below depends on db.
		try { helper.createDataBase(); } 
		catch (IOException e) { throw new Error("Unable to create database"); }
		try { db =helper.openDataBase(); }
		catch(SQLException sqle) { throw sqle; }
		
	  //---------Initial the main body-----------------------------------//	
        GetNearestSation();
		UpdateSrcDst();
	    UpdateConsultResult();
        InitialTransfer(db, listview4);
	    UpdateTransInfo();
	    
	  //------------Button Listener-------------------------------------//
        listview1.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
        	{
        		Intent intent = new Intent();
        		// The "caller" extra tells TabStationList which side it is choosing for; the
        		// result arrives in onActivityResult under REQUEST_SRC_SID.
        		intent.putExtra("caller", "src_st");
        		intent.setClass(kmrt_main.this, TabStationList.class);
        		startActivityForResult(intent, REQUEST_SRC_SID);
        	}
        } );
        listview2.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
        	{
        		Intent intent = new Intent();
        		intent.putExtra("caller", "dst_st");
        		intent.setClass(kmrt_main.this, TabStationList.class);
        		startActivityForResult(intent, REQUEST_DST_SID);
        	}
        });
        listview3.setOnItemClickListener( new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
        	{
        		DS_Result cr = (DS_Result) parent.getItemAtPosition(position);
        		// Only rows whose view tag parses to 1 open the explanation screen, passing that
        		// row's var value as "time"; other rows ignore the click.
        		if(Integer.parseInt(view.getTag().toString())==1){
        			Intent intent = new Intent();
        			intent.setClass(kmrt_main.this, JourneyExplain.class);
        			intent.putExtra("time", cr.var);
        			kmrt_main.this.startActivityForResult(intent, REQUEST_DST_SID);
        		}
        	}
        });
        iv1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {	
				// && binds tighter than ||, so the warning shows when neither provider is enabled,
				// or when GPS is off and isOnline reports no connection.
				if(!GPS_enable && !APS_enable || !GPS_enable && !isOnline())
				  alert(getString(R.string.locate_alert_title),getString(R.string.locate_alert_msg));
				else{
				  // Repeats the onCreate sequence so the nearest station becomes the new start
				  // station and every dependent view is redrawn.
				  GetNearestSation();
				  UpdateSrcDst();
				  UpdateConsultResult();
				  InitialTransfer(db, listview4);
				  UpdateTransInfo();
				  alert(getString(R.string.locate_alert_title),getString(R.string.locate_notify_msg));
				}
			}
		});
    }

	/**
	 * Each side is filled by the same steps: look up the stored sid, or take the first row if none
	 * is set, and build a one-item adapter from it.
	 */
	protected void UpdateSrcDst() {

		Cursor c;
		String sqlst;
		if(src_sid=="")
			c = db.query("station_info", new String[]{"sid","cname","ename"}, null, null, null, null, null);
		else
		{
			// The sid is placed inside single quotes in the WHERE clause, so it must match the
			// stored text exactly.
			sqlst = "sid = '"+src_sid+"'";
			c = db.query("station_info", new String[]{"sid","cname","ename"}, sqlst, null, null, null, null);
		}
		// A sid with no matching row leaves the cursor empty, and the getString calls that follow
		// would then fail.
		c.moveToFirst();
		Station[] src_station = new Station[1];
		String locale = context.getResources().getConfiguration().locale.getDisplayName();
		// For the US English locale, ename is passed in the argument slot that otherwise gets
		// cname.
		if(locale.contentEquals("English (United States)")) 
			src_station[0] = new Station(c.getString(0),c.getString(2),c.getString(1),context);
		else
			src_station[0] = new Station(c.getString(0),c.getString(1),c.getString(2),context);
		// Writing back the sid that was read pins the default choice, so the next call queries by
		// sid instead of taking the first row.
		src_sid=c.getString(0);
		c.close();
		StationAdapter src_adapter = new StationAdapter(this, android.R.layout.simple_list_item_2, src_station, View.VISIBLE);
		listview1.setAdapter(src_adapter);

        if(dst_sid=="")
			c = db.query("station_info", new String[]{"sid","cname","ename"}, null, null, null, null, null);
		else
		{
			sqlst = "sid = '"+dst_sid+"'";
			c = db.query("station_info", new String[]{"sid","cname","ename"}, sqlst, null, null, null, null);
		}
		c.moveToFirst();
		Station[] dst_station = new Station[1];
		if(locale.contentEquals("English (United States)")) 
			dst_station[0] = new Station(c.getString(0),c.getString(2),c.getString(1),context);
		else
			dst_station[0] = new Station(c.getString(0),c.getString(1),c.getString(2),context);
		dst_sid=c.getString(0);
		c.close();
		StationAdapter dst_adapter = new StationAdapter(this, android.R.layout.simple_list_item_2, dst_station, View.VISIBLE);
		listview2.setAdapter(dst_adapter);
	}

	@SuppressWarnings("unused")
	protected void getbit(int ini)
	{
		int num;
		int s=0;
		// Shifts right one bit per loop and adds the low bit; for 13 (binary 1101) that gives 3.
		// Zero or a negative input skips the loop and reports 0.
		for(num=ini;num>0;num>>=1){
			int tmp = (num&0x00000001);
			s+=tmp;
		}
		String show="There are "+Integer.toString(s)+" 1's bit in number "+Integer.toString(ini);
		alert("number of 1's bits",show);
	} //get the number of bits whose value is one.

	protected void GetNearestSation() {
		String [] ns={"none","none"};
		// Both coordinates must be positive, so the 0,0 default (no fix yet) keeps the search from
		// running.
		if(lanlong[0]>0 && lanlong[1]>0)
		{
			// dmin starts far larger than any real distance, so the first exit always becomes the
			// first candidate.
			double dmin=999999999,dtemp=0;
			double [] double_temp = new double[2];
			Cursor c = db.query("station_exits", new String[]{"sid","exit_no","exit_coordinate"}, null, null, null, null, null);
			String[] str_temp;
			if(c.getCount()>0){
				c.moveToFirst();
				for(int i=0;i<c.getCount();i++)
				{
					// exit_coordinate is read as "latitude,longitude" and scaled by a million to
					// match lanlong; for example "22.6,120.3" gives about 22600000 and 120300000.
					str_temp = c.getString(2).split(",");
					double_temp[0] = Float.parseFloat(str_temp[0])*1000000;
					double_temp[1] = Float.parseFloat(str_temp[1])*1000000;
					dtemp=delta_d(lanlong, double_temp);
					if(dmin>dtemp)
					{
						dmin=dtemp;
						ns[0]=c.getString(0);
						ns[1]=c.getString(1);
					}
					c.moveToNext();
				}
			}
		}
		// When there is no fix or no exit rows, ns keeps its initial values and src_sid is left
		// unchanged.
		if(ns[0]!="none" && ns[1]!="none")
		  src_sid=ns[0];
	}
	
	protected double delta_d(double[] first, double[] second) {
		// Straight-line distance on the scaled degrees, used only to compare exits; for example,
		// offsets of 3 and 4 give 5.
		double delta = Math.sqrt(Math.pow((first[0]-second[0]),2)+Math.pow((first[1]-second[1]), 2));
		return delta;
	}

	public LocationListener mLocationListener = new LocationListener() {
    	public void onLocationChanged(Location location) {
        	if(location.getProvider().matches("gps"))
        	{
    		  // The cast drops anything below a millionth of a degree before the value is stored.
    		  lanlong[0]= (int) (location.getLatitude()* 1000000);
        	  lanlong[1]= (int) (location.getLongitude()* 1000000);
        	  GPS_enable=true;
        	}
        	else if(location.getProvider().matches("network"))
        	{
        	  lanlong[0]= (int) (location.getLatitude()* 1000000);
        	  lanlong[1]= (int) (location.getLongitude()* 1000000);
        	  APS_enable=true;
        	}
    	}

    	public void onProviderDisabled(String provider) {
    		if("gps".equals(provider))
              GPS_enable=false;
    		else if("network".equals(provider))
              APS_enable=false;
    	}

    	public void onProviderEnabled(String provider) {
    		GPS_enable=true;
    	}

    	public void onStatusChanged(String provider, int status, Bundle extras) {
    		// Out-of-service and temporarily-unavailable both clear the flag for the named
    		// provider; AVAILABLE sets it again.
    		switch(status){
    		case LocationProvider.OUT_OF_SERVICE:
    		case LocationProvider.TEMPORARILY_UNAVAILABLE:
    			if("gps".equals(provider))
    		      GPS_enable=false;
    			else if("network".equals(provider))
                  APS_enable=false;            			
    	      break;
    		case LocationProvider.AVAILABLE:
    			if("gps".equals(provider))
          		  GPS_enable=true;
    			else if("network".equals(provider))
    		      APS_enable=true; 
    		  break;
    		default:
    			break;
    		}
    	}
	};


	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret=false;
        try{
        	// Any exception, including a null from getActiveNetworkInfo when no network exists,
        	// leaves ret false.
        	ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }catch(Exception e) {}
        return ret;
    } //Check if the network is accessible
        
  
	protected void alert(String title, String msg)	
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();	
    	alertDialog.setTitle(title);	
    	alertDialog.setMessage(msg);	
    	// The empty handler is enough, because pressing the button dismisses the dialog.
    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
    	{	
       		public void	onClick(DialogInterface	dialog,	int	which) {}	
    	}	);
    	alertDialog.show();		
	}

	protected void InitialTransfer(SQLiteDatabase db, ListView lv) {
		// The fixed sid "O5R10" is also the intermediate station that UpdateConsultResult uses
		// when the two stations' sids begin with different characters.
		String sqlst = "sid = 'O5R10'";
		Cursor c = db.query("station_info", new String[]{"sid","cname","ename"}, sqlst, null, null, null, null);
		c.moveToFirst();
		Station[] trans_station = new Station[1];
		String locale = context.getResources().getConfiguration().locale.getDisplayName();
		if(locale.contentEquals("English (United States)")) 
			trans_station[0] = new Station(c.getString(0),c.getString(2),c.getString(1),context);
		else
			trans_station[0] = new Station(c.getString(0),c.getString(1),c.getString(2),context);
		c.close();
		StationAdapter trans_adapter = new StationAdapter(this, android.R.layout.simple_list_item_2, trans_station, View.VISIBLE);
		lv.setAdapter(trans_adapter);
	}

	protected void UpdateConsultResult() 
	{
		// Slot 0 holds the travel time and slot 1 the fare; both are shown in listview3.
		DS_Result [] ConsultResult = new DS_Result[2];
		int total_time;
		String sqlst;
		Cursor c;
		String tmp_src = src_sid.substring(0,1);
		String tmp_dst = dst_sid.substring(0, 1);
		// Compares only the first characters of the two sids; a match means a single direct
		// lookup, otherwise the time is summed over two legs through O5R10.
		if(tmp_src.regionMatches(0, tmp_dst, 0, 1))
		{
		 // Each pair is searched in both directions, because time_info may store it either way
		 // round.
		 sqlst = "(station_a = '"+src_sid+"' AND station_z ='"+dst_sid+"') OR "+
				 "(station_a = '"+dst_sid+"' AND station_z = '"+src_sid+"')";
		 c = db.query("time_info", new String[]{"time"}, sqlst, null, null, null, null);
		 if(c.getCount()>0){
			c.moveToFirst();
			ConsultResult[0] = new DS_Result(getString(R.string.traveling_time), c.getString(0), View.VISIBLE, 1);
		 }
		 else
			    ConsultResult[0] = new DS_Result(getString(R.string.traveling_time), "0", View.VISIBLE, 1); 
		}
		else
		{
			String inter = "O5R10";
			// The total starts at 10, and the time of each leg found is added to it; legs of 7 and
			// 12 give 29, and a leg with no row adds nothing.
			total_time=10;
			String sqlst1 = "(station_a = '"+src_sid+"' AND station_z ='"+inter+"') OR "+
							"(station_a = '"+inter+"' AND station_z = '"+src_sid+"')";
			Cursor c1 = db.query("time_info", new String[]{"time"}, sqlst1, null, null, null, null);
			if(c1.getCount()>0){
				c1.moveToFirst();
				total_time+=Integer.parseInt(c1.getString(0));
			}
			sqlst1 = "(station_a = '"+inter+"' AND station_z ='"+dst_sid+"') OR " +
					 "(station_a = '"+dst_sid+"' AND station_z = '"+inter+"')";
			c1 = db.query("time_info", new String[]{"time"}, sqlst1, null, null, null, null);
			if(c1.getCount()>0){
				c1.moveToFirst();
				total_time+=Integer.parseInt(c1.getString(0));
			}	
			ConsultResult[0] = new DS_Result(getString(R.string.traveling_time), String.valueOf(total_time), View.VISIBLE, 1); 
		}
		// The fare is always looked up directly between the two stations, in either direction,
		// whichever branch computed the time.
		sqlst = "(station_a = '"+src_sid+"' AND station_z ='"+dst_sid+"') OR "+
				"(station_a = '"+dst_sid+"' AND station_z = '"+src_sid+"')";
		c = db.query("price_info", new String[]{"price"}, sqlst, null, null, null, null);
		if(c.getCount()>0){
			c.moveToFirst();
			ConsultResult[1] = new DS_Result(getString(R.string.fare), c.getString(0), View.INVISIBLE, 0); 
		}
		else
		    ConsultResult[1] = new DS_Result(getString(R.string.fare), "0", View.INVISIBLE, 0); 

		ResultAdapter resultadapter = new ResultAdapter(this,android.R.layout.simple_list_item_1,ConsultResult);
		listview3.setAdapter(resultadapter);
		c.close();
	}

	protected void UpdateTransInfo() {
		String tmp_src = src_sid.substring(0,1);
		String tmp_dst = dst_sid.substring(0, 1);
		// Uses the same first-character test as UpdateConsultResult, so the transfer rows appear
		// exactly when the time was summed through O5R10.
		if(tmp_src.regionMatches(0, tmp_dst, 0, 1))
		{
			tr_translabel.setVisibility(View.GONE);
			tr_translistview.setVisibility(View.GONE);
		}
		else
		{
	        tr_translabel.setVisibility(View.VISIBLE);
	        tr_translistview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only stores the chosen sid; the views are redrawn in onResume, which runs after this method
	 * when the picker returns.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data )
	{
		switch(requestCode)
		{
		case REQUEST_SRC_SID:
			switch(resultCode)
			{
			case RESULT_OK:
				// The picker returns the chosen sid under the "choosed_station" key.
				src_sid = data.getStringExtra("choosed_station");
			break;
			default:
			break;
			}
		break;
		case REQUEST_DST_SID:
			switch(resultCode)
			{
			case RESULT_OK:
				dst_sid = data.getStringExtra("choosed_station");
				break;
			default:
			break;
			}
		break;
		default:
			String show="Can't recognize the Request Code";
			Toast.makeText(context, show, Toast.LENGTH_LONG).show();
		break;
		}
	}//onActivityResult
	

    protected void onResume(){
   	 //---------For global position initial-------------------------//
        if(!(mLocationManager[0]==null)){
   		 // Re-registers the listener that onPause removed, then rebuilds the views from the
   		 // current src_sid and dst_sid.
   		 mLocationManager[0].requestLocationUpdates("gps", 0, 0, mLocationListener);
        }
        if(!(mLocationManager[1]==null)){
   		 mLocationManager[1].requestLocationUpdates("network", 0, 0, mLocationListener);
        }
    	super.onResume();
 		UpdateSrcDst();
 		UpdateConsultResult();
 		UpdateTransInfo();
    }

    @Override
    protected void onPause() {
   	 //---------For global position suspend-------------------------//
   	 if(!(mLocationManager[0]==null)){
   		 // Removing the listener while paused stops location callbacks from writing lanlong and
   		 // the flags in the background.
   		 mLocationManager[0].removeUpdates(mLocationListener);
   	 }
   	 if(!(mLocationManager[1]==null)){
   		 mLocationManager[1].removeUpdates(mLocationListener);
   	 }
   	 super.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closes the handle opened in onCreate, after which no query methods may run.
    	db.close();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Item ids 0 to 4 are the values onOptionsItemSelected switches on; the same menu appears
    	// on the map screen.
    	menu.add(0, 0, 0, getString(R.string.the_latest_news)).setIcon(R.drawable.news);
    	menu.add(0, 1, 0, getString(R.string.RouteSearch)).setIcon(R.drawable.routequery_icon);
		menu.add(0, 2, 0, getString(R.string.station_info)).setIcon(R.drawable.stationinfo_icon);
		menu.add(0, 3, 0, getString(R.string.route_map)).setIcon(R.drawable.routemap_icon);
		menu.add(0, 4, 0, getString(R.string.appinfo)).setIcon(R.drawable.appinfo_icon);
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
        	Intent intent = new Intent();   
        	intent.setClass(this, news.class);  
        	startActivity(intent);
			break;
		case 1:
			// Route search is this screen, so item 1 does nothing.
			break;
		case 2:
			intent = new Intent();
			intent.putExtra("caller", "opmenu");
			intent.setClass(this, TabStationList.class);
			startActivity(intent);
			break;
		case 3:
        	intent = new Intent();   
        	intent.setClass(this, kmrt_map.class);  
        	startActivity(intent);
			break;
		case 4:
        	intent = new Intent();   
        	intent.setClass(this, appinfo.class);  
        	startActivity(intent);
			break;
		}
		return true;
	}

}
