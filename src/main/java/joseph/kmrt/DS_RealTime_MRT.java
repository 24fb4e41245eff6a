/*
 * Holds one real-time train entry: a description with arrival and next-arrival texts.
 */
package joseph.kmrt;

public class DS_RealTime_MRT{
	String descr;
	String arrival;
	String next_arrival;
	
	public DS_RealTime_MRT(String descr,String arrival,String next_arrival){
		this.descr=descr;
		this.arrival=arrival;
		this.next_arrival=next_arrival;
	}
}
