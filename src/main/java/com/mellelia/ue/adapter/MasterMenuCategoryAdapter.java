package com.mellelia.ue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.MasterMenuTypeResult;

import java.util.ArrayList;

/**
 * List adapter for the recipe categories: one category a row, marked when it is the chosen one.
 */
public class MasterMenuCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MasterMenuTypeResult.Res> data;

	public MasterMenuCategoryAdapter(Context context, ArrayList<MasterMenuTypeResult.Res> data) {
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
		MasterMenuTypeResult.Res res = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.master_menu_category_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.master_menu_category_item_name);
			holder.mark = convertView.findViewById(R.id.master_menu_category_item_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(res.name);
		holder.mark.setVisibility(res.isChoic() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public View mark;
	}
}
