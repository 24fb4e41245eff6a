/*
 * Loads the exits of one station, chosen by the "sid" extra, from the bundled SQLite database and
 * shows them through ExitExpandableListAdapter. onCreate styles the list dividers, makes sure the
 * database exists, opens it and then builds the adapter; UpdateAdapter needs db and sid set before
 * it runs. The database stays open for the activity's lifetime and is closed in onDestroy.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.ExpandableListView;

import java.io.IOException;

public class Exits extends Activity {
	ExitExpandableListAdapter exit_adapter;

	private DatabaseHelper helper;
	SQLiteDatabase db;
	String sid;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_expandablelist1);

		ExpandableListView elv1 = (ExpandableListView) findViewById(R.id.expandableListView1);
		// Each gradient fades from transparent at both ends to an opaque colour in the middle,
		// because the first byte of each value is alpha.
		int[] colors1 = { 0x00EEE8AA, 0xFFEEE8AA, 0x00EEE8AA };
		int[] colors2 = { 0x00DCDCDC, 0xFFDCDCDC, 0x00DCDCDC };
		elv1.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors1));
		elv1.setDividerHeight(2);
		elv1.setFooterDividersEnabled(false);
		elv1.setChildDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors2));

		sid = getIntent().getStringExtra("sid");
		helper = new DatabaseHelper(this);
		
        try {
        	// A failure to create the database is turned into an unchecked Error, since nothing
        	// can be listed without it.
        	helper.createDataBase();
        } catch (IOException ioe) {
        	throw new Error("Unable to create database");
        }
 
        try {
        	db = helper.openDataBase();
        }catch(SQLException sqle){
        	throw sqle;
        }
        
        exit_adapter = UpdateAdapter();
		elv1.setAdapter(exit_adapter);
	}
	
	protected ExitExpandableListAdapter UpdateAdapter() {
		
		DS_Exit[] exits = new DS_Exit[0];
		String sqlst = "sid=?";
		// Grouping by exit_no gives one row per exit number. The columns come back as 0 exit_no, 1
		// exit_coordinate and 2 id, and the id selects the exit_info rows below.
		Cursor c1 = db.query("station_exits", new String[] { "exit_no", "exit_coordinate", "id" }, sqlst, new String[] { String.valueOf(sid) }, "exit_no", null, null);
		int c1_count = c1.getCount();
		
		if (c1_count > 0) {
			Configuration config = getResources().getConfiguration();
			String locale = config.locale.getDisplayName();
			
			exits = new DS_Exit[c1_count];
			c1.moveToFirst();
			
			for (int i=0; i<c1_count; i++) {
				// An exit with no exit_info rows gets an empty list of places.
				String[][] childitem2 = new String[0][3];
				sqlst = "exit_id=" + c1.getString(2);
				Cursor c2 = db.query("exit_info", new String[] { "place", "place_ename", "place_coordinate" }, sqlst, null, null, null, "place");
				int c2_count = c2.getCount();
				
				if (c2_count > 0) {					
					childitem2 = new String[c2_count][3];
					c2.moveToFirst();
					for (int j=0; j<c2_count; j++) {
						// For the US English display locale the English name goes first, so the
						// adapter shows it on the top line; otherwise the other name leads. Column
						// 2, the coordinate, stays last either way.
						if (locale.contentEquals("English (United States)")) {
							childitem2[j][0] = c2.getString(1);	// ENAME
							childitem2[j][1] = c2.getString(0); // CNAME
							childitem2[j][2] = c2.getString(2); // COORDINATE
						} else {
							childitem2[j][0] = c2.getString(0);
							childitem2[j][1] = c2.getString(1);
							childitem2[j][2] = c2.getString(2);
						}
						c2.moveToNext();
					}
				}
				c2.close();
				exits[i] = new DS_Exit(c1.getString(0), c1.getString(1), childitem2);
				c1.moveToNext();
			}
		}
		c1.close();
		// With no rows for sid, the adapter gets an empty array.
		return new ExitExpandableListAdapter(this, exits);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}
}
