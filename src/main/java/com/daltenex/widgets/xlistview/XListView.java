package com.daltenex.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the list down past the
 * refresh height and letting go calls onRefresh(); pulling it up past the end, or clicking the
 * footer, calls onLoadMore(). The owner ends each with stopRefresh() / stopLoadMore().
 * The header and footer are the list's own first header and first footer view.
 */
public class XListView extends ListView {

	/**
	 * Receives the refresh and load-more requests.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int SCROLL_DURATION = 400;
	// The list follows the finger at 1/1.8 of its movement while the header or footer is pulled.
	private static final float OFFSET_RADIO = 1.8f;
	private static final int HEADER_DP = 60;
	private static final int FOOTER_DP = 50;
	private static final int PULL_LOAD_MORE_DP = 50;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	private IXListViewListener mListener;
	private Scroller mScroller;
	private int mScrollBack;
	private float mLastY = -1;

	private HeaderView mHeader;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private int mPullRefreshHeight = -1;

	private FooterView mFooter;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mHeader = new HeaderView(context, dp(HEADER_DP));
		mFooter = new FooterView(context, dp(FOOTER_DP));
		mPullLoadDelta = dp(PULL_LOAD_MORE_DP);
		super.addHeaderView(mHeader, null, false);
		super.addFooterView(mFooter, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		mFooter.hide();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Adds a header view below the refresh header; isSelectable as in ListView.
	 */
	public void addHeaderView(View v, boolean isSelectable) {
		super.addHeaderView(v, null, isSelectable);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeader.setRowVisible(enable);
	}

	/**
	 * How far (pixels) the header must be pulled down for a release to refresh. Until set, the
	 * height of the header's text row.
	 */
	public void setPullRefreshHeight(int height) {
		mPullRefreshHeight = height;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooter.setState(FooterView.STATE_NORMAL);
			mFooter.show();
		} else {
			mFooter.hide();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setState(HeaderView.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setState(FooterView.STATE_NORMAL);
		}
	}

	/**
	 * Shows the footer as loading and asks the listener for more.
	 */
	public void startLoadMore() {
		mPullLoading = true;
		mFooter.setState(FooterView.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int refreshThreshold() {
		return mPullRefreshHeight >= 0 ? mPullRefreshHeight : mHeader.getRowHeight();
	}

	private void updateHeaderHeight(float delta) {
		mHeader.setVisibleHeight((int) delta + mHeader.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeader.setState(mHeader.getVisibleHeight() > refreshThreshold() ? HeaderView.STATE_READY
					: HeaderView.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeader.getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header pulled no further than its row stays where it is.
		if (mPullRefreshing && height <= mHeader.getRowHeight()) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeader.getRowHeight() : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooter.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooter.setState(height > mPullLoadDelta ? FooterView.STATE_READY : FooterView.STATE_NORMAL);
		}
		mFooter.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooter.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mHeader.getVisibleHeight() > refreshThreshold()) {
					mPullRefreshing = true;
					mHeader.setState(HeaderView.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && !mPullLoading && mFooter.getBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeader.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * The refresh header: a row (spinner + hint) at the bottom of a box whose height follows the
	 * pull.
	 */
	private static class HeaderView extends LinearLayout {

		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private final LinearLayout mBox;
		private final LinearLayout mRow;
		private final ProgressBar mProgress;
		private final TextView mHint;
		private final int mRowHeight;

		HeaderView(Context context, int rowHeight) {
			super(context);
			mRowHeight = rowHeight;
			setOrientation(VERTICAL);
			mBox = new LinearLayout(context);
			mBox.setOrientation(VERTICAL);
			mBox.setGravity(Gravity.BOTTOM);
			addView(mBox, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			mRow = new LinearLayout(context);
			mRow.setOrientation(HORIZONTAL);
			mRow.setGravity(Gravity.CENTER);
			mBox.addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			mRow.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mHint = new TextView(context);
			mHint.setPadding(rowHeight / 6, 0, 0, 0);
			mRow.addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			if (state == STATE_READY) {
				mHint.setText("松开刷新数据");
			} else if (state == STATE_REFRESHING) {
				mHint.setText("正在加载...");
			} else {
				mHint.setText("下拉刷新");
			}
		}

		void setRowVisible(boolean visible) {
			mRow.setVisibility(visible ? VISIBLE : INVISIBLE);
		}

		int getRowHeight() {
			return mRowHeight;
		}

		void setVisibleHeight(int height) {
			LayoutParams lp = (LayoutParams) mBox.getLayoutParams();
			lp.height = Math.max(0, height);
			mBox.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return ((LayoutParams) mBox.getLayoutParams()).height;
		}
	}

	/**
	 * The load-more footer: a row (spinner + hint) whose bottom margin grows while the list is
	 * pulled up past its end.
	 */
	private static class FooterView extends LinearLayout {

		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private final LinearLayout mRow;
		private final ProgressBar mProgress;
		private final TextView mHint;
		private final int mRowHeight;

		FooterView(Context context, int rowHeight) {
			super(context);
			mRowHeight = rowHeight;
			setOrientation(VERTICAL);
			mRow = new LinearLayout(context);
			mRow.setOrientation(HORIZONTAL);
			mRow.setGravity(Gravity.CENTER);
			addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(GONE);
			mRow.addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			mHint = new TextView(context);
			mHint.setPadding(rowHeight / 5, 0, 0, 0);
			mRow.addView(mHint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
			if (state == STATE_READY) {
				mHint.setText("松开载入更多");
			} else if (state == STATE_LOADING) {
				mHint.setText("正在加载...");
			} else {
				mHint.setText("查看更多");
			}
		}

		void setBottomMargin(int margin) {
			LayoutParams lp = (LayoutParams) mRow.getLayoutParams();
			lp.bottomMargin = Math.max(0, margin);
			mRow.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((LayoutParams) mRow.getLayoutParams()).bottomMargin;
		}

		void hide() {
			LayoutParams lp = (LayoutParams) mRow.getLayoutParams();
			lp.height = 0;
			lp.bottomMargin = 0;
			mRow.setLayoutParams(lp);
			mRow.setVisibility(GONE);
			setClickable(false);
		}

		void show() {
			LayoutParams lp = (LayoutParams) mRow.getLayoutParams();
			lp.height = mRowHeight;
			mRow.setLayoutParams(lp);
			mRow.setVisibility(VISIBLE);
			setClickable(true);
		}
	}
}
