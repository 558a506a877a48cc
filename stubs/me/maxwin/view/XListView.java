/*
 * Stand-in for XListView, the pull-to-refresh waterfall list (me.maxwin.view) that no registry
 * serves. A small working two-column list: each item view of the adapter goes into the shorter
 * column; a click on an item view reaches the OnItemClickListener with its position; the header
 * shows the refresh time and calls onRefresh when pulled down or on startRefresh, until
 * stopRefresh; the footer calls onLoadMore when reached or tapped, until stopLoadMore. The image
 * loader is paused while the list flings and resumed when it is idle.
 */
package me.maxwin.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class XListView extends PLA_AbsListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int COLUMNS = 2;
	private static final int PULL_DISTANCE_DIP = 60;

	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private IXListViewListener mListener;
	private ImageLoader mImageLoader;
	private String mRefreshTime;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mDownY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(android.view.Gravity.CENTER);
		content.addView(mHeaderView);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(row);
		mFooterView = new TextView(context);
		mFooterView.setGravity(android.view.Gravity.CENTER);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		content.addView(mFooterView);
		addView(content);
		updateHeader();
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		updateHeader();
	}

	public void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing) {
			mPullRefreshing = true;
			updateHeader();
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		updateHeader();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		updateFooter();
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			updateFooter();
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void updateHeader() {
		mHeaderView.setText((mPullRefreshing ? "正在刷新..." : "下拉刷新") + "\n最近更新："
				+ (mRefreshTime == null ? "无" : mRefreshTime));
	}

	private void updateFooter() {
		mFooterView.setText(mPullLoading ? "正在加载..." : "查看更多");
	}

	/** Puts every item view of the adapter, in order, at the bottom of the shorter column. */
	private void layoutItems() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int widthSpec = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int[] heights = new int[COLUMNS];
		ArrayList<View> views = new ArrayList<View>();
		// Every adapter position gets a view on each data change, and all of them stay attached;
		// Android's adapter views, which the library's list follows, build views only for the
		// visible positions and recycle them.
		for (int i = 0; i < count; i++) {
			int shortest = heights[1] < heights[0] ? 1 : 0;
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View view = mAdapter.getView(i, convertView, mColumns[shortest]);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			view.measure(widthSpec, heightSpec);
			heights[shortest] += view.getMeasuredHeight();
			mColumns[shortest].addView(view);
			views.add(view);
		}
		mItemViews.clear();
		mItemViews.addAll(views);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollY() == 0
				&& ev.getY() - mDownY > PULL_DISTANCE_DIP * getResources().getDisplayMetrics().density) {
			startRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
			startLoadMore();
		}
	}

	@Override
	protected void setScrollState(int state) {
		if (mImageLoader != null) {
			if (state == OnScrollListener.SCROLL_STATE_FLING) {
				mImageLoader.pause();
			} else if (state == OnScrollListener.SCROLL_STATE_IDLE) {
				mImageLoader.resume();
			}
		}
		super.setScrollState(state);
	}
}
