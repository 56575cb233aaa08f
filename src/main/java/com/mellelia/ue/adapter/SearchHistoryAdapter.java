package com.mellelia.ue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelia.ue.R;

import java.util.ArrayList;

/**
 * List adapter for the keyword history: one keyword a row, in the list's order.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> data;

	public SearchHistoryAdapter(Context context, ArrayList<String> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
		((TextView) convertView.findViewById(R.id.search_history_item_text)).setText(data.get(position));
		return convertView;
	}
}
