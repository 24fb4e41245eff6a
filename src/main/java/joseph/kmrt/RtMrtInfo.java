/*
 * Fetches real-time train arrivals for one station id, or for two when sid2 is not "-", and lists
 * them in a plain ListView. onCreate sets up the header and dividers and starts UpdateListView on
 * a worker thread, and the refresh button starts it again. UpdateListView turns each "MRT" entry
 * into a DS_RealTime_MRT, with sid1's entries first and sid2's after them, unsorted and unmerged.
 * It then posts a new RtMrtAdapter to the main thread, while fetchJSON reports failures through
 * alert.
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
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

// This class is for query and showing of KRTC, MRT real time information.
public class RtMrtInfo extends Activity{
	
	ListView listview1;
	ImageView iv1;
	TextView tv1;
	String sid1,sid2;
	
	@Override
	public void onCreate(Bundle SavedInstanceState){
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.lo_listview1);
		sid1 = getIntent().getStringExtra("sid1");
		sid2 = getIntent().getStringExtra("sid2");
		
		try{
			alert("sid1,sid2=",sid1+","+sid2);
			
		}catch(Exception e){	
			
		}
		
		listview1 = (ListView) findViewById(R.id.listView1);

		// update button
		iv1=(ImageView) findViewById(R.id.imageView1);
		iv1.setImageResource(R.drawable.refresh_btn);
		iv1.setVisibility(View.VISIBLE);	
		
		// show notice text in the header
		tv1=(TextView) findViewById(R.id.textView1);
		tv1.setVisibility(View.VISIBLE);
		tv1.setTextSize(11);
		tv1.setTextColor(Color.parseColor("#FF666666"));
		tv1.setPadding(5,0,5,0);
		tv1.setText(getString(R.string.notice));
			

		// The colours run transparent, opaque, transparent (alpha 0x00, 0xff, 0x00), so the
		// 2-pixel divider fades toward both list edges.
		GradientDrawable listDraw=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{0x00eee8aa,0xffeee8aa,0x00eee8aa});
		listview1.setDivider(listDraw);
		listview1.setDividerHeight(2);
		listview1.setFooterDividersEnabled(false);	
		
		
		// The first load and each refresh run on their own thread, off the main thread.
		new Thread(update).start();
		
		iv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(update).start();
			}
		});			
		
	}
	
	/**
	 * Each start runs a whole fetch, and each refresh tap starts another thread; whichever thread
	 * finishes last sets the adapter.
	 */
	Runnable update = new Runnable() {
		public void run() {
			UpdateListView();
		}
	};

	public void UpdateListView(){
		try{	
			DS_RealTime_MRT[] RtMrt;
			if ((sid2.contentEquals("-"))){
			
				// When the request fails, fetchJSON returns null, so getJSONArray throws and the
				// empty catch below leaves the current list in place; a missing "descr", "arrival"
				// or "next_arrival" key has the same effect.
				JSONObject MRTObject = fetchJSON(sid1,"mrt");
				JSONArray infoItem = MRTObject.getJSONArray("MRT");			
				RtMrt = new DS_RealTime_MRT[infoItem.length()];
				for (int i = 0; i < infoItem.length(); i++){
					JSONObject childObject = infoItem.getJSONObject(i);
				
					RtMrt[i]=new DS_RealTime_MRT(childObject.getString("descr"),
												 childObject.getString("arrival"),
												 childObject.getString("next_arrival"));
					Log.i("JSON",childObject.getString("descr"));
					Log.i("JSON",childObject.getString("arrival"));
					Log.i("JSON",childObject.getString("next_arrival"));			
				}
			}else{
				
				JSONObject MRTObject1 = fetchJSON(sid1,"mrt");
				JSONObject MRTObject2 = fetchJSON(sid2,"mrt");
				JSONArray infoItem1 = MRTObject1.getJSONArray("MRT");
				JSONArray infoItem2 = MRTObject2.getJSONArray("MRT");
				// The array is sized for both stations; e.g. with 4 and 3 entries, sid2's trains
				// fill indexes 4 to 6.
				RtMrt = new DS_RealTime_MRT[infoItem1.length()+infoItem2.length()];
				for (int i = 0; i < infoItem1.length(); i++){
					JSONObject childObject = infoItem1.getJSONObject(i);					
					RtMrt[i]=new DS_RealTime_MRT(childObject.getString("descr"),
														 childObject.getString("arrival"),
														 childObject.getString("next_arrival"));
			
				}
				for (int i = 0; i < infoItem2.length(); i++){
					JSONObject childObject = infoItem2.getJSONObject(i);					
					RtMrt[infoItem1.length()+i]=new DS_RealTime_MRT(childObject.getString("descr"),
														 childObject.getString("arrival"),
														 childObject.getString("next_arrival"));
			
				}
				
			}
			
			// simple_list_item_2 only reaches ArrayAdapter, because RtMrtAdapter.getView inflates
			// its own layout. The adapter is built on the worker thread, and only setAdapter is
			// posted to the main thread.
			final RtMrtAdapter rt_mrt_adapter=new RtMrtAdapter(this, android.R.layout.simple_list_item_2, RtMrt);
			runOnUiThread(new Runnable() {
				public void run() {
					listview1.setAdapter(rt_mrt_adapter);
				}
			});
		}catch(Exception e){
		}
	}
	/**
	 * Performs a blocking GET, joins the body lines without line breaks and parses the result as a
	 * JSON object. A non-200 status or an exception shows the failure dialog, leaves the body
	 * empty and makes this method return null.
	 */
	public JSONObject fetchJSON(String sid,String infotype){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		// sid and infotype are joined into the URL without encoding, and the request runs on the
		// calling thread, which is never the main thread.
		HttpGet httpGet = new HttpGet("http://easygo.krtco.com.tw/api/JSONGet.ashx/?sid="+sid+"&infotype="+infotype);
		try{
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
            	HttpEntity entity = response.getEntity();
            	InputStream content = entity.getContent();
            	BufferedReader in = new BufferedReader(new InputStreamReader(content));
            	String line;
            	while((line = in.readLine()) != null) {
            		builder.append(line);
            	}
            	in.close();
            }else{
            	this.alert(getString(R.string.internet_failed_alert_title),getString(R.string.internet_failed_alert_msg));
            }
		}catch(Exception e){
    		this.alert(getString(R.string.internet_failed_alert_title),getString(R.string.internet_failed_alert_msg));
		}
		// Runs on every path, after a successful read or a failure, before the body is parsed.
		client.getConnectionManager().shutdown();
		JSONObject object = null;
		try{
			object = new JSONObject(builder.toString());
		}catch(Exception e){
			
		}
		return object;
	}
	

    /**
     * fetchJSON calls this from the worker thread, so each failed id in a two-station fetch can
     * raise its own dialog.
     */
    public void alert(final String title, final String msg){
    	// Shown on the main thread, whichever thread asks, unless the screen has gone meanwhile.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (isFinishing())
    				return;
		AlertDialog alertDialog = new AlertDialog.Builder(RtMrtInfo.this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
		alertDialog.show();
    		}
    	});
    }	
}
