/*
 * Stand-in for the kankan wheel widget's ArrayWheelAdapter: the items of an array, each shown as
 * a TextView holding the item's text.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Not a subclass of AbstractWheelTextAdapter, unlike the library's ArrayWheelAdapter.
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public TextView getItem(int index) {
		TextView view = new TextView(context);
		view.setText(String.valueOf(items[index]));
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 8, 0, 8);
		return view;
	}
}
