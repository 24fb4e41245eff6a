/*
 * Holds one exit label with its bus rows, each a string array, giving indexed row access and the
 * row count.
 */
package joseph.kmrt;

public class DS_RealTime_BUS{
	
	String kmrt_exit;
	String[][] bus;
	
	public DS_RealTime_BUS(String kmrt_exit,String[][] bus){
		this.kmrt_exit=kmrt_exit;
		this.bus=bus;
	}

	public String[] getitem(int position){   
		   return bus[position];  
	}
		
	public int getLength(){   
	   return bus.length;  
	}
	
	/**
	 * Strips word from column 1 of every row; rows where that throws are left unchanged.
	 */
	public void filterWord(String word){
		for (int i=0;i<bus.length;i++){
			try{
				bus[i][1] = bus[i][1].replace(word,"");
			} catch (Exception e) {
				//do nothing here
			}
		}
	}
}
