/*
 * Turns each DS_RealTime_MRT into a row with a train icon and two text lines. The main line is
 * driven by the arrival field, and the second line shows the next arrival or is hidden when that
 * field is empty.
 */
package joseph.kmrt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// This is an adapter class for supporting "listview", showing of MRT real time information.
public class RtMrtAdapter extends ArrayAdapter<DS_RealTime_MRT> {
	int    		resourceId  = 0;
	Context 	mycontext   = null;
	LayoutInflater RtMrtInflater = null;
	
	// constructor method for our adapter to do some initialization.
	public RtMrtAdapter(Context context, int textViewResourceId, DS_RealTime_MRT[] objects){
		super(context, textViewResourceId, objects);
    	resourceId = textViewResourceId;
    	mycontext = context;
    	
    	RtMrtInflater = LayoutInflater.from(context);
	}	
	
	
    /**
     * Each call inflates a new row and ignores convertView, and the layout id given to the
     * constructor is not used here.
     */
    public View getView(int position, View convertView, ViewGroup parent){
    	DS_RealTime_MRT RtMrt = getItem(position);
    	View cv1 = RtMrtInflater.inflate(R.layout.lo_icon1_textview2, parent, false);
    	
    	ImageView iv1 = (ImageView) cv1.findViewById(R.id.imageView1);
    	TextView  tv1 = (TextView) cv1.findViewById(R.id.textView1);
    	TextView  tv2 = (TextView) cv1.findViewById(R.id.textView2);
    	
		String cur_language=mycontext.getResources().getConfiguration().locale.getDisplayName();
		// This matches the locale's full display name, so only that exact name gets the 12sp size;
		// every other locale, including other English variants, gets 14sp.
		if (cur_language.contentEquals("English (United States)")){
			tv2.setTextSize(12);
		}else{
			tv2.setTextSize(14);
		}

    	
		iv1.setImageResource(R.drawable.train2);
		// Arrival "0" means the train is arriving now and is shown in red. An empty arrival shows
		// the direct-train text with no destination, and any other value is shown as minutes in
		// black.
		if (RtMrt.arrival.contentEquals("0")){
			tv2.setText(mycontext.getString(R.string.train_heading_to)+" "+RtMrt.descr+" "+mycontext.getString(R.string.is_arriving));
			tv2.setTextColor(Color.parseColor("#FFFF0000"));
		}else if (RtMrt.arrival.contentEquals("")){
			tv2.setText(mycontext.getString(R.string.train_heading_to)+" "+mycontext.getString(R.string.direct_train));
			tv2.setTextColor(Color.parseColor("#FF000000"));
		}else{
			tv2.setText(mycontext.getString(R.string.train_heading_to)+" "+RtMrt.descr+" "+mycontext.getString(R.string.is_arriving_in)+" "+RtMrt.arrival+" "+mycontext.getString(R.string.min2));
			tv2.setTextColor(Color.parseColor("#FF000000"));
		}
		if (RtMrt.next_arrival.contentEquals("")){
			tv1.setVisibility(View.GONE);
		}else{
			tv1.setVisibility(View.VISIBLE);
			tv1.setText(mycontext.getString(R.string.next_one_will_arrive_in)+" "+RtMrt.next_arrival+" "+mycontext.getString(R.string.min2));
		}
		
		return cv1;
    }
    
}
