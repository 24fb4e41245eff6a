/*
 * Fills list rows for DS_Result items from lo_consultresult, reusing recycled views when the list
 * supplies them. Each row shows the label, an icon with the item's visibility, and a second text.
 * That text is either minutes or a line of three fares derived from one base fare.
 */
package joseph.kmrt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultAdapter extends ArrayAdapter<DS_Result>{

	LayoutInflater ResultInflater;
	Context mycontext;
	int resourceId;
	
	public ResultAdapter(Context context, int textViewResourceId,DS_Result[] objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
		mycontext = context;
		ResultInflater = LayoutInflater.from(context);	
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {		
		// if we weren't given a view, inflate one
		if (convertView == null) {
			convertView = ResultInflater.inflate(R.layout.lo_consultresult, parent, false);
		}	
		DS_Result result = getItem(position);
		
		TextView tv1 = (TextView)convertView.findViewById(R.id.textView1);
		TextView tv2 = (TextView)convertView.findViewById(R.id.textView2);
		
		ImageView iv1 = (ImageView)convertView.findViewById(R.id.imageView1);
		iv1.setVisibility(result.icon_visible);

		
		// Only the exact display name "English (United States)" enlarges the label to size 18.
		if (mycontext.getResources().getConfiguration().locale.getDisplayName().contentEquals("English (United States)"))
			tv1.setTextSize(18);
		
		tv1.setText(result.label);
		// The travel-time label gets minutes; any other label falls through to the fare branch.
		if (result.label.equals(mycontext.getString(R.string.traveling_time))){
			tv2.setText(result.var+mycontext.getString(R.string.min));
		}
		else {
			// var must parse as an integer here, or parseInt throws. For example, 30 gives fares
			// of 26 (ceil of 25.5) and 13 (12.6 rounded).
			int fare1 = Integer.parseInt(result.var);
			int fare2 = (int)Math.ceil(fare1*0.85);
			int fare3 = (int)Math.round(fare1*0.42);
			String fare = mycontext.getString(R.string.oneway)+Integer.toString(fare1)+" "+mycontext.getString(R.string.onecard)
				+Integer.toString(fare2)+" "+mycontext.getString(R.string.socialcard)
				+Integer.toString(fare3)+mycontext.getString(R.string.dollars);
			tv2.setText(fare);		
		}
		// The clickable flag is stored as the row view's tag for whatever handles clicks on the
		// row.
		convertView.setTag(result.clickable);
		
		return convertView;
	}
	
}
