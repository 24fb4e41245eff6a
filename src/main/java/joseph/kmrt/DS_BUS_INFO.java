/*
 * Holds one row of the station-bus query: station id, bus id, display name with any mark suffix,
 * and route.
 */
package joseph.kmrt;

public class DS_BUS_INFO {

	String bid = null;
	String bus_name = null;
	String bus_route = null;
	String sid;

	public DS_BUS_INFO(String sid, String bid, String bus_name, String bus_route) {

		this.sid = sid;
		this.bid = bid;
		this.bus_name = bus_name;
		this.bus_route = bus_route;
	}

}
