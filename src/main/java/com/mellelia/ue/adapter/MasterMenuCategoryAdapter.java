package com.mellelia.ue.adapter;

import android.content.Context;

import com.mellelia.ue.entity.MasterMenuTypeResult;

import java.util.ArrayList;

/**
 * List adapter for the recipe categories: one category a row, marked when it is the chosen one.
 */
public class MasterMenuCategoryAdapter extends TextRowAdapter<MasterMenuTypeResult.Res> {

	public MasterMenuCategoryAdapter(Context context, ArrayList<MasterMenuTypeResult.Res> data) {
		super(context, data);
	}

	@Override
	protected CharSequence getText(MasterMenuTypeResult.Res item) {
		return item.name;
	}

	@Override
	protected boolean isChosen(MasterMenuTypeResult.Res item) {
		return item.isChoic();
	}
}
