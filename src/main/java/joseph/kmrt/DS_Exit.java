/*
 * Groups one exit's number and coordinate with a table of places, each row a string array, giving
 * row access by index and the row count.
 */
package joseph.kmrt;

public class DS_Exit {
	public String Exit_no;
	public String Coordinate;
	public String[][] Places;
	
	public DS_Exit(String exit_no,String coordinate,String[][] places){
		this.Exit_no=exit_no;
		this.Coordinate=coordinate;
		this.Places=places;
	}
	
	public String[] getitem(int position){   
	   return Places[position];  
	}
	
	public int getLength(){   
	   return Places.length;  
	}
}
