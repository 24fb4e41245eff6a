/*
 * Expandable list adapter over an array of DS_NEWS2. Each entry is a category group whose children
 * are DS_NEWS_CONTENT news items. Group rows show the category name with unread and total counts.
 * Child rows show the title, colored by read state, the publication date, and either the stored
 * thumbnail or a download handed to ImageDownloader, plus a delete button. The delete button asks
 * for confirmation and then calls rm_news on the hosting news activity. Db_init must run before
 * update_DB, because it opens the database that update_DB writes image blobs into.
 */
package joseph.kmrt;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

public class NewsExpandableListAdapter extends BaseExpandableListAdapter {
	// Sometimes, you may not want the child IDs to be the same across groups. If that's the case, override getChildId(int, int) to return a unique childId given the group/child pair.
	Context context;
	/**
	 * Group data; getGroupCount treats null as zero groups, while the other accessors index this
	 * array directly.
	 */
	DS_NEWS2 news[];
	LayoutInflater Inflater;
	/**
	 * Stays null until Db_init runs.
	 */
	SQLiteDatabase db; // Database initialization
	private DatabaseHelper helper; // Database initialization
	public NewsExpandableListAdapter(Context context, DS_NEWS2[] array) {
		this.context = context;
		Inflater = LayoutInflater.from(context);
		news = array;
	}
	public void Db_init(){
		// Database initiation
		helper = new DatabaseHelper(context);
		try {
			// An IOException from createDataBase is rethrown as an Error, so a failed setup aborts
			// the caller instead of returning.
			helper.createDataBase();						// Create tables
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			db = helper.openDataBase();						// Activate the database
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	public void update_DB(byte thumb[], byte img1[], String row_id){
		ContentValues cv1 = new ContentValues();
		cv1.put("img1", img1);
		cv1.put("thumbnail", thumb);
		String where = "id=?";
		// The commit marker is set only after update returns. When an SQLException occurs,
		// endTransaction rolls the change back and the caller is not told.
		db.beginTransaction();
		try{
			Log.d("joseph.kmrt.NewsExpandablelist.update_DB()", "id=" + row_id);
			// Matches on the id column; if no row has this id, nothing changes.
			db.update("news", cv1, where, new String[]{row_id});
			db.setTransactionSuccessful();
		}catch(SQLException EE){
		}
		db.endTransaction();
	}
	@Override
	public DS_NEWS_CONTENT getChild(int groupPosition, int childPosition) {
		return news[groupPosition].getitem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return news[groupPosition].getLength();
	}
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final DS_NEWS_CONTENT news_content;
		final View view;
		ImageView iv1;
		ImageView iv2;
		TextView tv1;
		TextView tv2;
		ProgressBar pb1;
		
		// Recycled rows keep their old contents, so every widget below is set again on each call.
		if (convertView == null) {
			view = Inflater.inflate(R.layout.lo_icon2_text2, parent, false);
		}else{
			view = convertView;
		}

		iv1 = (ImageView) view.findViewById(R.id.imageView1);
		iv2 = (ImageView) view.findViewById(R.id.imageView2);
		pb1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		tv1 = (TextView) view.findViewById(R.id.textView1);
		tv2 = (TextView) view.findViewById(R.id.textView2);
		
		news_content = getChild(groupPosition, childPosition);
		// Stored thumbnail bytes are decoded directly. Otherwise a new ImageDownloader is created
		// for this bind and handed the item id, the image view and the progress bar.
		if(news_content.thumb != null){
			Bitmap b = BitmapFactory.decodeByteArray(news_content.thumb, 0, news_content.thumb.length);
			iv1.setImageBitmap(b);
			iv1.setAdjustViewBounds(true);
			// Together with setAdjustViewBounds, this limits the thumbnail to 60 px wide while
			// keeping its proportions.
			iv1.setMaxWidth(60);
			pb1.setVisibility(View.GONE);	// A GONE ProgressBar takes no space at all
			iv1.setVisibility(View.VISIBLE);
		}else{
			ImageDownloader  imgdownloader = new ImageDownloader(context);
			imgdownloader.download(news_content.id, iv1, pb1);
		}
		
		iv2.setImageResource(R.drawable.eraser);
		
		tv1.setText(news_content.title);
		// Only read == 1 gets the muted color; any other value gets the dark one. Both constants
		// are ARGB with full opacity.
		if(news_content.read == 1){
			tv1.setTextColor(0xFF999966);
		}else{
			tv1.setTextColor(0xFF330033);
		}
		String show = "news_content[title] " + news_content.title + " read=" + Integer.toString(news_content.read);
		Log.d("joseph.kmrt_NewsExpandableListArray", show);
		tv2.setText(news_content.pub_date);

		// Together with single-line mode, long titles are cut at the end.
		tv1.setEllipsize(TextUtils.TruncateAt.END);	// Exceeded text would be displayed as "...".
		tv1.setSingleLine(true);
		// A new listener is attached on every bind and captures the final news_content, so a
		// recycled row deletes the item it currently shows.
		iv2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(v.getContext()).create();

				alertDialog.setTitle("Delete News");
				alertDialog.setMessage("Are you sure ?");
				
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// The cast requires the row's context to be the news activity; any other
	                	// host throws ClassCastException.
	                	news news_class = (news) v.getContext();
	                	news_class.rm_news(news_content.id);
	                } });
				
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                } });
				
				alertDialog.show();
			}
		});
		// The row's tag carries the news id of the item it currently shows.
		view.setTag(news_content.id);
		
		return view;
	}

	@Override
	public DS_NEWS_CATE getGroup(int groupPosition) {
		return news[groupPosition].news_cate;
	}

	@Override
	public int getGroupCount() {
		return (news != null) ? news.length : 0;
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final View view;
		TextView tv1;
		TextView tv2;
		if (convertView == null) {
			view = Inflater.inflate(R.layout.lo_text2h, parent, false);
		}else{
			view = convertView;
		}
		tv1 = (TextView) view.findViewById(R.id.textView1);
		tv2 = (TextView) view.findViewById(R.id.textView2);
		DS_NEWS_CATE news_cate = getGroup(groupPosition);
		tv1.setText(news_cate.cate_cname);
		// Produces text such as "<new_arrival_news> 3 <total> 12<piece>", with no space before the
		// piece string.
		tv2.setText(context.getString(R.string.new_arrival_news) + " " + news_cate.unread + " " + context.getString(R.string.total) + " " + news_cate.total + context.getString(R.string.piece));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
