/*
 * Binds a list of items to rows of one text line and a mark. Subclasses supply each item's text
 * and whether it is chosen. Every getView call reads both again, so a row reused while scrolling
 * shows the current item's state.
 */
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
 * List adapter with one line of text a row, marked when the row is the chosen one.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	private Context context;
	private ArrayList<T> data;

	public TextRowAdapter(Context context, ArrayList<T> data) {
		this.context = context;
		this.data = data;
	}

	protected abstract CharSequence getText(T item);

	protected abstract boolean isChosen(T item);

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
		if (convertView == null) {
			// Only a null convertView inflates a new row; a recycled row is filled in again as it
			// is.
			convertView = LayoutInflater.from(context).inflate(R.layout.text_row_item, null);
		}
		T item = data.get(position);
		((TextView) convertView.findViewById(R.id.text_row_item_name)).setText(getText(item));
		// INVISIBLE rather than GONE keeps the mark's space in the row whether or not the item is
		// chosen.
		convertView.findViewById(R.id.text_row_item_mark).setVisibility(isChosen(item) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
