/*
 * Shows stored news grouped by category in an expandable list, and refreshes the stored news from
 * two XML feeds. The database opened in onCreate is shared by the UI thread and one download
 * thread started by create_thread. run() first applies revocations (CheckRevoke, then Run_Revoke),
 * then prunes old items and fetches new ones (UpdateXml, then update_DB_News), and at the end
 * posts message 0. The handler then rebuilds the list on the thread that owns the views.
 * UpdateAdapter turns the news and news_cate tables into the adapter's category and item arrays,
 * and expand_all may run only after an adapter has been set.
 */
package joseph.kmrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements Runnable so that the activity itself serves as the body of the download thread.
 */
public class news extends Activity implements Runnable {
	private DatabaseHelper helper;
	ExpandableListView elv1;
	ToggleButton tb1;
	NewsExpandableListAdapter news_adapter;
	SQLiteDatabase db;
	private ProgressDialog pd;

	/**
	 * Holds whether groups are shown expanded; every list rebuild reapplies it, and the toggle
	 * button changes it.
	 */
	boolean expand = true;

	/**
	 * Built without a looper argument, so it is bound to the looper of the thread that constructs
	 * the activity, and handleMessage runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Rebuild failures are swallowed so that the dismiss below still runs and the
					// non-cancelable progress dialog always closes.
					news_adapter = UpdateAdapter();
					elv1.setAdapter(news_adapter);
					expand_all(expand);
				} catch (Exception e) {
				}
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_expandablelist1);
		elv1 = (ExpandableListView) findViewById(R.id.expandableListView1);
		tb1 = (ToggleButton) findViewById(R.id.toggleButton1);
		tb1.setVisibility(View.VISIBLE);
		tb1.setChecked(expand);
		tb1.setTextOn(getString(R.string.collapse));
		tb1.setTextOff(getString(R.string.expand));
		// 設定ExpandableListView之Group與Group之間的分隔條
		elv1.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xEEE8AA, 0xFFEEE8AA, 0xEEE8AA }));
		elv1.setDividerHeight(2);
		elv1.setFooterDividersEnabled(false);
		// 設定ExpandableListView之在展開時，每一個child的底線
		elv1.setChildDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xDCDCDC, 0xFFDCDCDC, 0xDCDCDC }));
		helper = new DatabaseHelper(this);
		// The screen cannot work without the database, so a failure to create it becomes an Error
		// and an open failure is rethrown.
		try {
			helper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		try {
			db = helper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		elv1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The row view's tag carries the news id, which news_detail receives as the
				// "news_id" extra; returning true marks the click as handled.
				String news_id = v.getTag().toString();
				Intent intent = new Intent();
				intent.putExtra("news_id", news_id);
				intent.setClass(news.this, news_detail.class);
				startActivity(intent);

				return true;
			}
		});
		tb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field is updated first, so later rebuilds in the handler, onResume and
				// rm_news keep the state the user chose.
				expand = isChecked;
				expand_all(expand);

			}

		});
		// The download starts only after the database and the list are ready, because both the
		// thread and the handler use them.
		create_thread();
	}

	/**
	 * getActiveNetworkInfo gives null when no network is active; the resulting exception is caught
	 * and the method returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean ret = false;
		try {
			ret = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e1) {
		}
		return ret;
	}

	protected void alert(String title, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		// The OK button only closes the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		alertDialog.show();
	}

	protected void create_thread() {
		// When offline, no thread starts and no progress dialog exists; the list shows only what
		// onResume loads from the database, and an alert says why.
		if (isOnline()) {
			// The dialog is indeterminate and not cancelable, so it stays up until the handler or
			// onDestroy dismisses it.
			pd = ProgressDialog.show(this, "News", "Downloading News...", true, false);
			// The download thread holds its own reference, so closing the database in onDestroy
			// leaves it open until the thread has written the news.
			db.acquireReference();
			Thread thread = new Thread(this);
			thread.start();
		} else
			alert(getString(R.string.news_alert_title), getString(R.string.news_alert_msg));

	}

	@Override
	public void run() {
		// A Looper is prepared because Toast.makeText, which the parsers can reach on this thread,
		// needs one on the calling thread.
		Looper.prepare();
		// Revocations run before new items are fetched, so an item deleted here is inserted again
		// by UpdateXml if the latest feed still carries it.
		CheckRevoke();
		UpdateXml();
		// Drops the reference taken in create_thread; if onDestroy has already closed the
		// database, this is the point where it really closes.
		db.releaseReference();
		// Message 0 makes the handler rebuild the list from the new rows and dismiss the progress
		// dialog.
		handler.sendEmptyMessage(0);
		// The looper is quit before it loops, so the thread ends here.
		Looper.myLooper().quit();
		Looper.loop();
	}

	/**
	 * Builds one DS_NEWS2 per category that has at least one item with rm = 0, each holding the
	 * category and that category's items, newest first.
	 */
	protected NewsExpandableListAdapter UpdateAdapter() {
		DS_NEWS2[] news = null;
		String sqlst = "a.cate_id = b.cate_id and b.rm = 0";
		// The comma table list plus the where text form an implicit join that keeps only
		// categories with a non-removed item; DISTINCT folds the repeated category rows into one
		// per cate_id, ordered by disp_order.
		Cursor c1 = db.query("news_cate as a, news as b", new String[] { "DISTINCT a.cate_id", "cname", "ename", "disp_order" }, sqlst, null, null, null, "disp_order");
		int c1_count = c1.getCount();
		if (c1_count > 0) {
			news = new DS_NEWS2[c1_count];
			c1.moveToFirst();
			for (int i = 0; i < c1_count; i++) {
				DS_NEWS_CATE news_cate = new DS_NEWS_CATE();
				news_cate.cate_id = c1.getString(0);
				news_cate.cate_cname = c1.getString(1);
				news_cate.cate_ename = c1.getString(2);
				news_cate.cate_order = c1.getString(3);
				// The category id is bound as an argument for the three per-category queries
				// below.
				String[] cate_args = new String[] { String.valueOf(news_cate.cate_id) };
				sqlst = "cate_id=? and rm = 0";
				Cursor c2 = db.query("news", new String[] { "id", "title", "content", "img_lk", "pub_date", "exp_date", "contact", "loc_lanlong", "mrt_station_ex", "data_src", "img1", "read",
						"thumbnail" }, sqlst, cate_args, null, null, "pub_date DESC");
				int c2_count = c2.getCount();
				DS_NEWS_CONTENT[] news_content = null;
				if (c2_count > 0) {

					// unread counts items with read = 0 and total counts all non-removed items; a
					// category with 5 non-removed items, 2 of them unread, gets unread 2 and total
					// 5.
					sqlst = "cate_id=? and rm=0 and read=0 ";
					Cursor c3 = db.query("news", new String[] { "COUNT(id)" }, sqlst, cate_args, null, null, null);
					if (c3.getCount() > 0) {
						c3.moveToFirst();
						news_cate.unread = c3.getInt(0);
						c3.close();
					}

					sqlst = "cate_id=? and rm=0";
					c3 = db.query("news", new String[] { "COUNT(id)" }, sqlst, cate_args, null, null, null);
					if (c3.getCount() > 0) {
						c3.moveToFirst();
						news_cate.total = c3.getInt(0);
						c3.close();
					}

					news_content = new DS_NEWS_CONTENT[c2_count];
					c2.moveToFirst();
					for (int j = 0; j < c2_count; j++) {
						news_content[j] = new DS_NEWS_CONTENT();
						news_content[j].id = c2.getString(0);
						news_content[j].title = c2.getString(1);
						news_content[j].content = c2.getString(2);
						news_content[j].img_lk = c2.getString(3);
						news_content[j].pub_date = c2.getString(4);
						news_content[j].exp_date = c2.getString(5);
						news_content[j].contact = c2.getString(6);
						news_content[j].loc_lanlong = c2.getString(7);
						news_content[j].mrt_station_ex = c2.getString(8);
						news_content[j].data_src = c2.getString(9);

						// Columns are read by their position in the selection list: 12 is
						// thumbnail and 11 is read, while img1 at 10 is selected but not copied.
						news_content[j].thumb = c2.getBlob(12);
						news_content[j].read = c2.getInt(11);
						c2.moveToNext();
					}
					c2.close();
				}
				// A category whose item query returned no rows is still added, with a null item
				// array.
				news[i] = new DS_NEWS2(news_cate, news_content);
				c1.moveToNext();
			}
		}// news stays null when there is nothing to show
		c1.close();
		// The adapter receives null when no category qualified.
		NewsExpandableListAdapter new_adaptor = new NewsExpandableListAdapter(news.this, news);
		return new_adaptor;
	}

