/*
 * Mutable holder for one news item. Text fields default to empty strings, the full-image and
 * thumbnail bytes default to null, and the read flag defaults to 0.
 */
package joseph.kmrt;

public class DS_NEWS_CONTENT{
	public String id="";
	public String title="";
	public String content="";
	public String img_lk="";
	public String pub_date="";
	public String exp_date="";
	public String contact="";
	public String loc_lanlong="";
	public String mrt_station_ex="";
	public String data_src="";
	public byte[] img1=null;
	public byte[] thumb=null;
	public int read=0;
	
	public DS_NEWS_CONTENT(){
		
	}
	
}
