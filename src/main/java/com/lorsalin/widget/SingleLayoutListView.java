/*
 * A ListView that runs a small state machine for its head. DONE hides the head with negative top
 * padding, PULL_TO_REFRESH and RELEASE_TO_REFRESH apply while dragging, and REFRESHING lasts until
 * the owner calls onRefreshComplete. Touch events drive the pull, onScroll records the last
 * visible position and the total count, and onScrollStateChanged or a footer click starts a load,
 * which stays locked until onLoadMoreComplete. A load is refused while a refresh runs, and
 * dragging is ignored then, but a refresh can still begin while a load runs.
 */
package com.lorsalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh head as its one header row (data rows start at position 1) and a
 * load-more footer. Pulling down at the top past the head's height and releasing refreshes; a click
 * on the footer, or with auto load more the list coming to rest on its last row, loads more.
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** Touch distance is divided by this to give the head's pull distance. */
	private static final int RATIO = 3;

	/**
	 * These head states live in mHeadState, and updateHeadView maps each one to the arrow,
	 * spinner, tip text and padding.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;

	private View mEndRootView;
	private TextView mEndLoadTipsTextView;
	private ProgressBar mEndLoadProgressBar;

	private int mHeadState = DONE;
	/**
	 * True from doLoadMore until onLoadMoreComplete; it blocks further loads and keeps the footer
	 * in its loading look.
	 */
	private boolean mLoading;
	/**
	 * Whether the current gesture is tracking a pull, which only starts while position 0, the
	 * head, is the first visible row.
	 */
	private boolean mRecording;
	/**
	 * Touch Y where tracking began; the pull distance is measured from here.
	 */
	private int mStartY;
	/**
	 * Filled in by onScroll; these positions count the head and footer rows too.
	 */
	private int mLastItemIndex;
	private int mTotalCount;

	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	private boolean mAutoLoadMore;
	private boolean mMoveToFirstItemAfterRefresh;
	private boolean mDoRefreshOnUIChanged;
	/**
	 * Makes the refresh after layout happen only once, however often layout runs again.
	 */
	private boolean mRefreshedOnUIChanged;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public SingleLayoutListView(Context context) {
		super(context);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// An unspecified spec lets the head measure at its natural height before it is attached,
		// so padding can hide exactly that much.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeadView.measure(spec, spec);
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Top padding of minus the head's height hides it fully, which is the DONE position.
		setHeadPadding(-mHeadHeight);
		// The head is the one header row and the footer is not an item: neither reaches the
		// OnItemClickListener.
		addHeaderView(mHeadView, null, false);

		mEndRootView = inflater.inflate(R.layout.pull_to_refresh_load_more, null);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndRootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doLoadMore();
			}
		});
		addFooterView(mEndRootView, null, false);
		// Sets the footer for the starting flags; mCanLoadMore starts false, so the tip and
		// spinner start hidden.
		updateEndView();

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateEndView();
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
		updateEndView();
	}

	public void setMoveToFirstItemAfterRefresh(boolean move) {
		mMoveToFirstItemAfterRefresh = move;
	}

	/** When true the list refreshes once, right after its first layout. */
	public void setDoRefreshOnUIChanged(boolean doRefresh) {
		mDoRefreshOnUIChanged = doRefresh;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mDoRefreshOnUIChanged && !mRefreshedOnUIChanged) {
			mRefreshedOnUIChanged = true;
			// Posting defers the refresh until layout has finished, so the listener never runs
			// inside onLayout.
			post(new Runnable() {
				@Override
				public void run() {
					doRefresh();
				}
			});
		}
	}

	public void onRefreshComplete() {
		if (mMoveToFirstItemAfterRefresh) {
			// Position 0 is the head row, so this scrolls to the very top.
			setSelection(0);
		}
		// DONE also restores the negative padding in updateHeadView, which hides the head again.
		mHeadState = DONE;
		mLastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		updateHeadView();
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		updateEndView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When refresh is off or one is running, touches go straight to the ListView without
		// tracking.
		if (mCanRefresh && mHeadState != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts on down only if the head row is the first visible one; otherwise
				// a later move can start it once the list reaches the top.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording) {
					// Dividing by RATIO damps the pull. With a 150 px head, a 300 px drag gives
					// offset 100 and PULL_TO_REFRESH, while a 450 px drag gives 150 and
					// RELEASE_TO_REFRESH.
					int offset = (y - mStartY) / RATIO;
					if (offset > 0) {
						mHeadState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						updateHeadView();
						// The padding rises from minus the height as the offset grows; offset 100
						// with a 150 px head gives -50, revealing 100 px. setSelection keeps the
						// list pinned at the top during the pull.
						setHeadPadding(offset - mHeadHeight);
						setSelection(0);
					} else if (mHeadState != DONE) {
						mHeadState = DONE;
						updateHeadView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				// Only a real ACTION_UP in the release state refreshes; a cancel, or a release
				// short of the head's height, snaps back to DONE.
				if (mHeadState == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					doRefresh();
				} else if (mHeadState != DONE) {
					mHeadState = DONE;
					updateHeadView();
				}
				break;
			default:
				break;
			}
		}
		// The event is always passed on, so normal scrolling and clicks still work during a pull.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Last visible position; first 5 with 8 visible gives 12.
		mLastItemIndex = firstVisibleItem + visibleItemCount - 1;
		mTotalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With auto load more, the list coming to rest with its footer (the last row) in view
		// loads the next page, unless there are no data rows yet.
		if (mAutoLoadMore && scrollState == SCROLL_STATE_IDLE && mTotalCount > 2
				&& mLastItemIndex == mTotalCount - 1) {
			doLoadMore();
		}
	}

	private void doRefresh() {
		// Without a listener nothing happens, and a second refresh while one runs is ignored.
		if (mRefreshListener == null || mHeadState == REFRESHING) {
			return;
		}
		// The state is set before the listener runs, so an onRefreshComplete called from inside
		// onRefresh leaves the head at DONE.
		mHeadState = REFRESHING;
		updateHeadView();
		mRefreshListener.onRefresh();
	}

	private void doLoadMore() {
		// Refused when loading is off, a load is already running, a refresh is in progress, or no
		// listener is set; a refused click changes nothing.
		if (!mCanLoadMore || mLoading || mHeadState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		updateEndView();
		mLoadMoreListener.onLoadMore();
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	private void updateHeadView() {
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			// Turning the arrow 180 degrees marks the point where letting go refreshes.
			mArrowImageView.setRotation(180);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding holds the head fully in view while refreshing, whatever the pull
			// distance was.
			setHeadPadding(0);
			mArrowImageView.setVisibility(View.GONE);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;
		default:
			setHeadPadding(-mHeadHeight);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mHeadProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	private void updateEndView() {
		// With loading off, the footer row stays in the list but its text and spinner are hidden.
		if (!mCanLoadMore) {
			mEndLoadTipsTextView.setVisibility(View.GONE);
			mEndLoadProgressBar.setVisibility(View.GONE);
			return;
		}
		mEndLoadTipsTextView.setVisibility(View.VISIBLE);
		if (mLoading) {
			mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
		} else {
			// The idle footer text differs between auto mode and click mode.
			mEndLoadTipsTextView.setText(mAutoLoadMore
					? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
			mEndLoadProgressBar.setVisibility(View.GONE);
		}
	}
}
