package com.melnetor.swm.message.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnetor.swm.R;
import com.melnetor.swm.message.adapter.DragListAdapter;

/**
 * ListView whose rows are reordered by dragging them by their handle (the row's
 * drag_list_item_image). While a row is dragged its slot stays empty, a copy of it follows the
 * finger, and the adapter's list is reordered each time the finger reaches another row; the
 * adapter's mCopyList always holds the current order.
 */
public class DragListView extends ListView {
	private DragListAdapter mDragAdapter;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private int mDragPosition = -1;
	/** Finger y minus the dragged row's top, kept while dragging. */
	private int mDragPointOffset;
	private int mDragY;
	private int mItemHeight;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mDragAdapter = adapter instanceof DragListAdapter ? (DragListAdapter) adapter : null;
		super.setAdapter(adapter);
		if (mDragAdapter != null) {
			// The staged order starts as the shown order.
			mDragAdapter.copyList();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDragAdapter != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.drag_list_item_image);
				if (handle != null && handle.getVisibility() == View.VISIBLE && isOnHandle(item, handle, x)) {
					startDrag(item, position, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnHandle(View item, View handle, int x) {
		int left = item.getLeft();
		for (View v = handle; v != item && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
		}
		return x >= left && x <= left + handle.getWidth();
	}

	private void startDrag(View item, int position, int y) {
		mItemHeight = item.getHeight();
		mDragPointOffset = y - item.getTop();
		mDragY = y;
		mDragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, mItemHeight), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));
		mDragPaint.setAlpha(200);
		mDragPosition = position;
		mDragAdapter.copyList();
		mDragAdapter.setHeight(mItemHeight);
		mDragAdapter.setLastFlag(-1);
		mDragAdapter.setCurrentDragPosition(position);
		mDragAdapter.setInvisiblePosition(position);
		mDragAdapter.showDropItem(false);
		mDragAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			moveTo(pointToPosition(getWidth() / 2, y));
			// Near the top or bottom edge the list scrolls on under the dragged row.
			if (y < getHeight() / 6) {
				smoothScrollBy(-mItemHeight / 2, 50);
			} else if (y > getHeight() * 5 / 6) {
				smoothScrollBy(mItemHeight / 2, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/** Moves the dragged row into position, shifting the rows in between by one. */
	private void moveTo(int position) {
		if (position == INVALID_POSITION || position == mDragPosition) {
			return;
		}
		mDragAdapter.setIsSameDragDirection(true);
		mDragAdapter.exchangeCopy(mDragPosition, position);
		mDragAdapter.pastList();
		mDragPosition = position;
		mDragAdapter.setCurrentDragPosition(position);
		mDragAdapter.setInvisiblePosition(position);
		mDragAdapter.notifyDataSetChanged();
	}

	private void stopDrag() {
		mDragAdapter.showDropItem(true);
		mDragAdapter.setInvisiblePosition(-1);
		mDragAdapter.setCurrentDragPosition(-1);
		mDragAdapter.notifyDataSetChanged();
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mDragPosition = -1;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointOffset, mDragPaint);
		}
	}
}
