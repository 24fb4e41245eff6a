/*
 * Binds Station objects to rows with an icon, two names and a next icon, reusing recycled rows.
 * The constructor fixes the next icon's visibility, and tapping that icon opens TABMISC with the
 * station's id; the row itself is tagged with the id.
 */
package joseph.kmrt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class StationAdapter extends ArrayAdapter<Station> 
{
	   int resourceId; 
	   Context mycontext;
	   LayoutInflater StationInflater;
	   /**
	    * Takes a View visibility constant; the constructor always overwrites this default.
	    */
	   int icon_next_visible=View.INVISIBLE;
	   public StationAdapter(Context context, int id,Station[] objects,int icon_next) 
	   { 
		   super(context, id, objects); 
		   this.resourceId = id; 
		   mycontext=context;
		   this.icon_next_visible=icon_next;
		   StationInflater=LayoutInflater.from(context);
	   } 
	   
	   @Override 
	   public View getView(int position, View convertView, ViewGroup parent) 
	   { 
		   View cv1;
		   if (convertView ==null)
		   {
	         cv1=StationInflater.inflate(R.layout.src_dst_4, parent, false);
		   }
		   else
		   {
				 cv1=convertView;
		   }
		   // Final so that the click listener below can capture it.
		   final Station station = getItem(position);
		   ImageView iv1=(ImageView) cv1.findViewById(R.id.icon);
		   TextView tv1=(TextView) cv1.findViewById(R.id.cname);
           TextView tv2=(TextView) cv1.findViewById(R.id.ename);
           ImageView iv2=(ImageView) cv1.findViewById(R.id.icon_next); 
           iv2.setVisibility(icon_next_visible);
		   if (mycontext.getResources().getConfiguration().locale.getDisplayName().contentEquals("English (United States)"))
		    {
		       tv1.setTextSize(17);
		    }
 		   iv1.setImageResource(station.Rid);
           tv1.setText(station.Cname);
           tv2.setText(station.Ename);
           // The listener reads station.Sid, not this tag.
           iv2.setTag(station.Cname);
           // A new listener on every bind keeps a recycled row from opening the station it showed
           // before.
           iv2.setOnClickListener(new View.OnClickListener() { 
					  @Override
					  public void onClick(View v) {
						
						final Intent myintent1= new Intent();
						myintent1.setClass(v.getContext(),TABMISC.class);
						myintent1.putExtra("sid", station.Sid);
						v.getContext().startActivity(myintent1);
						
					  }
            });
           cv1.setTag(station.Sid);
		   return cv1;
		  
	   } 
}
