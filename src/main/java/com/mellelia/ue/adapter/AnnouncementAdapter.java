/*
 * Builds list rows for announcements, showing the title, the content, the time formatted as
 * year.month.day hour:minute and a type label. Recycled rows reuse a ViewHolder stored in the view
 * tag. The announcement type decides the label and whether the "detail" view is shown.
 */
package com.mellelia.ue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.AnnouncementResult;
import com.mellelia.ue.util.TimeUtil;

import java.util.ArrayList;

public class AnnouncementAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AnnouncementResult.Res> data;

	public AnnouncementAdapter(Context context,
			ArrayList<AnnouncementResult.Res> data) {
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
		AnnouncementResult.Res res = data.get(position);
		ViewHolder holder;
		// Inflating with a null parent means the item layout's own layout params are not applied
		// from a parent here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.announcement_list_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.announcement_item_content);
			holder.detail = (TextView) convertView
					.findViewById(R.id.announcement_item_detail);
			holder.time = (TextView) convertView
					.findViewById(R.id.announcement_item_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.announcement_item_title);
			holder.type = (TextView) convertView
					.findViewById(R.id.announcement_item_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(res.title);
		holder.content.setText(res.content);
		holder.time.setText(TimeUtil.fromatDate(res.addtime,
				"yyyy.MM.dd HH:mm"));
		// Type 1 is a system announcement with no detail view, and type 2 is an activity
		// announcement with the detail view shown. Any other value leaves the type text and detail
		// visibility as the recycled row last had them.
		switch (res.type) {
		case 1:
			holder.detail.setVisibility(View.GONE);
			holder.type.setText(R.string.announcement_system);
			break;
		case 2:
			holder.detail.setVisibility(View.VISIBLE);
			holder.type.setText(R.string.announcement_activity);
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView title, content, type, detail, time;
	}

}
