/*
 * Keeps a list's rows in an ArrayList that getCount and getItem read directly, and forwards
 * getView to the subclass's getMyView, so a subclass only has to draw a row. The two append
 * methods differ only in where the new rows go.
 */
package com.tl.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: the rows live in myList and each subclass draws a row in
 * getMyView. Adding rows does not notify the list; callers call update() when they are done.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * Built once from the constructor's context, so subclasses can inflate their rows with it.
	 */
	protected LayoutInflater inflater;
	protected ArrayList<T> myList = new ArrayList<T>();

	public MyBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public abstract View getMyView(int position, View convertView, ViewGroup parent);

	/** Adds the rows at the end; with replace the old rows go first. A null list is ignored. */
	public void appendData(List<T> list, boolean replace) {
		if (list == null) {
			return;
		}
		if (replace) {
			myList.clear();
		}
		myList.addAll(list);
	}

	/** Adds the rows at the top; with replace the old rows go first. A null list is ignored. */
	public void appendDataTop(List<T> list, boolean replace) {
		if (list == null) {
			return;
		}
		if (replace) {
			myList.clear();
		}
		// addAll at index 0 keeps the given order: adding [a, b] in front of [c] gives [a, b, c].
		myList.addAll(0, list);
	}

	public void update() {
		notifyDataSetChanged();
	}

	public void clear() {
		myList.clear();
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public T getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so after rows are added at the top the same id names a
		// different row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}
}
