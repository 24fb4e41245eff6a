/*
 * Holds one parking lot's name, type, total and available counts and price as strings, plus a
 * coordinate array.
 */
package joseph.kmrt;

public class DS_RealTime_Parking{
	String name;
	String type;
	String total;
	String avaliable;
	String price;
	String[] latlong;
	
	public DS_RealTime_Parking(String name,String type,String total,String avaliable,String price,String[] latlong){
		this.name=name;
		this.type=type;
		this.total=total;
		this.avaliable=avaliable;
		this.price=price;
		this.latlong=latlong;
	}
	
}