	/**
	 * Reads the revocation feed and calls Run_Revoke once for each news element that closes.
	 */
	protected void CheckRevoke() {
		StringBuffer strBuf = new StringBuffer();
		// Event Type
		int eventType;

		DS_News mnews = null;
		// Each start tag is pushed and each end tag popped, so the top of the stack is always the
		// innermost open element; stack.getId() of that element decides where its text goes.
		DS_Stack stack = new DS_Stack();
		String host = "news-revoke.example";
		String file = "/news/get_revoked_news_byxml";

		// A network or parse failure ends the whole pass quietly, and items that Run_Revoke
		// already applied stay in the database.
		try {
			URL url = new URL("http", host, file);
			Log.d("joseph.kmrt.CheckRevoke", "Access " + url.toString());
			InputStream is = url.openStream();
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpParser = xmlPullParserFactory.newPullParser();
			xpParser.setInput(is, "utf-8");
			eventType = xpParser.next();
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				else if (eventType == XmlPullParser.START_TAG) {
					strBuf.append(xpParser.getName());
					stack.push(xpParser.getName());
					Log.d("joseph.kmrt.CheckRevoke()", "START_TAG " + xpParser.getName() + " been pushed and index=" + Integer.toString(stack.index));
					// A fresh DS_News begins at each news start tag, so fields never carry over
					// from the previous item.
					if (stack.getItem().equalsIgnoreCase("news")) // start of a news item
						mnews = new DS_News();
				} else if (eventType == XmlPullParser.TEXT) {
					String tmp = xpParser.getText();
					strBuf.append(tmp);
					// Each id from 1 to 15 picks the field this text is appended to; appending,
					// rather than assigning, keeps all text events of one element. Id 0 and
					// unknown ids drop the text.
					switch (stack.getId()) {
					case 0:
						break;
					case 1:
						if (mnews != null) {
							mnews.cate_id = mnews.cate_id + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.cate_id is concated");
						} else {
							// Text for a field that arrives before any news start tag has no item
							// to go to; a Toast reports it, which needs the Looper prepared in
							// run().
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
						if (mnews != null) {
							mnews.cate_ename = mnews.cate_ename + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.cate_ename is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						if (mnews != null) {
							mnews.cate_cname = mnews.cate_cname + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.cate_cname is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 4:
						if (mnews != null) {
							mnews.cate_order = mnews.cate_order + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.cate_order is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 5:
						if (mnews != null) {
							mnews.title = mnews.title + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.title is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 6:
						if (mnews != null) {
							mnews.content = mnews.content + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.content is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 7:
						if (mnews != null) {
							mnews.img_lk = mnews.img_lk + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.img_lk is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 8:
						if (mnews != null) {
							mnews.pub_date = mnews.pub_date + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.pub_date is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 9:
						if (mnews != null) {
							mnews.exp_date = mnews.exp_date + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.exp_date is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 10:
						if (mnews != null) {
							mnews.contact = mnews.contact + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.contact is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 11:
						if (mnews != null) {
							mnews.loc_lanlong = mnews.loc_lanlong + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.lanlong is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 12:
						if (mnews != null) {
							mnews.mrt_station_ex = mnews.mrt_station_ex + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.mrt_station_ex is concated:" + mnews.mrt_station_ex);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 13:
						if (mnews != null) {
							mnews.data_src = mnews.data_src + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.data_src concated:" + mnews.data_src);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					// Ids 14 and 15 carry the revoke action and the revoke time, and only this
					// feed reads them.
					case 14:
						if (mnews != null) {
							mnews.revoke_action = mnews.revoke_action + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.revoke_action concated:" + mnews.revoke_action);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 15:
						if (mnews != null) {
							mnews.revoke_time = mnews.revoke_time + tmp;
							Log.d("joseph.kmrt.CheckRevoke()", "mnews.revoke_time concated:" + mnews.revoke_time);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;

					}

				} else if (eventType == XmlPullParser.END_TAG) {
					Log.d("joseph.kmrt.CheckRevoke()", "End_TAG " + xpParser.getName() + " is met");
					strBuf.append(xpParser.getName());
					String pop = stack.pop();
					Log.d("joseph.kmrt.CheckRevoke()", pop + " been popped up and" + Integer.toString(stack.index));
					// The item is applied when its own news end tag closes, after all of its child
					// elements have filled the fields.
					if (pop.equalsIgnoreCase("news") && mnews != null) {
						Log.d("joseph.kmrt.Check_Revoke", "Run_Revoke()");
						Run_Revoke(mnews);
						Log.d("joseph.kmrt.Check_Revoke", "Run_Revoke() finished");
					}

				}
				eventType = xpParser.next();
				Log.d("joseph.kmrt.CheckRevoke()", "xpParser.next()");
			}
			is.close();

		} catch (IOException | XmlPullParserException e) {

		}

	}

	/**
	 * Prunes expired items, then fetches the latest feed and stores only the items not yet
	 * present.
	 */
	protected void UpdateXml() {
		StringBuffer strBuf = new StringBuffer();
		// Event Type
		int eventType;

		DS_News mnews = null;
		DS_Stack stack = new DS_Stack();

		String host = "news-latest.example";
		String file = "/news/get_latest_news_byxml";
		// Matches items with no exp_date that were published more than 7 days ago, and items whose
		// exp_date has passed. For example, an item published 8 days ago with no exp_date is
		// deleted, and one published 6 days ago stays. In SQLite, a double-quoted name that
		// matches a column, such as "pub_date", reads that column, while "now" matches no column
		// and is taken as text.
		String sqlst = "(date(\"now\")>date(\"pub_date\",\"+7 days\") and exp_date=\"\") or (date(\"now\") > date(\"exp_date\"))";

		// Delete over 7day news
		try {
			// A failing delete is ignored, and the fetch still runs.
			db.delete("news", sqlst, null);
		} catch (Exception e1) {
		}

		// Construct query string
		try {
			// The newest stored pub_date is sent in the path as "/ALL/<date>/"; spaces in it
			// become %20, so a date and time separated by a space form one path segment.
			Cursor c = db.query("news", new String[] { "MAX(pub_date)" }, null, null, null, null, null);
			// An empty table gives a null maximum, and then all the latest news are asked for.
			if (c.moveToFirst() && !c.isNull(0)) {
				String date = c.getString(0).replace(" ", "%20");
				file = file + "/ALL/" + date + "/";
			}
			c.close();
		} catch (Exception e1) {
		}

		try {
			URL url = new URL("http", host, file);
			InputStream is = url.openStream();
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpParser = xmlPullParserFactory.newPullParser();
			xpParser.setInput(is, "utf-8");
			eventType = xpParser.next();
			while (true) {
				if (eventType == XmlPullParser.END_DOCUMENT)
					break;

				else if (eventType == XmlPullParser.START_TAG) {
					strBuf.append(xpParser.getName());
					stack.push(xpParser.getName());
					Log.d("joseph.kmrt.news", "START_TAG " + xpParser.getName() + " been pushed and index=" + Integer.toString(stack.index));
					if (stack.getItem().equalsIgnoreCase("news")) // start of a news item
						mnews = new DS_News();
				} else if (eventType == XmlPullParser.TEXT) {
					String tmp = xpParser.getText();
					strBuf.append(tmp);
					// Routing works as in CheckRevoke, but only ids 1 to 13 are used, so the
					// revoke fields keep whatever DS_News starts them with.
					switch (stack.getId()) {
					case 0:
						break;
					case 1:
						if (mnews != null) {
							mnews.cate_id = mnews.cate_id + tmp;
							Log.d("joseph.kmrt.news", "mnews.cate_id is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 2:
						if (mnews != null) {
							mnews.cate_ename = mnews.cate_ename + tmp;
							Log.d("joseph.kmrt.news", "mnews.cate_ename is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 3:
						if (mnews != null) {
							mnews.cate_cname = mnews.cate_cname + tmp;
							Log.d("joseph.kmrt.news", "mnews.cate_cname is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 4:
						if (mnews != null) {
							mnews.cate_order = mnews.cate_order + tmp;
							Log.d("joseph.kmrt.news", "mnews.cate_order is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 5:
						if (mnews != null) {
							mnews.title = mnews.title + tmp;
							Log.d("joseph.kmrt.news", "mnews.title is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 6:
						if (mnews != null) {
							mnews.content = mnews.content + tmp;
							Log.d("joseph.kmrt.news", "mnews.content is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 7:
						if (mnews != null) {
							mnews.img_lk = mnews.img_lk + tmp;
							Log.d("joseph.kmrt.news", "mnews.img_lk is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 8:
						if (mnews != null) {
							mnews.pub_date = mnews.pub_date + tmp;
							Log.d("joseph.kmrt.news", "mnews.pub_date is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 9:
						if (mnews != null) {
							mnews.exp_date = mnews.exp_date + tmp;
							Log.d("joseph.kmrt.news", "mnews.exp_date is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 10:
						if (mnews != null) {
							mnews.contact = mnews.contact + tmp;
							Log.d("joseph.kmrt.news", "mnews.contact is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 11:
						if (mnews != null) {
							mnews.loc_lanlong = mnews.loc_lanlong + tmp;
							Log.d("joseph.kmrt.news", "mnews.lanlong is concated");
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 12:
						if (mnews != null) {
							mnews.mrt_station_ex = mnews.mrt_station_ex + tmp;
							Log.d("joseph.kmrt.news", "mnews.mrt_station_ex is concated:" + mnews.mrt_station_ex);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;
					case 13:
						if (mnews != null) {
							mnews.data_src = mnews.data_src + tmp;
							Log.d("joseph.kmrt.news", "mnews.data_src concated:" + mnews.data_src);
						} else {
							String show = "mnews is null";
							Toast.makeText(this, show, Toast.LENGTH_LONG).show();
						}
						break;

					default:
						break;

					}

				} else if (eventType == XmlPullParser.END_TAG) {
					Log.d("joseph.kmrt.news", "End_TAG " + xpParser.getName() + " is met");
					strBuf.append(xpParser.getName());
					String pop = stack.pop();
					Log.d("joseph.kmrt.news", pop + " been popped up and" + Integer.toString(stack.index));
					// update_DB_News runs once for each news element that closes.
					if (pop.equalsIgnoreCase("news") && mnews != null) {
						Log.d("joseph.kmrt.news", "pre-update_DB station_ex=" + mnews.mrt_station_ex + " data_src=" + mnews.data_src);
						update_DB_News(mnews);
						Log.d("joseph.kmrt.news", "mnews has been updated into DB;");
					}

				}
				eventType = xpParser.next();
				Log.d("joseph.kmrt.news", "xpParser.next()");
			}
			is.close();

		} catch (IOException | XmlPullParserException e) {

		}

	}

	/**
	 * Applies one revocation: "delete" removes matching rows, "update" rewrites one matching row,
	 * and any other action does nothing. Items are matched by category id, title and publication
	 * date.
	 */
	public void Run_Revoke(DS_News news) {
		// Called before any field is read, as in update_DB_News, so both paths prepare fields the
		// same way.
		news.check_rsv_char();
		Log.d("joseph.kmrt.Run_Revoke", news.title + ":Action=" + news.revoke_action);
		int ACTION = -1; // default=none;
		// contentEquals compares exactly, so the feed's text must match in case and spacing.
		if (news.revoke_action.contentEquals("delete"))
			ACTION = 0; // delete
		else if (news.revoke_action.contentEquals("update"))
			ACTION = 1; // update
		Log.d("joseph.kmrt.Run_Revoke", news.title + ":Action=" + Integer.toString(ACTION));
		String sqlst;
		switch (ACTION) {
		case 0: // delete
			sqlst = "cate_id=? and title=? and pub_date=?";
			db.beginTransaction();
			try {
				// Removes every row with the same category, title and publication date; if nothing
				// matches, nothing is deleted and the transaction still commits.
				db.delete("news", sqlst, new String[] { String.valueOf(news.cate_id), String.valueOf(news.title), String.valueOf(news.pub_date) });
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			break;
		case 1: // update
			ContentValues cv1 = new ContentValues();
			ContentValues cv2 = new ContentValues();

			cv1.put("cate_id", news.cate_id);
			cv1.put("ename", news.cate_ename);
			cv1.put("cname", news.cate_cname);
			// cate_order must parse as an int; disp_order is the value UpdateAdapter sorts
			// categories by.
			cv1.put("disp_order", Integer.parseInt(news.cate_order));
			db.beginTransaction();
			try {
				// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
				// throwing, so a conflicting category row leaves news_cate unchanged.
				db.insert("news_cate", null, cv1);
				db.setTransactionSuccessful();

			} catch (Exception e) {
			}
			db.endTransaction();

			// Only a row whose stored revoke_time compares unequal to this one is returned. The
			// update below stores the new revoke_time, so a second pass with the same revocation
			// finds no row and changes nothing.
			String target_id = checkTuple_4_revoke(news.cate_id, news.title, news.pub_date, news.revoke_time);
			Log.d("joseph.kmrt.Run_Revoke", news.title + ":Action=" + Integer.toString(ACTION) + ":target_id=" + target_id);

			if (!target_id.contentEquals("")) {
				byte[] img = null;
				// Both images are set to null, so pictures stored for the earlier version are not
				// kept for the changed item.
				cv2.put("img1", img);
				cv2.put("thumbnail", img);
				cv2.put("cate_id", news.cate_id);
				cv2.put("title", news.title);
				cv2.put("pub_date", news.pub_date);
				cv2.put("content", news.content);
				cv2.put("img_lk", news.img_lk);
				cv2.put("exp_date", news.exp_date);
				cv2.put("contact", news.contact);
				cv2.put("loc_lanlong", news.loc_lanlong);
				cv2.put("mrt_station_ex", news.mrt_station_ex);
				cv2.put("data_src", news.data_src);
				cv2.put("revoke_time", news.revoke_time);
				db.beginTransaction();
				try {
					sqlst = "id=?";
					db.update("news", cv2, sqlst, new String[] { target_id });
					db.setTransactionSuccessful();
				} catch (Exception e) {
					Log.d("joseph.kmrt.Run_Revoke", news.title + ":Action=" + Integer.toString(ACTION) + ":target_id=" + target_id + ":RT=error");
				} finally {
					db.endTransaction();
				}
			}

			break;
		default:
			// do Nothing
		}
	}

	/**
	 * Stores one fetched item: first its category, then the item itself if no row has the same
	 * category id, title and publication date.
	 */
	public void update_DB_News(DS_News news) {
		news.check_rsv_char();
		ContentValues cv1 = new ContentValues();
		ContentValues cv2 = new ContentValues();

		cv1.put("cate_id", news.cate_id);
		cv1.put("ename", news.cate_ename);
		cv1.put("cname", news.cate_cname);
		cv1.put("disp_order", Integer.parseInt(news.cate_order));
		db.beginTransaction();
		try {
			db.insert("news_cate", null, cv1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		// checkTuple below 1 means no stored copy exists; an item that is already stored is
		// skipped, so its read flag and images stay as they were.
		if (checkTuple(news.cate_id, news.title, news.pub_date) < 1) {
			// New items start without images; update_img1 can fill them in later.
			byte[] img = null;
			cv2.put("img1", img);
			cv2.put("thumbnail", img);
			cv2.put("cate_id", news.cate_id);
			cv2.put("title", news.title);
			cv2.put("pub_date", news.pub_date);
			cv2.put("content", news.content);
			cv2.put("img_lk", news.img_lk);
			cv2.put("exp_date", news.exp_date);
			cv2.put("contact", news.contact);
			cv2.put("loc_lanlong", news.loc_lanlong);
			cv2.put("mrt_station_ex", news.mrt_station_ex);
			cv2.put("data_src", news.data_src);
			db.beginTransaction();
			try {
				db.insert("news", null, cv2);
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		}
		return;
	}

	/**
	 * Downloads the picture at uri, stores a version 250 wide as img1 plus a thumbnail 48 wide,
	 * and returns the thumbnail bytes or null. A failed download yields null images, which are
	 * still written to the row.
	 */
	public byte[] update_img1(String id, String uri) {
		ContentValues cv1 = new ContentValues();
		byte[] ret = null;
		byte[] img1 = shrink_img(downloadImage(uri), 250);
		cv1.put("img1", img1);
		db.beginTransaction();
		try {
			String sqlst = "id=?";
			// The thumbnail is scaled from the already shrunk img1, not from the downloaded bytes.
			ret = shrink_img(img1, 48);
			cv1.put("thumbnail", ret);
			db.update("news", cv1, sqlst, new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = null;
		} finally {
			db.endTransaction();
		}
		return ret;

	}

	/**
	 * Scales to exactly THUMBNAIL_SIZE wide; the height uses integer division and is then cut to
	 * 80%. For example, 1000x600 at 250 gives wratio 4, then 600/4 = 150, then 150*0.8 = 120, so
	 * the result is 250x120. A 200x100 image at 250 gives wratio 1 and a 250x80 result, so small
	 * images are enlarged.
	 */
	public byte[] shrink_img(byte[] bm, int THUMBNAIL_SIZE) {
		byte[] ret = null;
		try {
			Bitmap thumb = BitmapFactory.decodeByteArray(bm, 0, bm.length);
			int wratio = (int) Math.ceil((double) thumb.getWidth() / THUMBNAIL_SIZE);
			int set_height = (int) Math.floor((thumb.getHeight() / wratio) * 0.8);
			thumb = Bitmap.createScaledBitmap(thumb, THUMBNAIL_SIZE, set_height, false);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			ret = baos.toByteArray();

		} catch (Exception e) {
			// Null input, undecodable bytes (decodeByteArray returns null) and a zero target
			// height, such as 1000x3 at 250, all end here and return null.
			ret = null;
		}
		return ret;
	}

	public byte[] downloadImage(String URL) {
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		HttpGet mHttpGet = new HttpGet(URL);
		HttpResponse mHttpResponse = null;
		byte[] ret = null;

		try {
			mHttpResponse = mHttpClient.execute(mHttpGet);
		} catch (Exception e) {
		}
		// Only status 200 yields bytes; any other status, or a failed execute, returns null.
		if (mHttpResponse != null && mHttpResponse.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = mHttpResponse.getEntity();

			try {
				ret = EntityUtils.toByteArray(entity);

			} catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Counts stored rows with this category id, title and pub_date; String.valueOf turns a null
	 * argument into the text "null".
	 */
	public int checkTuple(String cate_id, String title, String pub_date) {
		int ret = 0;
		String sqlst = "cate_id=? and title=? and pub_date=?";
		Cursor c = db.query("news", new String[] { "Count(id)" }, sqlst, new String[] { String.valueOf(cate_id), String.valueOf(title), String.valueOf(pub_date) }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Returns the id of the first matching row, or "" when none matches; Run_Revoke treats "" as
	 * nothing to update.
	 */
	public String checkTuple_4_revoke(String cate_id, String title, String pub_date, String revoke_time) {
		String ret = "";
		String sqlst = "cate_id=? and title=? and pub_date=? and revoke_time !=?";
		Log.d("joseph.kmrt.checkTuple_4_revoke", sqlst);
		Cursor c = db.query("news", new String[] { "id" }, sqlst,
				new String[] { String.valueOf(cate_id), String.valueOf(title), String.valueOf(pub_date), String.valueOf(revoke_time) }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			ret = c.getString(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Marks the item removed instead of deleting it: rm = 1 hides it from every UpdateAdapter
	 * query, and img1 is cleared. The list is then rebuilt with the current expand state.
	 */
	protected void rm_news(String news_id) {
		ContentValues cv1 = new ContentValues();
		cv1.put("rm", 1);
		cv1.put("img1", "");
		String where = "id=?";
		db.update("news", cv1, where, new String[] { String.valueOf(news_id) });
		try {
			news_adapter = UpdateAdapter();
			elv1.setAdapter(news_adapter);
			expand_all(expand);

		} catch (Exception e) {
			String show = e.toString();
			Toast.makeText(this, show, Toast.LENGTH_LONG).show();
		}
	}

	public void expand_all(boolean expand) {
		// news_adapter must already be set; the rebuild paths call this inside try blocks, but the
		// toggle listener does not.
		int c = news_adapter.getGroupCount();
		if (expand) {
			for (int i = 0; i < c; i++) {
				elv1.expandGroup(i);
			}
		} else {
			for (int i = 0; i < c; i++) {
				elv1.collapseGroup(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// This also runs right after onCreate, so stored news appear at once while the
			// download thread works; any failure is shown as a Toast.
			news_adapter = UpdateAdapter();
			elv1.setAdapter(news_adapter);
			expand_all(expand);

		} catch (Exception e) {
			String show = e.toString();
			Toast.makeText(this, show, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running when the screen goes ends after it; its progress dialog goes now.
		if (pd != null)
			pd.dismiss();
		db.close();
	}

}
