/*
 * Binds parking records to list rows, each inflated fresh from a fixed layout with a name line, a
 * type and price line, and a map icon. A record with exactly two coordinates shows the icon, which
 * carries its name and coordinates in its tag and opens the GoogleMap activity with them; other
 * records hide it.
 */
package joseph.kmrt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RtParkingAdapter extends ArrayAdapter<DS_RealTime_Parking> 
{
	   /**
	    * Stored from the constructor but not read here; getView inflates its own layout instead.
	    */
	   int resourceId; 
	   Context mycontext;
	   LayoutInflater RtParkingInflater;
	   
	   public RtParkingAdapter(Context context, int resource, 
	                        DS_RealTime_Parking[] objects) 
	   { 
		   super(context, resource, objects); 
		   this.resourceId = resource; 
		   mycontext=context;
		   RtParkingInflater=LayoutInflater.from(context);
	   } 
	   
	   @Override 
	   public View getView(int position, View convertView, ViewGroup parent) 
	   { 
		   DS_RealTime_Parking RtParking = getItem(position);
		   // A new row is made on each call, so no setting from an earlier record carries over,
		   // which is why the colour below needs no reset.
		   View cv1=RtParkingInflater.inflate(R.layout.lo_text2_image1, parent, false);
		   ImageView iv1=(ImageView) cv1.findViewById(R.id.imageView1);
		   TextView tv1=(TextView) cv1.findViewById(R.id.textView1);
           TextView tv2=(TextView) cv1.findViewById(R.id.textView2);
           tv1.setPadding(0,7,0,1);
           tv2.setPadding(0,1,0,7);
           // Only a locale whose display name is exactly this text gets the sizes one point
           // smaller.
           if (mycontext.getResources().getConfiguration().locale.getDisplayName().contentEquals("English (United States)"))
           {
           tv1.setTextSize(14);
           tv2.setTextSize(11);
           }
           else
           {
           tv1.setTextSize(15);
           tv2.setTextSize(12);
           }
           try
           {
 		    if(RtParking.latlong.length==2)
 		    {
 		     iv1.setImageResource(R.drawable.google); 	
 		     iv1.setVisibility(View.VISIBLE);
 		     // Example: name A with coordinates 22.6 and 120.3 gives the tag A:22.6,120.3, which
 		     // the handler splits at the colon into the name and coordinate extras.
 		     iv1.setTag(RtParking.name+":"+RtParking.latlong[0]+","+RtParking.latlong[1]);
 		     iv1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					    String tmp[]=v.getTag().toString().split(":");
						Intent intent= new Intent();
						intent.setClass(v.getContext(),GoogleMap.class);
						intent.putExtra("exit_no", "-");
						intent.putExtra("exit_co", "-");
						intent.putExtra("cname", tmp[0]);
						intent.putExtra("ename", "");
						intent.putExtra("coordinate", tmp[1]);
						v.getContext().startActivity(intent);
					    	
				        }
		      });
 		     
 		    }
 		    else
 		    {
 		     iv1.setVisibility(View.INVISIBLE);	
 		    }
           }
           catch(Exception e)
           {
            // A null latlong ends up here and hides the icon, just as a length other than two
            // does.
            iv1.setVisibility(View.INVISIBLE);
           }
		   tv1.setText(RtParking.name+" ["+RtParking.avaliable+"/"+RtParking.total+"]");
		   // Only a numeric availability above zero gets the free-spaces colour.
		   if(RtParking.avaliable.matches("\\d+") && Integer.parseInt(RtParking.avaliable)>0)
		   {
		    tv1.setTextColor(Color.parseColor("#FF0000CC"));
		   }
		   tv2.setText("["+RtParking.type+"] ["+RtParking.price+"]");
	       return cv1;
	   } 
}
