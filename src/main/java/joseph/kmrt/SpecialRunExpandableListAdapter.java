/*
 * Presents DS_SpecialRun entries as an expandable list: each group is one run, labelled from its
 * code, and each child is a direction and time pair. Children map the N, S and W direction codes
 * to a bound label, a terminal name and a colour, and any other code is treated as the east
 * direction. Rows are inflated only when no recycled view is given.
 */
package joseph.kmrt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class SpecialRunExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Group positions index this array directly, and its length is the group count.
	 */
	DS_SpecialRun specialrun[];
	LayoutInflater Inflater;
	Context context;
	
	public SpecialRunExpandableListAdapter(Context mycontext, DS_SpecialRun[] object)
	{
		super();
		this.context=mycontext;
		this.Inflater=LayoutInflater.from(mycontext);
		this.specialrun=object;
	}
	
	@Override
	public String[] getChild(int groupPosition, int childPosition)
	{
		return specialrun[groupPosition].getitem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are the positions themselves, which hasStableIds reports as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return specialrun[groupPosition].getLength();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLast, View convertView, ViewGroup parent)
	{
		if (convertView==null)
		{
		 convertView=Inflater.inflate(R.layout.lo_text_icon_text_text, parent,false);	
		}
		TextView tv1=(TextView) convertView.findViewById(R.id.textView1);
		ImageView iv1=(ImageView) convertView.findViewById(R.id.imageView1);
		TextView tv2=(TextView) convertView.findViewById(R.id.textView2);
		TextView tv3=(TextView) convertView.findViewById(R.id.textView3);
		// Only this exact locale display name changes the sizes; otherwise the layout's own sizes
		// stand.
		if (context.getResources().getConfiguration().locale.getDisplayName().contentEquals("English (United States)"))
	    {
		tv1.setTextSize(12);
		tv2.setTextSize(12);
		tv3.setTextSize(12);
	    }
		String show1,show2;
		String[] child=getChild(groupPosition,childPosition);
		// child[0] holds the direction and child[1] the time, matching the direction and time
		// columns that SpecialRunActivity reads.
		if (child[0].contentEquals("N"))
	    {
		show1=context.getString(R.string.north_bound);
		show2=context.getString(R.string.ciaotou);
		// Every branch sets the colour, so a recycled row never keeps the colour of a different
		// direction.
		tv1.setTextColor(Color.RED);
		tv1.setTextColor(Color.RED);
	    }
	    else if (child[0].contentEquals("S"))
			{
			show1=context.getString(R.string.south_bound);
			show2=context.getString(R.string.siaogang);
			tv1.setTextColor(Color.RED);
			tv1.setTextColor(Color.RED);
			}
	        else if (child[0].contentEquals("W"))
			  {
			 	show1=context.getString(R.string.west_bound);
				show2=context.getString(R.string.sizihwang);
				tv1.setTextColor(0xFFFFA500);	
				tv1.setTextColor(0xFFFFA500);
			  }
			   else
			   {
				show1=context.getString(R.string.east_bound);
		        show2=context.getString(R.string.daliao);
		        tv1.setTextColor(0xFFFFA500);
		        tv1.setTextColor(0xFFFFA500);
			   }
		tv1.setText(show1);
		tv2.setText(show2);
		tv3.setText(child[1]);
		return convertView;
	}

	@Override
	public String getGroup(int groupPosition)
	{
		return specialrun[groupPosition].Group;
	}

	@Override
	public int getGroupCount()
	{
		return specialrun.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
	{
		if (convertView==null)
		{
		 convertView=Inflater.inflate(R.layout.lo_imageview1_textview1, parent, false);	
		}
		ImageView iv1 = (ImageView) convertView.findViewById(R.id.imageView1);
		TextView tv1 =(TextView) convertView.findViewById(R.id.textView1);
		if (context.getResources().getConfiguration().locale.getDisplayName().contentEquals("English (United States)"))
	    {
		tv1.setTextSize(15);
	    }
		String show;
		// F, L and LL get their own labels; any other group code is shown as a transfer run.
		if(getGroup(groupPosition).contentEquals("F"))
		  show=context.getString(R.string.first_run);
		else if(getGroup(groupPosition).contentEquals("L"))
			show=context.getString(R.string.last_run);
		     else if(getGroup(groupPosition).contentEquals("LL"))
		    	 show=context.getString(R.string.late_night_run);
			 else
				 show=context.getString(R.string.transfer_run);
		tv1.setText(show);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Children can be selected, though this adapter attaches no click handling itself.
		return true;
	}

	@Override
    public boolean hasStableIds()
    {
        return true;
    }

}
