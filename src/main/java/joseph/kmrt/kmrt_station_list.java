/*
 * Lists metro stations for the tab that hosts this activity and returns the tapped one to the
 * caller. onCreate reads the host's current tab, then opens the database through DatabaseHelper.
 * It selects that tab's station rows, builds a Station for each and hands them to StationAdapter.
 * A tap puts the row's tag into the result as choosed_station and finishes. The database stays
 * open until onDestroy.
 */
package joseph.kmrt;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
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

public class kmrt_station_list extends Activity
{
	SQLiteDatabase db;
	private DatabaseHelper helper;
	ListView listview1;
	/**
	 * Tab index of the hosting TabActivity; it stays 0 when the activity runs on its own, so the R
	 * stations are listed.
	 */
	int activeTab = 0;
	Context context;
	TabActivity pactivity;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_listview1);
        
        pactivity = (TabActivity)getParent();
        if(pactivity!=null)
        {
        	activeTab = pactivity.getTabHost().getCurrentTab();
        }
        context = this;
        
		helper = new DatabaseHelper(this);
		try {
			helper.createDataBase();
		} catch (IOException ioe) {
			// An IOException here becomes an Error, so the activity cannot start without the
			// database.
			throw new Error("Unable to create database");
		}

		try {
			db = helper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		

		String sqlstat=null;
		// Tab 0 selects sids beginning with R and tab 1 those beginning with O; any other tab
		// leaves sqlstat null, which makes the query return every row.
		switch(activeTab)
		{
		case 0:
			sqlstat="sid like 'R%'";
			break;
		case 1:
			sqlstat="sid like 'O%'";
			break;
		}
		
		String locale=context.getResources().getConfiguration().locale.getDisplayName();

		Cursor c;
		// The second queried column is the name shown first; Station receives sid, primary name
		// and secondary name in that order.
		if(locale.contentEquals("English (United States)"))
		{
			// ename 為 primary language data 
			c =  db.query("station_info", new String[] {"sid", "ename", "cname"}, sqlstat, null, null, null, null);
		}
		else
		{	// cname 為 primary language data
			c =  db.query("station_info", new String[] {"sid", "cname", "ename"}, sqlstat, null, null, null, null);
		}


		c.moveToFirst();
		Station[] station = new Station[c.getCount()];
		// The loop runs exactly getCount() times, so an empty result gives an empty array and no
		// cursor read.
		for(int i=0; i<station.length; i++)
		{
			station[i]=new Station(c.getString(0),c.getString(1),c.getString(2),context);
			c.moveToNext();
		}
		c.close();
		
		int info_btn=View.INVISIBLE; // don't present info button
		if(pactivity!=null)
		{
			// The info button is shown only when the host was started with caller set to opmenu.
			if(pactivity.getIntent().getStringExtra("caller").contentEquals("opmenu"))
			{
				info_btn=View.VISIBLE;  // present info button
			}
		}
		StationAdapter stationadapter = new StationAdapter(this, android.R.layout.simple_list_item_2, station, info_btn);
		
       	listview1 = (ListView) findViewById(R.id.listView1);
		listview1.setAdapter(stationadapter);

		int dividerRez[] = new int[] { 0xeee8aa, 0xffeee8aa, 0xeee8aa };
        GradientDrawable div = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, dividerRez);
        listview1.setDivider(div); 
		listview1.setDividerHeight(2);
       	
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				String target = v.getTag().toString();
				Intent it = new Intent();
				it.putExtra("choosed_station", target);
				
				// Inside a tab the result is set on the host, as that is the activity whose result
				// its starter receives.
				if(pactivity==null) 
				{
					setResult(RESULT_OK, it);
				}
				else
				{
					pactivity.setResult(RESULT_OK, it);
				}
				
				finish();
			}
		});
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	db.close();
    }
}
