/*
 * A sideways-scrolling row built on AdapterView that makes one child per adapter item, with no
 * recycling, and lays the children out left to right, shifted by scrollOffset. Data changes and
 * adapter swaps go through dataObserver, which empties the row so that the next onLayout rebuilds
 * it. Scrolling only changes scrollOffset and requests a layout; onLayout then clamps the offset
 * against the row's measured width. Touches go to a GestureDetector whose listener turns drags
 * into scrolling and taps into performItemClick.
 */
package com.tortaren.tik.editorapps.Subfile;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's views in one row that scrolls sideways; a tap on an item is reported to the
 * item click listener with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the row is shifted to the left. onLayout keeps it between 0 and rowWidth minus the
	 * view's width.
	 */
	private int scrollOffset;
	private final GestureDetector gestureDetector;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Emptying the children makes getChildCount differ from the adapter's count. That
			// mismatch is what makes onLayout rebuild, even when the item count has not changed.
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		adapter.registerDataSetObserver(dataObserver);
		scrollOffset = 0;
		// Runs the observer by hand, so the old adapter's children are dropped and the row is
		// rebuilt for the new one, starting from the left edge set just above.
		dataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// Rebuilds only on a count mismatch. Every item gets a fresh view, because convertView is
		// always null.
		if (getChildCount() != adapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width is unspecified, so each child takes its natural width; the height is
			// capped at the row's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			rowWidth += child.getMeasuredWidth();
		}
		// Example: a 1000 px row in a 400 px view allows offsets 0 to 600, so 700 becomes 600. A
		// 300 px row gives 300 − 400 = −100, which the outer max turns into 0, so a row shorter
		// than the view never scrolls.
		scrollOffset = Math.max(0, Math.min(scrollOffset, rowWidth - (right - left)));
		// Children start left of zero by the offset, and every child is placed at the top.
		int childLeft = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down claims the gesture. Without it, the later move and up events
			// would not reach this view.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the current one. Dragging the finger left
			// therefore gives a positive value and shows items further right; the clamp happens in
			// the layout this requests.
			scrollOffset += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// getHitRect gives the child's bounds in this view's coordinates, the same ones the
			// event carries. The child index equals the adapter position because children are
			// added in order.
			Rect hit = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(hit);
				if (hit.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	}
}
