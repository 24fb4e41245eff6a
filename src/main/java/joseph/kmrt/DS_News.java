/*
 * Flat holder for one news record, combining category fields with the item's text, image link,
 * dates, contact, location, station exit, source and revoke information. Every field starts as an
 * empty string, so string calls on fields that were never set do not meet null.
 */
package joseph.kmrt;

public class DS_News{
	public String cate_id="";
	public String cate_ename="";
	public String cate_cname="";
	public String cate_order="";
	public String title="";
	public String content="";
	public String img_lk="";
	public String pub_date="";
	public String exp_date="";
	public String contact="";
	public String loc_lanlong="";
	public String mrt_station_ex="";
	public String data_src="";
	public String revoke_action="";
	public String revoke_time="";
	
	public DS_News(){
		
	}
	
	public void check_rsv_char(){
			cate_ename=cate_ename.replace("'", "'");
			cate_cname=cate_cname.replace("'", "'");
			title=title.replace("'", "'");
			content=content.replace("'", "'");
			contact=contact.replace("'", "'");
			data_src=data_src.replace("'", "'");
	}
}
