package com.melnetor.swm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.daltenex.widgets.xlistview.XListView;

/**
 * Pull-to-refresh list whose section rows stay pinned at the top while their section scrolls
 * under them; the next section header pushes the pinned one up and takes its place. Which rows
 * are sections the adapter says through PinnedSectionListAdapter.
 */
public class PinnedSectionListView extends XListView {

	/** Adapter of a list with pinned sections. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/** True for the view type of section rows. */
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	private View mPinnedView;
	private int mPinnedPosition = -1;
	private int mPinnedOffset;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	/** True when list position (headers included) is a section row. */
	private boolean isPinned(ListAdapter wrapped, int position) {
		int type = wrapped.getItemViewType(position);
		return type >= 0 && mPinnedAdapter.isItemViewTypePinned(type);
	}

	/** Finds the section above the first visible row and sizes its view for drawing. */
	private void updatePinnedView() {
		ListAdapter wrapped = getAdapter();
		int first = getFirstVisiblePosition();
		if (mPinnedAdapter == null || wrapped == null || getChildCount() == 0 || first >= wrapped.getCount()) {
			mPinnedPosition = -1;
			return;
		}
		int section = -1;
		for (int i = first; i >= 0; i--) {
			if (isPinned(wrapped, i)) {
				section = i;
				break;
			}
		}
		// A section row that sits fully in its own place needs no copy.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
			mPinnedPosition = -1;
			return;
		}
		if (section != mPinnedPosition || mPinnedView == null) {
			mPinnedView = wrapped.getView(section, mPinnedView, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedView.measure(widthSpec, heightSpec);
			mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
			mPinnedPosition = section;
		}
		// The next visible section pushes the pinned one up.
		mPinnedOffset = 0;
		int height = mPinnedView.getHeight();
		for (int i = 1; i < getChildCount(); i++) {
			int pos = first + i;
			if (pos < wrapped.getCount() && isPinned(wrapped, pos)) {
				int top = getChildAt(i).getTop();
				if (top < height) {
					mPinnedOffset = top - height;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePinnedView();
		if (mPinnedPosition >= 0 && mPinnedView != null) {
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
			mPinnedView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
