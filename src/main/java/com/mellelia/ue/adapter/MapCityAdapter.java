package com.mellelia.ue.adapter;

import android.content.Context;

import com.mellelia.ue.entity.MapCityResult;

import java.util.ArrayList;

/**
 * List adapter for the city choice: one province a row, marked when it is the chosen one.
 */
public class MapCityAdapter extends TextRowAdapter<MapCityResult.Res> {

	public MapCityAdapter(Context context, ArrayList<MapCityResult.Res> data) {
		super(context, data);
	}

	@Override
	protected CharSequence getText(MapCityResult.Res item) {
		return item.province;
	}

	@Override
	protected boolean isChosen(MapCityResult.Res item) {
		return item.isChoice();
	}
}
