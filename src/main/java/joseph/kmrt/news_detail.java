/*
 * Shows one news item chosen by the news_id intent extra, then marks it read. onCreate styles the
 * text views and calls Db_init before load_data; this order is required because load_data and both
 * click handlers use the db field that Db_init opens. The title image opens NewsImage for the same
 * id. The compass image queries the row again and opens GoogleMap with the exit and place split
 * out of mrt_station_ex and loc_lanlong. The database is closed in onDestroy.
 */
package joseph.kmrt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

public class news_detail extends Activity 
{
	SQLiteDatabase db;
	private DatabaseHelper helper;
	TextView tv1,tv2,tv3,tv4;	// tv1: title, tv2 content, tv3 data_src, tv4 mrt_station
	ImageView iv1,iv2; // image of title and loc image
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_scroll_icon_text2_v);
        
		// Captured by both click listeners, so the same id is used again after loading.
		String news_id = getIntent().getStringExtra("news_id");
		iv1 = (ImageView)findViewById(R.id.imageView1);
		iv2 = (ImageView)findViewById(R.id.imageView2);
		tv1 = (TextView)findViewById(R.id.textView1);
		tv2 = (TextView)findViewById(R.id.textView2);
		tv3 = (TextView)findViewById(R.id.textView3);
		tv4 = (TextView)findViewById(R.id.textView4);
		tv1.setTextColor(Color.YELLOW);
        tv1.setTextSize(18);
    	tv1.setShadowLayer(3, 2, 2, Color.BLACK);
		tv3.setTextColor(Color.YELLOW);
        tv3.setTextSize(16);
    	tv3.setShadowLayer(3, 2, 2, Color.BLACK);
		tv4.setTextColor(Color.YELLOW);
        tv4.setTextSize(16);
    	tv4.setShadowLayer(3, 2, 2, Color.BLACK);
		tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(16);
    	tv2.setShadowLayer(3, 2, 2, Color.WHITE);
    	
		Db_init();
		load_data(news_id);
        
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(arg0.getContext(), NewsImage.class);
				intent.putExtra("news_id", news_id);
				arg0.getContext().startActivity(intent);
			}
		});
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String sqlst = "id=?";
	    		Cursor c1 = db.query("news", new String[] {"mrt_station_ex", "loc_lanlong"}, sqlst, new String[] {news_id}, null, null, null);

				if(c1.getCount()>0)
				{
					c1.moveToFirst();
					Intent intent = new Intent();
					intent.setClass(arg0.getContext(), GoogleMap.class);
					// mrt_station_ex holds the exit label, containing 出入口, and its coordinate
					// around one "="; without them the map shows the place alone (exit "-").
					// loc_lanlong must hold name=coordinate.
					String tmp[]= c1.getString(0).split("=");
					// Example: mrt_station_ex "A出入口2=1,2" splits into "A出入口2" and "1,2", then into
					// "A" and "2", giving exit_no "2" and exit_co "1,2"; loc_lanlong "Park=3,4"
					// gives cname "Park" and coordinate "3,4".
					String tmp2[]= tmp[0].split("出入口");
					String tmp3[]= c1.getString(1).split("=");
					intent.putExtra("exit_no", tmp2.length > 1 && tmp.length > 1 ? tmp2[1] : "-");
					intent.putExtra("exit_co", tmp.length > 1 ? tmp[1] : "");
					intent.putExtra("cname", tmp3[0]);
					intent.putExtra("ename", "");
					intent.putExtra("coordinate", tmp3[1]);
					arg0.getContext().startActivity(intent);
				}
				c1.close();
			}
		});
    }
   
    /**
     * Calls createDataBase and then openDataBase, storing the result in db; an SQLException from
     * opening is passed on to the caller.
     */
    public void Db_init()
    {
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
    }
    
    /**
     * Fills the views from the row with this id; if no row matches, the views keep their layout
     * defaults, and the read flag is still written.
     */
    private void load_data(String news_id)
    {
		String sqlst = "id=?";
		Cursor c1 = db.query("news", new String[] {"img1", "title", "content", "data_src", "mrt_station_ex", "loc_lanlong"}, sqlst, new String[] {news_id}, null, null, null);
	
		if(c1.getCount()>0)
		{
			c1.moveToFirst();
			
			/* init image1 */
			byte[] img;
			img=c1.getBlob(0); // BLOB return bytes, then do the convention
			// A null blob throws at img.length and the catch hides the image, keeping its space
			// because the view becomes INVISIBLE rather than GONE.
			try{
				Bitmap b;
				b=BitmapFactory.decodeByteArray(img, 0, img.length);
				iv1.setImageBitmap(b);
				iv1.setAdjustViewBounds(true);
				// The maximum width takes effect because view bounds adjustment is enabled just
				// before it.
				iv1.setMaxWidth(230);
			}catch (Exception e){
				iv1.setVisibility(View.INVISIBLE);
			}
			
			tv1.setText(c1.getString(1));	// title
			Spanned text = Html.fromHtml(c1.getString(2));
			tv2.setText(text);	// content
			// GONE removes an empty source line from the layout entirely.
			if(c1.getString(3).length()>0)
			{
				tv3.setText(getString(R.string.data_src)+c1.getString(3));	// data_src
			}
			else
			{
				tv3.setVisibility(View.GONE);
			}
			if(c1.getString(4).length()>0)
			{
				// Only the text before the first equals sign, the exit label, is shown; the
				// coordinate after it is used only by the map handler.
				String tmp[]= c1.getString(4).split("=");
				
				tv4.setText(tmp[0]);	// mrt_station_ex
			}
			else
			{
				tv4.setVisibility(View.GONE);
			}
			String loc_lanlong = c1.getString(5);
			// The compass, and with it the map handler, is offered only when a location exists.
			if(loc_lanlong.length()>0)
			{
				iv2.setVisibility(View.VISIBLE);
				iv2.setImageResource(R.drawable.compass);
			}
			else
			{
				iv2.setVisibility(View.GONE);
			}
		}
		c1.close();
		
		// update read field
		ContentValues cv1 = new ContentValues();
		cv1.put("read", 1);
		// Sets read to 1 on every load, whether or not the row had been read before.
		db.update("news", cv1, "id=?", new String[] {news_id});
		
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	db.close();
    }
}
