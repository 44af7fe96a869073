package com.welvodor.app.sendtocar.layout.common.wheelviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each row is a TextView showing one item.
 */
public class ArrayWheelAdapter<T> {

	protected Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Row of the item at index, reusing convertView when it is a TextView. Spanned items keep
	 * their styling.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		T item = items[index];
		view.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
		configureTextView(view);
		return view;
	}

	/** Styles a row built here; subclasses override. */
	protected void configureTextView(TextView view) {
	}

	/** Styles the same row when it is built from a resource; by default as configureTextView. */
	protected void configureResourceTextView(TextView view) {
		configureTextView(view);
	}
}
