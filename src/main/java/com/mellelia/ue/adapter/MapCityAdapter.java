package com.mellelia.ue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.MapCityResult;

import java.util.ArrayList;

/**
 * List adapter for the city choice: one province a row, marked when it is the chosen one.
 */
public class MapCityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MapCityResult.Res> data;

	public MapCityAdapter(Context context, ArrayList<MapCityResult.Res> data) {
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
		MapCityResult.Res res = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.map_city_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.map_city_item_name);
			holder.mark = convertView.findViewById(R.id.map_city_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(res.province);
		holder.mark.setVisibility(res.isChoice() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public View mark;
	}
}
