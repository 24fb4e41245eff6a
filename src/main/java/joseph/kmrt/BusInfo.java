/*
 * Lists the buses and other entries for one station, given by the sid extra, and opens BUSMap for
 * a tapped row. UpdateListView joins station_bus with bus_info on bid, turns each result row into
 * a DS_BUS_INFO and hands the array to BusInfoAdapter. The adapter tags each row view with
 * "bid:route", and the click listener forwards that tag unchanged as BUSMap's target extra.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

public class BusInfo extends Activity{
	ListView listview1;
	String sid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_listview1);
		
		Intent i = getIntent();
		
		sid=i.getStringExtra("sid");
		
		listview1=(ListView)findViewById(R.id.listView1);
		
		// The outer colours have zero alpha, so the divider fades out toward both edges.
		GradientDrawable d1 = new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0xEEE8AA,0xFFEEE8AA,0xEEE8AA});
		
		
		listview1.setDivider(d1);
		listview1.setDividerHeight(2);
		listview1.setFooterDividersEnabled(false);
		
		UpdateListView();
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String tag = (String) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("target", tag);
				intent.setClass(BusInfo.this, BUSMap.class);
				startActivity(intent);
	
			}
		});
	}
	
	public void UpdateListView(){
		DS_BUS_INFO[] businfo=null;
		BusInfoAdapter businfoadapter;
		
		DatabaseHelper helper = new DatabaseHelper(BusInfo.this);

		try {
			helper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		SQLiteDatabase db;
		try {
			db = helper.openDataBase();
		} catch (SQLException e) {
			throw e;
		}
		
		// sid is bound as a LIKE pattern, so it matches only itself unless it contains % or _.
		String sqlstat = "station_bus.bid=bus_info.bid and station_bus.sid like ?";

		Cursor c = db.query("bus_info,station_bus", new String[] {
				"station_bus.sid", "station_bus.bid", "bus_info.bus_name",
				"bus_info.bus_route","station_bus.mark" }, sqlstat, new String[] { String.valueOf(sid) }, null,
				null, null);
		int c_count = c.getCount();
		
		// With no rows no adapter is set, so the list stays empty.
		if (c_count>0){
			businfo=new DS_BUS_INFO[c_count];
			c.moveToFirst();
			for (int i = 0; i < c_count; i++) {
				String bname_mark=c.getString(2);
				// A non-null mark is appended to the name, e.g. name "12" with mark "A" shows as
				// "12_A".
				if (c.getString(4)!=null){
					bname_mark=bname_mark+"_"+c.getString(4); 
				}
					
				businfo[i] = new DS_BUS_INFO(c.getString(0),c.getString(1),bname_mark,c.getString(3));
				c.moveToNext();
			}
			
		
			businfoadapter = new BusInfoAdapter(this,android.R.layout.simple_list_item_2, businfo);
			listview1.setAdapter(businfoadapter);
		}
		c.close();
		db.close();
	}

}
