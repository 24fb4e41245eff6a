package joseph.kmrt;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.IOException;

/**
 * Has no layout; it only sets the rm flag on the news row whose id arrives as "news_content_id",
 * then finishes.
 */
public class rm_news extends Activity
{
	SQLiteDatabase db;
	private DatabaseHelper helper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		String news_id = getIntent().getStringExtra("news_content_id");

		helper = new DatabaseHelper(this);
		try {
			helper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		try {
			db = helper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// update rm field
		ContentValues cv1 = new ContentValues();
		cv1.put("rm", 1);
		// A missing extra leaves news_id null, and a null bind argument is rejected.
		db.update("news", cv1, "id=?", new String[] {news_id});
		finish();
		
		
	}
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	db.close();
    }
	
}
