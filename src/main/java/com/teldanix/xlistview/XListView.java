package com.teldanix.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one pull-to-refresh header row (so list positions start at 1) and a
 * "加载更多" footer. Both are built in code.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// How far (px) the finger must pull down at the top of the list to refresh.
	private static final int PULL_DISTANCE = 100;

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private TextView mFooterText;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mDownY = -1;
	// One refresh per pull gesture.
	private boolean mRefreshTriggered;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		// The header row stays; its content shows only while pulling or refreshing.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setPadding(padding, padding, padding, padding);
		mHeaderText = new TextView(context);
		mHeaderText.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderText);
		mHeaderContent.addView(mHeaderTime);
		mHeaderContent.setVisibility(View.GONE);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setText("加载更多");
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		super.setOnScrollListener(this);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderText.setText("下拉刷新");
		mHeaderContent.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterText.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	// The callers guard against overlapping requests themselves and do not always stop the
	// header or footer on failure, so a new pull or footer click always asks again.
	private void startRefresh() {
		if (mListViewListener == null) {
			return;
		}
		mPullRefreshing = true;
		mHeaderText.setText("正在刷新...");
		mHeaderContent.setVisibility(View.VISIBLE);
		mListViewListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		mListViewListener.onLoadMore();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mRefreshTriggered = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			if (!mRefreshTriggered && ev.getRawY() - mDownY > PULL_DISTANCE && isAtTop()) {
				mRefreshTriggered = true;
				startRefresh();
			}
			break;
		default:
			mDownY = -1;
			mRefreshTriggered = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The user scrolled to the end: load the next page (not after a pull to refresh).
		if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && !mPullLoading && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
