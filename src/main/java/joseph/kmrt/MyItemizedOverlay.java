/*
 * Map overlay that keeps markers in a list and draws each one as a label instead of a plain icon.
 * Each label is a three-piece bitmap background (left, middle, right) whose drawables are looked
 * up by a name taken from the snippet, with the title and part of the snippet written over it.
 * addOverlayItem fills the list and calls populate, after which the base class reads items back
 * through size and createItem. draw stretches the middle piece so the background is as wide as the
 * longer of the two texts.
 */
package joseph.kmrt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list; the index into this list is the index that createItem and getItem use.
	 */
	private ArrayList<OverlayItem> overLayList = new ArrayList<OverlayItem>();
	public MyItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the default marker's bounds so that its bottom centre sits on the
		// map point.
		super(boundCenterBottom(defaultMarker));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overLayList.get(i);
	}

	@Override
	public int size() {
		return overLayList.size();
	}
	
	public void addOverlayItem(OverlayItem overlayItem){
		// Items already in the list, by equals, are not added a second time, but populate still
		// runs on every call.
		if(!overLayList.contains(overlayItem)){
			overLayList.add(overlayItem);
		}
		populate();
    }
	
	public void clear(){
		overLayList.clear();
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// Iterates from the last item to the first, so earlier items are drawn on top where labels
		// overlap.
		for(int i=size()-1;i>=0;i--){
			OverlayItem overLayItem = getItem(i);
			String title = overLayItem.getTitle();
			// The snippet is split on ':'. Its first part is shown only if longer than four
			// characters, and its last part is the drawable name prefix. For example, "Abcdef:xyz"
			// shows "Abcdef" and loads xyz_sec1, xyz_sec2 and xyz_sec3. A snippet with no colon
			// serves as both the text and the prefix.
			String tmp[] = overLayItem.getSnippet().split(":");
			String snippet = "";
			if(tmp[0].length() > 4){
				snippet = tmp[0];
			}
			// The last part of the snippet names the marker drawables
			int mark_id_s1 = mapView.getResources().getIdentifier(tmp[tmp.length-1] + "_sec1", "drawable", "joseph.kmrt");
			// getIdentifier returns 0 when no drawable with that name exists in package
			// joseph.kmrt, so all three _sec drawables must exist for every prefix used.
			Bitmap bitmap_s1 = BitmapFactory.decodeResource(mapView.getResources(), mark_id_s1);
			int mark_id_s2 = mapView.getResources().getIdentifier(tmp[tmp.length-1] + "_sec2", "drawable", "joseph.kmrt");
			Bitmap bitmap_s2 = BitmapFactory.decodeResource(mapView.getResources(), mark_id_s2);
			int mark_id_s3 = mapView.getResources().getIdentifier(tmp[tmp.length-1] + "_sec3", "drawable", "joseph.kmrt");
			Bitmap bitmap_s3 = BitmapFactory.decodeResource(mapView.getResources(), mark_id_s3);
			
			Paint paintmarker_s1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			// An alpha of 100 out of 255 draws the background pieces semi-transparent.
			paintmarker_s1.setAlpha(100);
			Paint paintmarker_s2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintmarker_s2.setAlpha(100);
			Paint paintmarker_s3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintmarker_s3.setAlpha(100);
			// The geographic point is projected to screen pixels on every draw, so labels follow
			// panning and zooming.
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			
			//////////// Define drawing parameters of the text ////////////
			Typeface font = Typeface.create("宋體", Typeface.BOLD);
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(Color.WHITE);
			paintText.setTextSize(14f);
			paintText.setTextAlign(Paint.Align.LEFT);
			paintText.setTypeface(font);
			// A black shadow with radius 2 outlines the white text so it stays readable on light
			// map areas.
			paintText.setShadowLayer(2, 0, 0, Color.BLACK);
			
			Paint paintSnippet = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintSnippet.setColor(Color.WHITE);
			paintSnippet.setTextSize(12f);
			paintSnippet.setTextAlign(Paint.Align.LEFT);
			paintSnippet.setTypeface(font);
			paintSnippet.setShadowLayer(2, 0, 0, Color.BLACK);
			
			float title_w = paintText.measureText(title);
			float snippet_w = paintSnippet.measureText(snippet);
			float adopt_w;		// 調整完之後所有marker draw出來的總寬度
			// The fixed vertical stretch applied to all three pieces and used again for the text
			// baselines.
			float sy = 1.2f;
			// The background must fit the wider text plus 5 px. For example, a title 80 px wide
			// gives 85, and with pieces 10, 20 and 10 px wide, sx = (85-10-10)/20 = 3.25.
			if(snippet_w < title_w){
				adopt_w = title_w + 5;
			}else{
				adopt_w = snippet_w + 5;
			}
			
			
			//////////// Set the width of the draw ////////////
			float sx = (adopt_w - bitmap_s1.getWidth() - bitmap_s3.getWidth()) / bitmap_s2.getWidth();
			if(sx<1){	// If <1 times stretch, then stretch it to 1 time
				sx = 1;
				// When text is narrower than the unstretched pieces, the width falls back to their
				// sum. For example, text 20 px wide gives adopt_w 25, so sx = (25-20)/20 = 0.25,
				// which is raised to 1, and the width becomes 40.
				adopt_w = bitmap_s1.getWidth() + bitmap_s2.getWidth() + bitmap_s3.getWidth();
			}
			
			//////////// Assigns the matrix and draw the map ////////////
			Matrix matrix_s1 = new Matrix();
			// Each matrix scales about the origin first and then translates. The left piece ends
			// at point.x, the middle starts at point.x, the right starts after the stretched
			// middle, and all bottoms sit on point.y.
			matrix_s1.postScale(1, sy);
			matrix_s1.postTranslate(point.x-bitmap_s1.getWidth(), point.y-(bitmap_s1.getHeight()*sy));
			Matrix matrix_s2 = new Matrix();
			matrix_s2.postScale(sx, sy);
			matrix_s2.postTranslate(point.x, point.y-(bitmap_s2.getHeight()*sy));
			Matrix matrix_s3 = new Matrix();
			matrix_s3.postScale(1, sy);
			matrix_s3.postTranslate(point.x+(bitmap_s2.getWidth()*sx), point.y-(bitmap_s3.getHeight()*sy));
			
			
			
			canvas.drawBitmap(bitmap_s1, matrix_s1, paintmarker_s1);
			canvas.drawBitmap(bitmap_s2, matrix_s2, paintmarker_s2);
			canvas.drawBitmap(bitmap_s3, matrix_s3, paintmarker_s3);
			
			// Each text starts this many pixels to the left of point.x.
			float title_begin = caption_position(adopt_w, bitmap_s1.getWidth(), title_w);
			float snippet_begin = caption_position(adopt_w, bitmap_s1.getWidth(), snippet_w);

			// The baselines sit 3/5 and 2/5 of the stretched middle height above the point, so the
			// title is drawn above the snippet.
			canvas.drawText(title, point.x - title_begin, point.y-(bitmap_s2.getHeight()*sy)*3/5, paintText);
			canvas.drawText(snippet, point.x - snippet_begin, point.y-(bitmap_s2.getHeight()*sy)*2/5, paintSnippet);
		}
	}
	/**
	 * Returns caption_w * section_w / adopt_w - 2. For example, adopt_w 85, section 10 and caption
	 * 80 give 80*10/85 - 2 ≈ 7.41. adopt_w is always at least 5 here, so the division never
	 * divides by zero.
	 */
	float caption_position(float adopt_w, float section_w, float caption_w){
		float scale = section_w/adopt_w;	// In relation with the overall width, what's the ratio of this caption text width
		float ret = caption_w*scale - 2;
		return ret;
	}
}
