/*
 * Builds a list for one station: three fixed entries for the inside map, outside map and
 * special-run pages, followed by one row per bus_info record whose sid matches the sid extra. The
 * database is prepared and opened in onCreate and closed in onDestroy, so the db field lives as
 * long as the activity.
 */
package joseph.kmrt;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

public class StationRelatInfo extends Activity {

    String sid ;
    SQLiteDatabase db;
    private DatabaseHelper helper;
    
    public void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.lo_station_rela_info);
	sid = getIntent().getStringExtra("sid");
	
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
	
	String sqlstat = "sid like ?";
	Cursor c = db.query("bus_info", new String[] {"sid", "bid", "bus_name","bus_route"}
			, sqlstat, new String[] {String.valueOf(sid)}, null,  null, null);
	
	// three fixed entries precede the bus rows
	int  c_count = c.getCount()+3;

	// With two matching bus rows c_count is 5, so slots 3 and 4 take those rows in cursor order.
	DS_BUS_INFO[] businfo = new DS_BUS_INFO[c_count];
	businfo[0] = new DS_BUS_INFO(sid,"*",getString(R.string.inside_station_map),"*");
	businfo[1] = new DS_BUS_INFO(sid,"*",getString(R.string.outside_station_map),"*");
	businfo[2] = new DS_BUS_INFO(sid,"*",getString(R.string.special_run),"*");

	
	String show = "info count="+Integer.toString(c_count);
	Toast.makeText(this,show, Toast.LENGTH_LONG).show();
	
	// With no matching rows c_count is 3, so the loop is skipped and the list shows only the fixed
	// entries.
	if (c_count>3)
	{
		c.moveToFirst();
		for (int i=3;i<c_count;i++)
		{
	     businfo[i] = new DS_BUS_INFO(c.getString(0),c.getString(1),c.getString(2),c.getString(3));
	     c.moveToNext();
		 }
	}
	c.close();
	BusInfoAdapter businfoadapter = new BusInfoAdapter (this,android.R.layout.simple_list_item_2,businfo);
	ListView listview1 = (ListView)findViewById(R.id.listView1);
	listview1.setAdapter(businfoadapter);
}
	protected void onDestroy() {
	super.onDestroy();
    db.close();
	}
}
