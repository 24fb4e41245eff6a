/*
 * Builds a list row for each DS_BUS_INFO, inflating a fresh view on every call. Rows whose bid is
 * "*" get a single-text layout with an icon picked by the row's name. Other rows show a bus icon
 * with the route and the name.
 */
package joseph.kmrt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class BusInfoAdapter extends ArrayAdapter<DS_BUS_INFO> {

	LayoutInflater BusInfoInflater;
	Context mycontext;
	int resourceId;

	public BusInfoAdapter(Context context, int resourceId, DS_BUS_INFO[] objects) {
		super(context, resourceId, objects);
		this.resourceId = resourceId;
		mycontext = context;
		BusInfoInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cv1;
		DS_BUS_INFO businfo = getItem(position);

		if ("*".equals(businfo.bid)) {
			cv1 = BusInfoInflater.inflate(R.layout.lo_icon1_textview1, parent,
					false);
			ImageView iv1 = (ImageView) cv1.findViewById(R.id.i1_tv1_iv);
			TextView tv1 = (TextView) cv1.findViewById(R.id.i1_tv1_tv);
			// Names equal to the inside or outside station-map strings get those map icons; every
			// other "*" row gets the special-runs icon.
			if (businfo.bus_name.contentEquals(mycontext
					.getString(R.string.inside_station_map))) {
				iv1.setImageResource(R.drawable.inside_map_icon);
			} else if (businfo.bus_name.contentEquals(mycontext
					.getString(R.string.outside_station_map))) {
				iv1.setImageResource(R.drawable.outside_map_icon);
			} else {
				iv1.setImageResource(R.drawable.special_runs_icon);
			}
			tv1.setText(businfo.bus_name);
		} else {
			cv1 = BusInfoInflater.inflate(R.layout.lo_icon1_textview2, parent,
					false);
			ImageView iv1 = (ImageView) cv1.findViewById(R.id.imageView1);
			TextView tv1 = (TextView) cv1.findViewById(R.id.textView1);
			TextView tv2 = (TextView) cv1.findViewById(R.id.textView2);

			iv1.setImageResource(R.drawable.bus_64);
			tv2.setText(businfo.bus_name);
			tv1.setText(businfo.bus_route);
		}
		// BusInfo passes this tag to BUSMap, which splits it on ':' into bid and route.
		cv1.setTag(businfo.bid + ":" + businfo.bus_route);
		return cv1;

	}

}
