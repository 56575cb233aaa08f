/*
 * Feeds a list view with praise entries, one row per ShowPraiseResult.Res. getView inflates a row
 * only when none is handed back for reuse, caches its child views in a ViewHolder kept as the
 * row's tag, and then rebinds nickname, relative time, badge and avatar on every call. Avatars
 * come from the one ImageLoader this adapter owns, and each image view is tagged with its avatar
 * URL so the load callback can find it again inside the parent list.
 */
package com.mellelia.ue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.ShowPraiseResult;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

// 晒图点赞列表
public class ShowPraiseAdapter extends BaseAdapter {

	/**
	 * Held by reference, so entries the caller adds show up once the list next asks for views,
	 * because getCount reads the size each time.
	 */
	private ArrayList<ShowPraiseResult.Res> data;
	private Context context;

	private ImageLoader loader;

	public ShowPraiseAdapter(Context context, ArrayList<ShowPraiseResult.Res> data) {
		this.data = data;
		this.context = context;
		loader = new ImageLoader();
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
		ShowPraiseResult.Res res = data.get(position);
		ViewHolder holder = null;

		// A null convertView means there is no row to recycle; otherwise the holder attached when
		// that row was first built is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_prise_item, null);

			holder = new ViewHolder();

			holder.image = (RoundImageView) convertView
					.findViewById(R.id.show_prise_item_image);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.show_prise_item_nickname);
			holder.vip = (ImageView) convertView
					.findViewById(R.id.show_prise_item_vip);
			holder.time = (TextView) convertView
					.findViewById(R.id.show_prise_item_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nickname.setText(res.nickname);
		holder.time.setText(TimeUtil.dateDiff(context, res.time, 3));

		// Only approve 1 shows the badge, while 0, 2 and 3 hide it, so a recycled row drops a
		// badge left from an earlier entry.
		switch (res.approve) {
		case 0:
		case 2:
		case 3:
			holder.vip.setVisibility(View.GONE);
			break;
		case 1:
			holder.vip.setVisibility(View.VISIBLE);
			break;
		}

		// Converts 20 dp to pixels for the current display, e.g. 40 px at density 2.0.
		holder.image.setRoundpix((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, convertView.getResources()
						.getDisplayMetrics()));
		holder.image.RoundLeftDown(true);
		holder.image.RoundLeftUp(true);
		holder.image.RoundRightDown(true);
		holder.image.RoundRightUp(true);

		// The tag is set before loadDrawable so the callback can match this view. A recycled row
		// gets the new URL, so a late result for its old URL finds no view and is dropped.
		holder.image.setTag("http://manage.example/" + res.headimg);
		Bitmap bmp = loader.loadDrawable(context,"http://manage.example/" + res.headimg, new ImageLoader.ImageCallBack() {
			@Override
			public void imageLoaded(Bitmap data, int tag) {
			}
			@Override
			public void imageLoaded(Bitmap data, String imageUrl) {
				View layout = parent.findViewWithTag(imageUrl);
				if (null != layout) {
					ImageView image = (ImageView) layout;
					if (data != null) {
						image.setImageBitmap(data);
					} else {
						image.setImageResource(R.drawable.default_headpic);
					}
				}
			}
		});
		// A bitmap returned at once by loadDrawable is shown directly; otherwise the default head
		// picture stays until the callback delivers one.
		if (null != bmp) {
			holder.image.setImageBitmap(bmp);
		} else {
			holder.image.setImageResource(R.drawable.default_headpic);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private RoundImageView image;
		private TextView nickname;
		private ImageView vip;
		private TextView time;
	}
}
