/*
 * Stand-in for the kankan wheel widget's WheelView: a scrolling column of the adapter's items,
 * the current one marked (selected, bold, tinted). Tapping an item makes it current; each change
 * of the current item is passed to every changing listener as (wheel, old, new). At most
 * setVisibleItems rows are shown at once when the layout does not fix the height.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Extends ScrollView and shows a column of TextView rows, unlike the library's WheelView, which
 * extends View and draws its items itself.
 */
public class WheelView extends ScrollView {
	private final LinearLayout rows;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Accepts only an ArrayWheelAdapter, where the library's setViewAdapter takes any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		rows.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			final int index = i;
			TextView row = adapter.getItem(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		markCurrent();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index current if the adapter has it and it is not current already. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		markCurrent();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// Skips a listener that is already registered, unlike the library, which adds it again so
		// it is told twice.
		if (!changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	private void markCurrent() {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView row = (TextView) rows.getChildAt(i);
			boolean current = i == currentItem;
			row.setSelected(current);
			row.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			row.setBackgroundColor(current ? Color.rgb(0xDD, 0xEE, 0xFF) : Color.TRANSPARENT);
		}
		post(new Runnable() {
			@Override
			public void run() {
				View row = rows.getChildAt(currentItem);
				if (row != null) {
					scrollTo(0, row.getTop() - (getHeight() - row.getHeight()) / 2);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && rows.getChildCount() > 0) {
			int max = rows.getChildAt(0).getMeasuredHeight() * visibleItems;
			if (max > 0 && getMeasuredHeight() > max) {
				setMeasuredDimension(getMeasuredWidth(), max);
			}
		}
	}
}
