package com.mellelia.ue.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * List adapter for the keyword history: one keyword a row, in the list's order.
 */
public class SearchHistoryAdapter extends TextRowAdapter<String> {

	public SearchHistoryAdapter(Context context, ArrayList<String> data) {
		super(context, data);
	}

	@Override
	protected CharSequence getText(String item) {
		return item;
	}

	@Override
	protected boolean isChosen(String item) {
		return false;
	}
}
