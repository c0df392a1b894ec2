/*
 * ListView with a pull-down header that asks the listener to refresh and a tappable footer that
 * asks it to load more. While the list is at the top, onTouchEvent resizes the header content; on
 * release it either starts a refresh or collapses the header. mPullRefreshing and mPullLoading
 * block repeat requests until the owner calls stopRefresh or stopLoadMore once its data has
 * arrived.
 */
package cn.solvetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solvetia.diandian.R;

/**
 * 下拉刷新、点底部加载更多的listview；头部和底部不参与条目点击
 */
public class XListView extends ListView {

	// 下拉超过这个高度松手就刷新
	private static final int REFRESH_HEIGHT = 60;
	// 下拉距离与头部高度的比例
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListViewListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private TextView mFooterHint;
	/**
	 * Raw Y of the last down event; reset to -1 when a gesture ends.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as not selectable so it never receives item clicks; its visible size is the height
		// set on mHeaderContent.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		// Removing first means repeated calls never add the footer twice.
		removeFooterView(mFooterView);
		if (enable) {
			addFooterView(mFooterView, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped so a negative request is stored as 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Taps are ignored while a load is pending or when no listener is set.
		if (!mPullLoading && mListViewListener != null) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag since the down event is damped by OFFSET_RATIO: a 180 px pull gives a 100
			// px header, past the REFRESH_HEIGHT of 60.
			float height = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			// Resizing happens only while position 0 (the header) is the first visible item and no
			// refresh is running.
			if (getFirstVisiblePosition() == 0 && height > 0 && !mPullRefreshing) {
				setHeaderHeight((int) height);
				mHeaderHint.setText(height > REFRESH_HEIGHT ? "松开刷新数据" : "下拉刷新");
			}
			break;
		// Besides a finger lifting, this branch also takes cancel and every other action.
		default:
			// 松手时头部够高就刷新，否则收起
			if (mHeaderContent.getLayoutParams().height > REFRESH_HEIGHT && !mPullRefreshing
					&& mListViewListener != null) {
				mPullRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				mListViewListener.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			mLastY = -1;
			break;
		}
		// The event always goes on to ListView as well, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
