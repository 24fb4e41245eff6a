/*
 * Presents a station's exits as an expandable list: each group is one exit, and each child is one
 * nearby place with two name lines and an optional map button. Group and child data come straight
 * from the DS_Exit array given to the constructor, so counts and rows follow that array by
 * position. When a place has a coordinate, tapping its image packs the exit number, exit
 * coordinate, both names and place coordinate into the view tag, then starts GoogleMap with them
 * as extras marked as coming from "EXITS".
 */
package joseph.kmrt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ExitExpandableListAdapter extends BaseExpandableListAdapter {
	Context context;
	LayoutInflater Inflater;
	DS_Exit[] exits;

	public ExitExpandableListAdapter(Context _Activity_context, DS_Exit[] _exits) {
		this.context = _Activity_context;
		this.Inflater = LayoutInflater.from(_Activity_context);
		this.exits = _exits;
	}

	/**
	 * Each child is a three-string row; Exits.UpdateAdapter fills it with two names in display
	 * order, then the place coordinate.
	 */
	public String[] getChild(int groupPosition, int childPosition) {
		return exits[groupPosition].getitem(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return exits[groupPosition].getLength();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = Inflater.inflate(R.layout.lo_text2_image1, parent, false);

		TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView tv2 = (TextView) convertView.findViewById(R.id.textView2);
		
		//Setting font size
		Configuration config = context.getResources().getConfiguration();
		String locale = config.locale.getDisplayName();
		
		// Only the US English display locale gets an explicit size here; every other locale keeps
		// the size set by the layout.
		if (locale.contentEquals("English (United States)"))
			tv1.setTextSize(15);
		
		String[] child = getChild(groupPosition, childPosition);
		String exit_no = this.exits[groupPosition].Exit_no;
		String exit_co = this.exits[groupPosition].Coordinate;
		
		tv1.setText(child[0]);
		tv2.setText(child[1]);
		
		// An empty coordinate hides the map image; INVISIBLE rather than GONE keeps the row's
		// layout in place.
		if (child[2].length() > 0) {
			iv1.setImageResource(R.drawable.google);
			iv1.setVisibility(View.VISIBLE);
			// The tag joins five fields with colons, for example exit 1, "22.5,120.25", two names
			// and a coordinate. onClick splits on the same colon and reads the fields back by
			// position 0 to 4, so the order here and the order in onClick must match.
			iv1.setTag(exit_no + ":" + exit_co + ":" + child[0] + ":" + child[1] + ":" + child[2]);
			iv1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					String[] tmp = v.getTag().toString().split(":");
					Intent intent = new Intent();
					intent.setClass(v.getContext(), GoogleMap.class);
					intent.putExtra("exit_no", tmp[0]);
					intent.putExtra("exit_co", tmp[1]);
					intent.putExtra("cname", tmp[2]);
					intent.putExtra("ename", tmp[3]);
					intent.putExtra("coordinate", tmp[4]);
					intent.putExtra("parent", "EXITS");
					v.getContext().startActivity(intent);
				} 
			}); 
		} else
			iv1.setVisibility(View.INVISIBLE);
		
		return convertView;
	}

	public String getGroup(int groupPosition) {
		return exits[groupPosition].Exit_no;
	}

	public int getGroupCount() {
		return exits.length;
	}

	/**
	 * Ids are the positions themselves, and hasStableIds reports them as stable.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = Inflater.inflate(R.layout.lo_imageview1_textview1, parent, false);

		ImageView iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView tv1 = (TextView) convertView.findViewById(R.id.textView1);

		//Setting font size
		Configuration config = context.getResources().getConfiguration();
		String locale = config.locale.getDisplayName();
		if (locale.contentEquals("English (United States)"))
			tv1.setTextSize(14);
		
		// The title is the localized label followed by the exit number that getGroup returns.
		String show = this.context.getString(R.string.exit_entrance) + " " + getGroup(groupPosition);
		tv1.setText(show);
		iv1.setImageResource(R.drawable.exit_color_48);
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public boolean hasStableIds() {
		return true;
	}
}
