/*
 * Fetches live parking data for one or two stations and shows it as a list. onCreate reads sid1
 * and sid2 from the intent and starts the shared update Runnable on a new thread, and the refresh
 * icon starts it again. UpdateListView calls fetchJSON once per id, turns each PARKING entry into
 * a DS_RealTime_Parking and hands a new adapter to the main thread. fetchJSON reports network
 * trouble through alert and returns null, and any failure after that is caught in UpdateListView,
 * which leaves the list as it was.
 */
package joseph.kmrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RtParkingInfo extends Activity {
	/**
	 * A sid2 of - means a single station; any other value is fetched as a second station.
	 */
	String sid1,sid2;
	ListView listview1;
	TextView tv1;
	ImageView iv1;
	
	    @Override
		public void onCreate(Bundle savedInstanceState)
		 {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.lo_listview1);
				sid1=getIntent().getStringExtra("sid1");
				sid2=getIntent().getStringExtra("sid2");
				try
			    {
				 // Shows the two received ids in a dialog on every start.
				 alert("sid1,sid2=",sid1+","+sid2);
			    }
				catch(Exception e)
				{}
				listview1=(ListView)findViewById(R.id.listView1);
			    iv1=(ImageView) findViewById(R.id.imageView1);
			    iv1.setImageResource(R.drawable.refresh_btn);
		        iv1.setVisibility(View.VISIBLE);
	            tv1=(TextView)findViewById(R.id.textView1);
	            tv1.setVisibility(View.VISIBLE);
	      	    tv1.setTextSize(11);
	      	    tv1.setTextColor(Color.parseColor("#FF666666"));
	      	    tv1.setPadding(5, 0, 5, 0);
	            tv1.setText(getString(R.string.notice));
	            listview1.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{0x00EEE8AA,0xFFEEE8AA,0x00EEE8AA}));
 		        listview1.setDividerHeight(2);
 		        listview1.setFooterDividersEnabled(false);
			    // The first load runs on its own thread, and the refresh icon repeats it. Both fetch
			    // over the network off the main thread.
			    new Thread(update).start();
	                iv1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					 // Each tap starts its own thread, so taps in quick succession run fetches
					 // side by side, and whichever finishes last sets the adapter.
					 new Thread(update).start();
				return;
					}
			   });
		 }	
	    Runnable update = new Runnable() {
	    	public void run() {
	    		UpdateListView();
	    	}
	    };
	    @SuppressWarnings("boxing")
		public void UpdateListView()
		{
			try
			{
				JSONObject ParkingObject1 ,ParkingObject2;
				JSONArray infoItem1;
				DS_RealTime_Parking RtParking[];
			
				if(sid2.contentEquals("-"))
				{
					// A null result from fetchJSON makes getJSONArray throw, which ends in the
					// empty catch below.
					ParkingObject1 = fetchJSON(sid1,"parking");
					infoItem1 = ParkingObject1.getJSONArray("PARKING");
					RtParking= new DS_RealTime_Parking[infoItem1.length()];
					JSONObject childObject;
					String[] latlong;
					
					for(int i=0; i<infoItem1.length(); i++)
					{
						 childObject = infoItem1.getJSONObject(i);
						 // N is kept first and E second; the adapter puts them into the map tag in
						 // this order.
						 latlong=new String[]{childObject.getString("N"),childObject.getString("E")};
						 RtParking[i]=new DS_RealTime_Parking(childObject.getString("name"),childObject.getString("type"),childObject.getString("total_spaces"),childObject.getString("remain_spaces"),childObject.getString("price"),latlong);
		                 Log.i("JSON",childObject.getString("name"));
		                 Log.i("JSON",childObject.getString("type"));
		                 Log.i("JSON",childObject.getString("total_spaces"));
		                 Log.i("JSON",childObject.getString("remain_spaces"));
		                 Log.i("JSON",childObject.getString("price"));
		                 Log.i("JSON",childObject.getString("N"));
		                 Log.i("JSON",childObject.getString("E"));
					}
					
				}
				else
				{
				 ParkingObject1 = fetchJSON(sid1,"parking");
				 ParkingObject2 = fetchJSON(sid2,"parking");
				 infoItem1 = ParkingObject1.getJSONArray("PARKING");
				 JSONArray infoItem2 = ParkingObject2.getJSONArray("PARKING");
				 // Entries from sid1 come first. Example: 3 entries for sid1 and 2 for sid2 give
				 // an array of 5, with the sid2 entries at indexes 3 and 4.
				 RtParking= new DS_RealTime_Parking[infoItem1.length()+infoItem2.length()];
	             JSONObject childObject;
	             String[] latlong;
	             for(int i=0; i<infoItem1.length(); i++)
	             {
		          childObject = infoItem1.getJSONObject(i);
		          latlong=new String[]{childObject.getString("N"),childObject.getString("E")};
		          RtParking[i]=new DS_RealTime_Parking(childObject.getString("name"),childObject.getString("type"),childObject.getString("total_spaces"),childObject.getString("remain_spaces"),childObject.getString("price"),latlong);
	             }
	             for(int i=0; i<infoItem2.length(); i++)
	             {
		          childObject = infoItem2.getJSONObject(i);
		          latlong=new String[]{childObject.getString("N"),childObject.getString("E")};
		          RtParking[i+infoItem1.length()]=new DS_RealTime_Parking(childObject.getString("name"),childObject.getString("type"),childObject.getString("total_spaces"),childObject.getString("remain_spaces"),childObject.getString("price"),latlong);
	             }
				}
		        // The layout id passed here is stored by RtParkingAdapter but not used for its
		        // rows.
		        final RtParkingAdapter rt_parking_adapter= new RtParkingAdapter(this,android.R.layout.simple_list_item_2,RtParking);
		        // The list view may only be changed on the main thread, and this method runs on a
		        // worker thread.
		        runOnUiThread(new Runnable() {
		        	public void run() {
		        		listview1.setAdapter(rt_parking_adapter);
		        	}
		        });
			}
			catch(Exception e)
			{
			}
		}
	    public JSONObject fetchJSON(String sid, String infotype)
		{
		  StringBuilder builder = new StringBuilder();
		  HttpClient client = new DefaultHttpClient();
		  // Both values go into the query string as given, without URL encoding.
		  HttpGet httpGet = new HttpGet("http://easygo.krtco.com.tw/api/JSONGet.ashx/?sid="+sid+"&infotype="+infotype);
		  try
		  {
			  HttpResponse response = client.execute(httpGet);
			  int statusCode = response.getStatusLine().getStatusCode();
			  if(statusCode == 200){
			    HttpEntity entity = response.getEntity();
			    InputStream content = entity.getContent();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
			    String line;
			    // Lines are joined with no separator, which leaves the JSON content intact.
			    while((line = reader.readLine()) != null){
			      builder.append(line);
			    }
			    reader.close();
			  }
			  else if(statusCode!=200){
				// The builder stays empty in this case, so the parse below fails and the method
				// returns null.
				alert(getString(R.string.internet_failed_alert_title),getString(R.string.internet_failed_alert_msg)); 
			  }
		  }
		  catch (Exception e) {
			alert(getString(R.string.internet_failed_alert_title),getString(R.string.internet_failed_alert_msg)); 
		  }
		  // Each call builds its own client and shuts it down here, on success and failure alike.
		  client.getConnectionManager().shutdown();
		  JSONObject myjson = null;
		  try
		  {
		   // An empty or partial body throws here, and the caught exception leaves myjson null.
		   myjson=new JSONObject(builder.toString());
		  }
		  catch(Exception e)
		  {
		  }
		  return myjson;
		}
public void alert(final String mytitle, final String mymessage)
	{
		// Shown on the main thread, whichever thread asks, unless the screen has gone meanwhile.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing())
					return;
			AlertDialog alertDialog = new AlertDialog.Builder(RtParkingInfo.this).create();
			alertDialog.setTitle(mytitle);
			alertDialog.setMessage(mymessage);	
			// The OK button has an empty listener, so pressing it only closes the dialog.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				} });
				alertDialog.show();
			}
		});
	}
}
