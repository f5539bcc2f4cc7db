/*
 * Stand-in for the finddreams banner's ViewFlow: shows the adapter's view for the current
 * position (adapter.getView(position, null, this), the only child) and, once
 * startAutoFlowTimer() has run, moves to the next position every time span on the main looper
 * while the view is attached to a window.
 */
package com.finddreams.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Adapter adapter;
	private int position;
	private long timeSpan = 3000;
	private boolean autoFlow;

	private final Runnable flow = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0) {
				setSelection((position + 1) % adapter.getCount());
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	/** Number of real images, used by the original for its side buffer; the stand-in keeps no buffer. */
	public void setmSideBuffer(int sideBuffer) {
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setSelection(int position) {
		this.position = position;
		removeAllViews();
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			addView(adapter.getView(position, null, this));
		}
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flow);
		handler.postDelayed(flow, timeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlow) {
			handler.removeCallbacks(flow);
			handler.postDelayed(flow, timeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flow);
		super.onDetachedFromWindow();
	}
}
