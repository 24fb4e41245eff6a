package joseph.kmrt;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// This is an adapter class to support "ExpandableList", showing of both bus stations
// info and the BUS real time incoming information. The class is RtBusExpandableListAdapter.


public class RtBusExpandableListAdapter extends BaseExpandableListAdapter{
	Context context;
	LayoutInflater Inflater;
	DS_RealTime_BUS[] rt_bus;
	
	// constructor method for our adapter to do some initialization.	
	public RtBusExpandableListAdapter(Context context, DS_RealTime_BUS[] object){
		this.context=context;
		Inflater=LayoutInflater.from(context);
		this.rt_bus=object;
	}
	
	//Get child item's content -> route, expected arrival time and end station of an incoming bus.
	public String[] getChild(int groupPosition, int childPosition) {
		// Entries are indexed by position: 0 is the route, 1 the expected minutes and 2 the end
		// station, as getChildView reads them.
		return rt_bus[groupPosition].getitem(childPosition);
	}	
	
	// takes groupPosition, and childPosition to calculate childID
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group only, so two groups can share a child id even though
		// hasStableIds reports true.
		return childPosition;
	}	
	
	// takes groupPosition, and get back the count of child items for the given groupPosition.
	public int getChildrenCount(int groupPosition) {
		return rt_bus[groupPosition].getLength();
	}

	// builds the row view of one incoming bus in the expandablelistview
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			View cv1=convertView;
			if(cv1 == null)
			{
				cv1 = Inflater.inflate(R.layout.lo_icon1_textview2, parent, false);
			}
			TextView tv_end_station = (TextView)cv1.findViewById(R.id.textView1);
			ImageView icon1 = (ImageView)cv1.findViewById(R.id.imageView1);
			TextView tv_arrival = (TextView)cv1.findViewById(R.id.textView2);

			icon1.setImageResource(R.drawable.bus_64_green);
			
			// Sizes are chosen by comparing the locale display name, so only that exact name gets
			// the smaller text.
			String cur_language=context.getResources().getConfiguration().locale.getDisplayName();
			if (cur_language.contentEquals("English (United States)")){
				tv_arrival.setTextSize(11);
			}else{
				tv_arrival.setTextSize(13);
			}
			tv_arrival.setSingleLine();
			// The marquee runs only while the view is selected; a limit of -1 repeats it without
			// end.
			tv_arrival.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv_arrival.setMarqueeRepeatLimit (-1);
			
			String data_str[] = getChild(groupPosition, childPosition);
			tv_end_station.setText(context.getString(R.string.end_station)+" "+data_str[2]);
			tv_arrival.setText(context.getString(R.string.incoming_bus)+" "+data_str[0]+" "+context.getString(R.string.is_arriving_in)+" "+data_str[1]+" "+context.getString(R.string.min));
			
			// A time that fails to parse keeps 100, which falls outside 0 to 9 and stays black
			// instead of throwing.
			int data_val=100;
			try{
				data_val=Integer.parseInt(data_str[1]);
			}catch(Exception e){
				// do nothing
			}
			// Buses arriving within 0 to 9 minutes are red, so "7" is red and "10" is black.
			if (data_val<10 && data_val>=0){
				tv_arrival.setTextColor(Color.parseColor("#FFFF0000"));  // red
			}else {
				tv_arrival.setTextColor(Color.parseColor("#FF000000"));  // black
			}
			return cv1;
	}

	
	//takes groupPosition, get back the item for the given group position.
	public String getGroup(int groupPosition){
		// The exit name of the group is also its title text.
		return rt_bus[groupPosition].kmrt_exit;	
	}
	
	//return the number of groups
	public int getGroupCount(){
		return rt_bus.length;
	}
	
	//it returns the ID to fetch references to certain groups.
	public long getGroupId(int groupPosition){
		return groupPosition;
	}
	
	//update the view of expandableListView
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			View cv1=convertView;
			if(cv1 == null)
			{
				cv1 = Inflater.inflate(R.layout.lo_imageview1_textview1, parent, false);
			}
			ImageView icon = (ImageView)cv1.findViewById(R.id.imageView1);
			TextView tv_title = (TextView)cv1.findViewById(R.id.textView1);
			
			String cur_language=context.getResources().getConfiguration().locale.getDisplayName();
			// Only this locale gets a set size; other locales keep whatever size the recycled or
			// inflated view already has.
			if (cur_language.contentEquals("English (United States)")){
				tv_title.setTextSize(14);
			}
			
			
			String show_title = context.getString(R.string.exit_entrance)+" "+getGroup(groupPosition);
			tv_title.setText(show_title);
			icon.setImageResource(R.drawable.bus_stop);

			return cv1;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Group and child ids are their positions, which stay stable only while the adapter is rebuilt
	 * on every refresh.
	 */
	public boolean hasStableIds() {
		return true;
	}
	

}
