/*
 * Lists a station's special runs in an expandable list, reading them from a local database opened
 * through DatabaseHelper. onCreate prepares the database, opens it, and builds the adapter with
 * UpdateAdapter. UpdateAdapter groups the rows of special_runs by run and gives each run its
 * direction and time pairs. The database stays open until onDestroy closes it.
 */
package joseph.kmrt;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ExpandableListView;

import java.io.IOException;

public class SpecialRunActivity extends Activity{
	SpecialRunExpandableListAdapter sr_adapter ;
	String sid;
	private DatabaseHelper helper;
	SQLiteDatabase db;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_expandablelist1);
		ExpandableListView elv1=(ExpandableListView)findViewById(R.id.expandableListView1);
		elv1.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{0x00EEE8AA,0xFFEEE8AA,0x00EEE8AA}));
    	elv1.setDividerHeight(2);
    	elv1.setFooterDividersEnabled(false);
    	elv1.setChildDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{0x00DCDCDC,0xFFDCDCDC,0x00DCDCDC}));
		sid=this.getIntent().getStringExtra("sid");
		helper=new DatabaseHelper(this);
		try {
			// Runs before openDataBase; an IOException here becomes an Error that stops the
			// activity.
			helper.createDataBase();
			} catch (IOException e) {
			throw new Error("Unable to create database");
			}
		try {
			db = helper.openDataBase();
			}
			catch(SQLException sqle){
			throw sqle;
		}
		sr_adapter = UpdateAdapter();
		elv1.setAdapter(sr_adapter);
	}

	protected SpecialRunExpandableListAdapter UpdateAdapter()
    {
		DS_SpecialRun[] sr=new DS_SpecialRun[0];
		String sqlst, childitem2[][]=null;
		sqlst="sid=?";
		// Grouping by run returns one row per distinct run value for this station.
		Cursor c1 =db.query("special_runs", new String[] {"run"}, sqlst, new String[] {String.valueOf(sid)}, "run", null, null);
     	int c1_count = c1.getCount();
     	if(c1_count>0)
     	{
          sr=new DS_SpecialRun[c1_count];
          c1.moveToFirst();
     	  for (int i=0; i<c1_count; i++)
     	  {
     		sqlst="sid=? and run=?";
     		// Ordered by direction and then time, so each group lists all times for one direction
     		// before the next direction.
     		Cursor c2 =db.query("special_runs", new String[] {"direction","time"}, sqlst, new String[] {String.valueOf(sid), String.valueOf(c1.getString(0))}, null, null, "direction, time");
     		int c2_count = c2.getCount();
     		if(c2_count>0)
     		{
     		 childitem2 = new String[c2_count][2];
     		 c2.moveToFirst();
     		 for (int j=0; j<c2_count; j++)
     		 {
     			childitem2[j][0]=c2.getString(0);
     			childitem2[j][1]=c2.getString(1);
     			c2.moveToNext();
     		 }
     		 c2.close();
     		}
     		// The group key is the run value from the outer cursor, paired with this run's rows.
     		sr[i]=new DS_SpecialRun(c1.getString(0),childitem2);
     		c1.moveToNext();
     	  }
     	}
     	c1.close();
     	// With no runs, sr stays an empty array.
     	return new SpecialRunExpandableListAdapter(this, sr);
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate, which UpdateAdapter used for both queries.
		db.close();
	}
}
