/*
 * Lists a user's show posts in one of two row forms, chosen by the isShow flag. When the flag is
 * set, each row is built by an inner ShowListItemAdapter that wraps the same data list. When it is
 * clear, each row is inflated fresh from userinfo_item and bound with nickname, introduction,
 * badge and a rounded avatar. The avatar is fetched by this adapter's own ImageLoader, and the
 * image view is tagged with the URL so the load callback can find it in the parent.
 */
package com.mellelia.ue.adapter;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.ShowListItemResult;
import com.mellelia.ue.fragment.userinfo.UserinfoFragment;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

public class UserinfoAdapter extends BaseAdapter {

	private ArrayList<ShowListItemResult.Res> data;
	/**
	 * Supplies mActivity for inflating and loading, and is also handed to the inner adapter.
	 */
	private UserinfoFragment fragment;

	/**
	 * False by default, so rows start in the userinfo_item form.
	 */
	private boolean isShow;
	private ShowListItemAdapter showadapter;

	private ImageLoader imageloader;

	public UserinfoAdapter(UserinfoFragment fragment,
			ArrayList<ShowListItemResult.Res> data) {
		this.fragment = fragment;
		this.data = data;
		// The inner adapter gets the same list object, so both modes show the same entries at the
		// same positions.
		this.showadapter = new ShowListItemAdapter(fragment.mActivity, null,
				this.fragment, data);
		imageloader = new ImageLoader();
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Only stores the flag. Rows already on screen keep their form until the list asks for views
	 * again, e.g. after notifyDataSetChanged.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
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
		if (isShow) {
			// Passes null rather than convertView, so the inner adapter builds a new row instead
			// of reusing one from the other layout.
			return showadapter.getView(position, null, parent);
		} else {
			ShowListItemResult.Res res = data.get(position);

			// convertView is not reused in this branch; a new row is inflated on every call.
			convertView = LayoutInflater.from(fragment.mActivity).inflate(
					R.layout.userinfo_item, null);

			ViewHolder holder = new ViewHolder();
			holder.image = (RoundImageView) convertView
					.findViewById(R.id.userinfo_item_image);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.userinfo_item_nickname);
			holder.vip = (ImageView) convertView
					.findViewById(R.id.userinfo_item_vip);
			holder.lable = (TextView) convertView
					.findViewById(R.id.userinfo_item_label);

			convertView.setTag(holder);

			holder.nickname.setText(res.nickname);
			holder.lable.setText(res.introduction);

			// Only approve 1 shows the badge; 0, 2 and 3 hide it.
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

			// Converts 20 dp to pixels for the display, e.g. 60 px at density 3.0.
			holder.image.setRoundpix((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, convertView
							.getResources().getDisplayMetrics()));
			holder.image.RoundLeftDown(true);
			holder.image.RoundLeftUp(true);
			holder.image.RoundRightDown(true);
			holder.image.RoundRightUp(true);

			// The URL tag lets the callback reach this image through findViewWithTag. A view no
			// longer under parent, or carrying another tag, is left alone.
			holder.image.setTag("http://manage.example/" + res.headimg);
			Bitmap bmp = imageloader.loadDrawable(fragment.mActivity, "http://manage.example/"
					+ res.headimg, new ImageLoader.ImageCallBack() {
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

			// Shows the bitmap if loadDrawable returned one; otherwise the default head picture
			// stays until the callback arrives.
			if (null != bmp) {
				holder.image.setImageBitmap(bmp);
			} else {
				holder.image.setImageResource(R.drawable.default_headpic);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private RoundImageView image;
		private TextView nickname;
		private TextView lable;
		private ImageView vip;
	}
}
