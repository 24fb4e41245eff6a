/*
 * Fetches real-time bus arrivals for one station id, or for two when sid2 is not "-", and shows
 * them grouped by exit in an expandable list. A worker thread started from onCreate or from the
 * refresh button runs UpdateListView. It calls fetchJSON for each id, flattens the "BUS" entries
 * into four-field rows, sorts them by exit, drops repeats with mycontains and groups them with
 * convDsRtBus. The new adapter is stored in RtBus_adapter, then installed and fully expanded on
 * the main thread, while fetch failures go through alert, which also posts to the main thread.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

// This class is for query and showing of bus station real time information.
public class RtBusInfo extends Activity{
	
	ExpandableListView elv1;
	RtBusExpandableListAdapter RtBus_adapter;
	TextView tv1;
	ImageView iv1;	
	String sid1,sid2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_expandablelist1);
		sid1 = getIntent().getStringExtra("sid1");
		sid2 = getIntent().getStringExtra("sid2");
		
		elv1 = (ExpandableListView) findViewById(R.id.expandableListView1);
		
		// The colours run transparent, opaque, transparent (alpha 0x00, 0xff, 0x00), so the
		// 2-pixel group divider fades toward both list edges.
		GradientDrawable groupDraw=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{0x00eee8aa,0xffeee8aa,0x00eee8aa});
		elv1.setDivider(groupDraw);
		elv1.setDividerHeight(2);
		elv1.setFooterDividersEnabled(false);	
		
		GradientDrawable childDraw=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[]{0x00dcdcdc,0xffdcdcdc,0x00dcdcdc});
		elv1.setChildDivider(childDraw);	
		
		try{
			alert("sid1,sid2=",sid1+","+sid2);			
		}catch(Exception e){
			
		}
		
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
		
		// The first load runs on its own thread, off the main thread, and the refresh button
		// repeats the same call.
		new Thread(update).start();
		
		iv1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(update).start();
			}
		});			
		
	}
	
	/**
	 * The first load and every refresh tap share this Runnable, and each tap starts a separate
	 * fetch thread; whichever thread finishes last sets the adapter.
	 */
	Runnable update = new Runnable() {
		public void run() {
			UpdateListView();
		}
	};

	public void UpdateListView(){
		try{
			
			String[][] org_data,delt_data;
			if ((sid2.contentEquals("-"))){
				// If the request fails, fetchJSON returns null, so getJSONArray throws and the
				// empty catch at the end leaves the current list in place; a missing key in any
				// entry does the same.
				JSONObject BUSObject = fetchJSON(sid1,"bus");
				JSONArray infoItem = BUSObject.getJSONArray("BUS");
				org_data = new String[infoItem.length()][4];
				for (int i = 0; i < infoItem.length(); i++){
					JSONObject childObject = infoItem.getJSONObject(i);
					org_data[i][0] = childObject.getString("kmrt_exit");
					org_data[i][1] = childObject.getString("route");
					org_data[i][2] = childObject.getString("expected_time");
					org_data[i][3] = childObject.getString("descr");
				}
			
				// Sorting on the exit name alone puts rows of one exit next to each other, which
				// convDsRtBus needs so that it lists each exit once. Object sorting is stable, so
				// rows within an exit keep their server order.
				Arrays.sort(org_data,new Comparator<String[]>(){
					public int compare(String[] s1,String[] s2){
						String t1 = s1[0];
						String t2 = s2[0];
						return t1.compareTo(t2);
					}
				});

				ArrayList<String[]> array_lst = new ArrayList<String[]>();
									
				for (int i = 0; i < org_data.length; i++){	
					// remove the duplicated data by myself
					String[] tmp={org_data[i][0],org_data[i][1],org_data[i][2],org_data[i][3]};
					
					// Only the first row for a given exit and route is kept; e.g. if route A at
					// exit 1 arrives with times 3 and then 8, only the 3-minute row survives.
					if (! mycontains(array_lst,tmp)){
						array_lst.add(org_data[i]);
					}
				}
				
				delt_data = (array_lst.toArray(new String[array_lst.size()][4]));
			}else{
				JSONObject BUSObject1 = fetchJSON(sid1,"bus");
				JSONObject BUSObject2 = fetchJSON(sid2,"bus");
				JSONArray infoItem1 = BUSObject1.getJSONArray("BUS");
				JSONArray infoItem2 = BUSObject2.getJSONArray("BUS");			
				org_data = new String[infoItem1.length()+infoItem2.length()][4];
				for (int i = 0; i < infoItem1.length(); i++){
					JSONObject childObject = infoItem1.getJSONObject(i);
					org_data[i][0] = childObject.getString("kmrt_exit");
					org_data[i][1] = childObject.getString("route");
					org_data[i][2] = childObject.getString("expected_time");
					org_data[i][3] = childObject.getString("descr");
				}
				for (int i = 0; i < infoItem2.length(); i++){
					JSONObject childObject = infoItem2.getJSONObject(i);
					org_data[infoItem1.length()+i][0] = childObject.getString("kmrt_exit");
					org_data[infoItem1.length()+i][1] = childObject.getString("route");
					org_data[infoItem1.length()+i][2] = childObject.getString("expected_time");
					org_data[infoItem1.length()+i][3] = childObject.getString("descr");
				}
				
				// Merging both stations before sorting makes an exit served by both ids a single
				// group, and the dedupe below then keeps one row per route at that exit.
				Arrays.sort(org_data,new Comparator<String[]>(){
					public int compare(String[] s1,String[] s2){
						String t1 = s1[0];
						String t2 = s2[0];
						return t1.compareTo(t2);
					}
				});

				ArrayList<String[]> array_lst = new ArrayList<String[]>();
				
				for (int i = 0; i < org_data.length; i++){	
					// remove the duplicated data by myself
					String[] tmp={org_data[i][0],org_data[i][1],org_data[i][2],org_data[i][3]};
					if (! mycontains(array_lst,tmp)){
						array_lst.add(org_data[i]);
					}
				}

				delt_data = (array_lst.toArray(new String[array_lst.size()][4]));		
			
			}
			
			DS_RealTime_BUS[] RtBus = convDsRtBus(delt_data);
			RtBus_adapter = new RtBusExpandableListAdapter(this,RtBus);
			
			runOnUiThread(new Runnable() {
				public void run() {
					elv1.setAdapter(RtBus_adapter);
					expand_all(true);
				}
			});
		}catch (Exception e){
			
		}
	}

	/**
	 * Expands (mode true) or collapses every group of RtBus_adapter; it reads the group count from
	 * that field, so it must run on the main thread after elv1 has been given that adapter.
	 */
	public void expand_all(boolean mode) {
		int c = RtBus_adapter.getGroupCount();
		if (mode == true) {
			for (int i = 0; i < c; i++) {
				elv1.expandGroup(i);
			}
		} else {
			for (int i = 0; i < c; i++) {
				elv1.collapseGroup(i);
			}
		}
	}
	
	// convert String[][] (sorted by exit) to DS_RealTime_BUS[]
	public DS_RealTime_BUS[] convDsRtBus(String[][] delt_data){
		//依據出口進行分類
		
		ArrayList<String> ext_lst = new ArrayList<String>();
		// Collects distinct exits by noting each change from the previous row, which works only on
		// sorted input; e.g. exits "1","1","2","2" give ["1","2"].
		String exit_gauge="0";
		for (int i=0;i<delt_data.length;i++){
			if (! delt_data[i][0].equals(exit_gauge)){
				ext_lst.add(delt_data[i][0]);
				exit_gauge=delt_data[i][0];
			}
		}
		
	
		DS_RealTime_BUS[] ret = new DS_RealTime_BUS[ext_lst.size()];
		for (int i=0;i<ext_lst.size();i++){
			ArrayList<String[]> bus_lst = new ArrayList<String[]>();
			// For each exit, rescans all rows and keeps {route, expected_time, descr}, the fields
			// the adapter's child rows read at indexes 0, 1 and 2; the cost is exits times rows.
			for (int j=0;j<delt_data.length;j++){
				if (delt_data[j][0].equals(ext_lst.get(i))){
					String[] tmp={delt_data[j][1],delt_data[j][2],delt_data[j][3]};
					bus_lst.add(tmp);
				}
			}
			
			String[][] bus = bus_lst.toArray(new String[bus_lst.size()][3]);
			
			// The adapter's child view parses the expected-time field as an integer, colouring
			// values from 0 to 9 red and anything else, including unparsable text, black.
			ret[i] = new DS_RealTime_BUS(ext_lst.get(i),bus);
			//消除時間數字欄位的文字符號
			ret[i].filterWord("分鐘");
		}

		return ret;		
	}	


	
	
	/**
	 * Linear scan for a kept row with the same exit and route; expected_time and descr are not
	 * compared. On an empty list it returns false, so the first row is always added.
	 */
	public boolean mycontains(ArrayList<String[]> array_lst,String[] array){
		boolean ret=false;
		Log.i("mycontains_array",new StringBuilder(array[0]).append(",").append(array[1]).append(",").append(array[2]).append(",").append(array[3]).toString());
		for(int i1=0;i1 < array_lst.size();i1++){
			String[] tmp = array_lst.get(i1);
			
			if (tmp[0].equals(array[0]) && tmp[1].equals(array[1])){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Performs a blocking GET, joins the body lines without line breaks and parses the result as a
	 * JSON object. A non-200 status or an exception shows the failure dialog and leaves the body
	 * empty, so parsing fails and null is returned; callers must treat null as a failed fetch.
	 */
	public JSONObject fetchJSON(String sid,String infotype){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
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
		client.getConnectionManager().shutdown();
		JSONObject object = null;
		try{
			object = new JSONObject(builder.toString());
		}catch(Exception e){
			
		}
		return object;
	}
	

    /**
     * fetchJSON calls this from the worker thread, so when both ids fail in a two-station fetch,
     * two dialogs can appear.
     */
    public void alert(final String title, final String msg){
    	// Shown on the main thread, whichever thread asks, unless the screen has gone meanwhile.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			if (isFinishing())
    				return;
		AlertDialog alertDialog = new AlertDialog.Builder(RtBusInfo.this).create();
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
