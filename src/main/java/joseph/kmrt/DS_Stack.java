/*
 * Fixed 30-slot stack of strings. push ignores items beyond 30, and pop and getItem return null
 * when the stack is empty. getId maps the top item to its position in a fixed list of tag names.
 */
package joseph.kmrt;

public class DS_Stack{
	String[] items=new String[30];
	int index=0;
	
	public String pop(){
		String ret=null;
		if(index>0){
			ret=items[--index];
		}
	
		return ret;
	}
		
	public void push(String item){

		if(index<30){
			items[index++]=item;
		}
	}
	
	public int getCount(){
		return index;
	}
		
	public String getItem(){
		String ret=null;
		if ((index<31)&&(index>0)){
			ret=items[index-1];
		}
		
		return ret;
	}
	
	public int getId(){
		int tag_index = 0;
		String tags[]={"news","category_id","category_ename","category_cname",
				"category_order","title","content","image_link","published_time",
				"expired_time","contact_info","place_coordinate","kmrt_station_exit",
				"data_source","revoke_action","revoke_time"};
		
		try{
			// Case-insensitive search for the top item in tags, e.g. "Title" gives 5; running past
			// the array throws and leaves tag_index at 16, which becomes -1 below.
			while (!items[index-1].equalsIgnoreCase(tags[tag_index])){
				tag_index++;
			}
		} catch (Exception e){
			
		}
		
		if (tag_index>15){
			tag_index=-1;
		}
		
		return tag_index;
	}				 
}
