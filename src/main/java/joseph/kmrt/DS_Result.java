/*
 * Holds a label and value for a result row, with two int flags for icon visibility and
 * clickability.
 */
package joseph.kmrt;

public class DS_Result {
	String label;
	String var;
	int icon_visible;
	int clickable;
	
	public DS_Result(String label,String var,int icon_visible,int clickable){
		this.label=label;
		this.var=var;
		this.icon_visible=icon_visible;
		this.clickable=clickable;
	}

}
