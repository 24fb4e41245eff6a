/*
 * Mutable holder for a news category's id, names and order, with total and unread counters
 * starting at zero.
 */
package joseph.kmrt;

public class DS_NEWS_CATE{
	public String cate_id="";
	public String cate_ename="";
	public String cate_cname="";
	public String cate_order="";
	public int total=0;
	public int unread=0;
	
	public DS_NEWS_CATE(){
		
	}
	
}
