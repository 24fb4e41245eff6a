/*
 * Builds a scrolling screen of live arrival times for station id "109". The header icon and title
 * are laid out at once. A background thread then fetches train, bus and parking JSON through
 * fetchJSON and adds three text rows per train direction to the shared RelativeLayout; bus and
 * parking entries only go to the log. The scroll view is passed to setContentView on the main
 * thread once that thread ends, whether normally or by an exception, so nothing is shown before
 * then. Network failures reach the user through alert, which posts a dialog to the main thread.
 */
package joseph.kmrt;

import static android.widget.RelativeLayout.ALIGN_BASELINE;
import static android.widget.RelativeLayout.ALIGN_LEFT;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.RIGHT_OF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeInfo extends Activity{

	/**
	 * View ids used by the RelativeLayout rules: the icon is 1, the title 2, and generated rows
	 * start at 3, so each row can refer to the one before it as its own id minus one.
	 */
	private static final int id_icon_mrt = 1;
	private static final int id_mrt_title = id_icon_mrt+1;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ScrollView sv = new ScrollView(this);
		sv.setBackgroundColor(Color.parseColor("#FFFFF000"));
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        
        // The layout spans the scroll view's width and grows in height with its rows, which is
        // what lets the scroll view scroll it.
        LayoutParams lp_parent = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        sv.addView(rl, lp_parent);
        
        
        
        ImageView icon_mrt = new ImageView(this);
        icon_mrt.setImageResource(R.drawable.subway_48);
        icon_mrt.setId(id_icon_mrt);
        rl.addView(icon_mrt);
        
        TextView mrt_title=new TextView(this);
        mrt_title.setText("COMMING TRAIN");
        mrt_title.setTextColor(Color.parseColor("#FF000000"));
        mrt_title.setId(id_mrt_title);
		LayoutParams lp_mrt_title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title sits right of the icon on the icon's baseline, and it is the anchor the first
		// train row hangs below.
		lp_mrt_title.addRule(RIGHT_OF, id_icon_mrt);
		lp_mrt_title.addRule(ALIGN_BASELINE, id_icon_mrt);
		rl.addView(mrt_title, lp_mrt_title);
		
		// The fetches and the rows they give run on their own thread, off the main thread.
		new Thread(new Runnable() {
		public void run() {
		try {
			// If fetchJSON returns null, getJSONArray throws here and the catch at the end skips
			// the bus and parking fetches too.
			JSONObject MRTObject = fetchJSON("109","mrt");
			JSONArray infoItem = MRTObject.getJSONArray("MRT");
			
			Log.i("JSON", "Number of entries " + infoItem.length());
			
			// One LayoutParams per entry for each of the three row kinds: direction, arrival and
			// next arrival.
			LayoutParams lp_mrt_descr[]=new LayoutParams[infoItem.length()];
			LayoutParams lp_mrt_arrival[]=new LayoutParams[infoItem.length()];
			LayoutParams lp_mrt_next_arrival[]=new LayoutParams[infoItem.length()];
			// Rows form one vertical chain, each placed below and left-aligned with the id just
			// before it. With two entries, ids 3 to 8 are used: the first direction row (3) sits
			// under the title (2), and the second direction row (6) sits under the first entry's
			// next-arrival row (5).
			int id_resrc = id_mrt_title+1;
			
			for (int i = 0; i < infoItem.length(); i++) {
			    JSONObject childObject = infoItem.getJSONObject(i);
			    TextView mrt_dir=new TextView(RealTimeInfo.this);
			    // The direction row shows the entry's descr field. The arrival and next_arrival
			    // values from the same object follow as tab-indented rows.
			    mrt_dir.setText("往 "+childObject.getString("descr")+" 方向");
			    mrt_dir.setTextColor(Color.parseColor("#FF000000"));
			    mrt_dir.setId(id_resrc);
				lp_mrt_descr[i] = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_mrt_descr[i].addRule(BELOW, id_resrc-1);
				lp_mrt_descr[i].addRule(ALIGN_LEFT, id_resrc-1);
				// The id is advanced after the rules are set, so the following row's BELOW rule
				// points at this row's id.
				id_resrc++;
				rl.addView(mrt_dir, lp_mrt_descr[i]);
				Log.i("JSON", childObject.getString("descr"));
				
				TextView mrt_comming=new TextView(RealTimeInfo.this);
			    mrt_comming.setText("\t"+childObject.getString("arrival")+" 分鐘內進站");
			    mrt_comming.setTextColor(Color.parseColor("#FF000000"));
			    mrt_comming.setId(id_resrc);
				lp_mrt_arrival[i] = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_mrt_arrival[i].addRule(BELOW, id_resrc-1);
				lp_mrt_arrival[i].addRule(ALIGN_LEFT, id_resrc-1);
				id_resrc++;
				rl.addView(mrt_comming, lp_mrt_arrival[i]);
				Log.i("JSON", childObject.getString("arrival"));
				
				TextView mrt_next=new TextView(RealTimeInfo.this);
			    mrt_next.setText("\t次班車於"+childObject.getString("next_arrival")+" 分鐘後進站");
			    mrt_next.setTextColor(Color.parseColor("#FF000000"));
			    mrt_next.setId(id_resrc);
				lp_mrt_next_arrival[i] = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_mrt_next_arrival[i].addRule(BELOW, id_resrc-1);
				lp_mrt_next_arrival[i].addRule(ALIGN_LEFT, id_resrc-1);
				id_resrc++;
				rl.addView(mrt_next, lp_mrt_next_arrival[i]);
				Log.i("JSON", childObject.getString("next_arrival"));
			}
			// Bus and parking entries are only written to the log; none of them is added to the
			// layout.
			JSONObject BUSObject = fetchJSON("109","bus");
			infoItem = BUSObject.getJSONArray("BUS");
			Log.i("JSON", "Number of entries " + infoItem.length());
			for (int i = 0; i < infoItem.length(); i++) {
			    JSONObject childObject = infoItem.getJSONObject(i);
			    Log.i("JSON", childObject.getString("route"));
				Log.i("JSON", childObject.getString("kmrt_exit"));
				Log.i("JSON", childObject.getString("expected_time"));
				Log.i("JSON", childObject.getString("descr"));
			}
			JSONObject PARKObject = fetchJSON("109","parking");
			infoItem = PARKObject.getJSONArray("PARKING");
			Log.i("JSON", "Number of entries " + infoItem.length());
			for (int i = 0; i < infoItem.length(); i++) {
				JSONObject childObject = infoItem.getJSONObject(i);
				Log.i("JSON", childObject.getString("name"));
				Log.i("JSON", childObject.getString("type"));
				Log.i("JSON", childObject.getString("total_spaces"));
				Log.i("JSON", childObject.getString("remain_spaces"));
				Log.i("JSON", childObject.getString("price"));
				Log.i("JSON", childObject.getString("N"));
				Log.i("JSON", childObject.getString("E"));
			}
		
		} catch (Exception e) {
			// A missing key, a null object or a network error ends every remaining section.
			// Control still falls through to showing the screen with whatever rows were already
			// added.
			e.printStackTrace();
		}
		// The content view is set on the main thread only after all fetches finish.
		runOnUiThread(new Runnable() {
			public void run() {
				// The view is attached only at this point, so all rows added above appear together
				// once the worker is done.
				setContentView(sv);
			}
		});
		}
		}).start();
	}

	/**
	 * Performs a blocking GET for the given station id and info type, joins the response lines
	 * without separators, and parses the result as one JSON object. A non-200 status or a request
	 * exception raises an alert and leaves the buffer empty, so parsing fails and null is
	 * returned. A 200 body that is not valid JSON also gives null, but with no alert. It is called
	 * from the worker thread in onCreate because execute waits for the response.
	 */
	public JSONObject fetchJSON(String sid, String infotype){
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet("http://easygo.krtco.com.tw/api/JSONGet.ashx/"
								+"?sid="+sid+"&infotype="+infotype);
	try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} else {
				alert(getString(R.string.internet_failed_alert_title),getString(R.string.internet_failed_alert_msg));
			}
		} catch (Exception e) {
				alert(getString(R.string.internet_failed_alert_title), getString(R.string.internet_failed_alert_msg));
		}
		// The connection manager is shut down on every path, after the body has already been
		// copied into the builder.
		client.getConnectionManager().shutdown();
			JSONObject object=null;
		try {
				// Parse errors are dropped here, so the caller sees only a null result.
				object = new JSONObject(builder.toString());
		} catch (Exception e){	
		}
		return object;
	}

	/**
	 * Shows a one-button dialog with the given title and message. The OK listener adds nothing
	 * beyond the dialog's own dismissal.
	 */
	protected void alert(final String title, final String msg){
		// Shown on the main thread, whichever thread asks, unless the screen has gone meanwhile.
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing())
					return;
		AlertDialog alertDialog=null;
		alertDialog = new AlertDialog.Builder(RealTimeInfo.this).create();
	    alertDialog.setTitle(title);
	    alertDialog.setMessage(msg);
	    alertDialog.setButton("OK", 
	    	new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	   	alertDialog.show();
			}
		});
	}
}
