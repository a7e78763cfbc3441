/*
 * After SimpleAdapter binds the mapped columns, getView reads the row map's "check" entry and sets
 * R.id.checkBox to it. This way a reused row view always shows the state of its current data.
 */
package com.tl.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SimpleAdapter;

import com.tl.tianli100.R;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows also show their Boolean "check" value in the row's Checkable view
 * R.id.checkBox.
 */
public class CheckAdapter extends SimpleAdapter {

	public CheckAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<?, ?> row = (Map<?, ?>) getItem(position);
		((Checkable) view.findViewById(R.id.checkBox)).setChecked((Boolean) row.get("check"));
		return view;
	}
}
