/*
 * Draws the letters A to Z down a narrow view and turns touches on it into list jumps. A touch
 * picks a letter from the y coordinate. The letter is shown in a popup TextView, and the ListView
 * is scrolled to the position its SectionIndexer adapter gives for that letter. setListView and
 * setTextView must both be called before the first touch.
 */
package cn.quavilix.messenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 类描述：侧边栏
 * 
 * 
 */
public class SideBar extends View {

	private Context context;
	private char[] letters;
	private int itemHeight;
	private ListView listView;
	private SectionIndexer sectionIndexer = null;
	private TextView popupText;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SideBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public static int dpToPx(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: density 2.0 and 102 dp give 204.5,
		// stored as 204.
		return (int) (value * scale + 0.5f);
	}

	private void init() {
		// Splits the screen height, minus 102 dp, into 27 bands. Example: 800 px at density 1.5
		// gives (800 - 153) / 27 = 23 px per letter.
		itemHeight = (context.getResources().getDisplayMetrics().heightPixels - dpToPx(
				context, 102)) / 27;

		letters = new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z' };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xff595c61);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.CENTER);
		float widthCenter = getMeasuredWidth() / 2;
		for (int i = 0; i < letters.length; i++) {
			// The baseline of letter i sits at (i + 1) * itemHeight, so each letter is drawn at
			// the bottom of band i, the same band the touch code maps back to index i.
			canvas.drawText(String.valueOf(letters[i]), widthCenter,
					itemHeight + (i * itemHeight), paint);
		}
		super.onDraw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int i = (int) event.getY();
		// Y divided by band height gives the letter, clamped to 0 to 25 so touches above or below
		// the letters pick A or Z.
		int index = i / itemHeight;
		if (index >= letters.length) {
			index = letters.length - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			popupText.setVisibility(View.VISIBLE);
			popupText.setText("" + letters[index]);
			// Fetched again if the adapter was not yet set when setListView ran.
			if (sectionIndexer == null) {
				sectionIndexer = (SectionIndexer) listView.getAdapter();
			}
			// The char is passed as its numeric code. A result of -1 leaves the list where it is
			// but keeps the popup showing.
			int position = sectionIndexer.getPositionForSection(letters[index]);

			if (position == -1) {
				return true;
			}
			listView.setSelection(position);
		} else {
			// Any action other than down or move, such as up, hides the popup. Returning true
			// always keeps the touch stream coming here.
			popupText.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		sectionIndexer = (SectionIndexer) listView.getAdapter();
	}

	public void setTextView(TextView popupText) {
		this.popupText = popupText;
	}

}
