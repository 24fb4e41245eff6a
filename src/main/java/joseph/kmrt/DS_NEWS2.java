/*
 * Pairs a news category with its array of content entries, giving indexed access to the entries
 * and their count.
 */
package joseph.kmrt;

public class DS_NEWS2 {
	DS_NEWS_CATE news_cate;
	DS_NEWS_CONTENT[] news_content;
	
	
	public DS_NEWS2(DS_NEWS_CATE news_cate,DS_NEWS_CONTENT[] news_content){
		this.news_cate=news_cate;
		
		this.news_content=news_content;
	}
	
	public DS_NEWS_CONTENT getitem(int position){   
		return news_content[position];  
	}
	
	public int getLength(){   
	   return news_content.length;  
	}

}
