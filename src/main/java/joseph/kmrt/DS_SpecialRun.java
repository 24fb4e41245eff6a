/*
 * Pairs a group label with a table of child rows, giving indexed row access and the row count.
 */
package joseph.kmrt;

public class DS_SpecialRun{
	public String Group;
	public String[][] Child;
	
	public DS_SpecialRun(String group,String[][] child){
		 this.Group=group;
		 this.Child=child;
	}
	
	public String[] getitem(int position){   
	   return Child[position];  
	}
	
	public int getLength(){   
	   return Child.length;  
	}
	
}
