/*
 * Binds each comment record to a recycled show_comment_item row. The row shows the nickname, the
 * relative time, a vip badge and a rounded avatar loaded through ImageLoader, followed by the
 * comment text or, when the content is "0", the show_message_priase background. Child views are
 * cached in a ViewHolder on the row's tag, and every setting is rewritten on each getView call.
 * The delete button carries its record as a tag and is shown only to the comment's author; tapping
 * it hands that record to ShowCommentFragment.deleteComment.
 */
package com.mellelia.ue.adapter;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.ShowCommentResult.Res;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.show.ShowCommentFragment;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.ImageLoader.ImageCallBack;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

public class ShowCommentAdapter extends BaseAdapter implements OnClickListener {
	
	private BaseFragment fragment;
	private ArrayList<Res> data;
	private ImageLoader loader;

	public ShowCommentAdapter(BaseFragment fragment,ArrayList<Res> data) {
		super();
		this.fragment = fragment;
		this.data = data;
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		final Res res = data.get(position);
		ViewHolder holder = null;
		// A new row is inflated and its children looked up once; a recycled row reuses the holder
		// stored on its tag.
		if(convertView==null){
			convertView = LayoutInflater.from(fragment.mActivity).inflate(R.layout.show_comment_item, null);
			holder = new ViewHolder();
			holder.image = (RoundImageView) convertView.findViewById(R.id.show_comment_item_image);
			holder.content = (TextView) convertView.findViewById(R.id.show_comment_item_content);
			holder.delete = (TextView) convertView.findViewById(R.id.show_comment_item_delete);
			holder.nickname = (TextView) convertView.findViewById(R.id.show_comment_item_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.show_comment_item_time);
			holder.vip = (ImageView) convertView.findViewById(R.id.show_comment_item_vip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is reassigned on every call; otherwise a recycled button would still point at
		// the record of the row it showed before.
		holder.delete.setOnClickListener(this);
		holder.delete.setTag(res);
		// Both branches reset the width and the background, because a recycled row may still carry
		// the other state.
		if("0".equals(res.content)){
			holder.content.setText("");
			holder.content.setBackgroundResource(R.drawable.show_message_priase);
			holder.content.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}else{
			holder.content.setText(res.content);
			holder.content.getLayoutParams().width =  LayoutParams.MATCH_PARENT;
			holder.content.setBackgroundDrawable(null);
		}
		holder.nickname.setText(res.nickname);
		holder.time.setText(TimeUtil.dateDiff(fragment.mActivity, res.addtime, 3));
		// Approve 1 shows the badge, and 0, 2 and 3 hide it; any other value leaves the visibility
		// the recycled row already had.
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
		// The radius is 20 dp converted to pixels, for example 40 px at density 2.0.
		holder.image.setRoundpix((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, convertView.getResources().getDisplayMetrics()));
		holder.image.RoundLeftDown(true);
		holder.image.RoundLeftUp(true);
		holder.image.RoundRightDown(true);
		holder.image.RoundRightUp(true);
		// The URL tag lets the callback find this ImageView inside parent. If the row has since
		// been rebound to another URL, the lookup returns null and the late bitmap is dropped.
		holder.image.setTag("http://img.example/" + res.headimg);
		Bitmap bmp = loader.loadDrawable(fragment.mActivity, "http://img.example/" + res.headimg,
				new ImageCallBack() {

					@Override
					public void imageLoaded(Bitmap data, String imageUrl) {
						ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
						if (image != null && data != null) {
							image.setImageBitmap(data);
						} else if (image != null) {
							image.setImageResource(R.drawable.default_headpic);
						}
					}

					@Override
					public void imageLoaded(Bitmap data, int position) {

					}
				});
		holder.delete.setTag(res);
		// Delete appears only when the signed-in UID equals the comment's uid.
		if(AppInforUtil.getUID(fragment.mActivity).equals(res.uid)){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		// A bitmap returned at once is shown directly. A null return shows default_headpic until
		// the callback replaces it.
		if (bmp != null) {
			holder.image.setImageBitmap(bmp);
		} else {
			holder.image.setImageResource(R.drawable.default_headpic);
		}
		return convertView;
	}
	
	private class ViewHolder{
		private RoundImageView image;
		private TextView content;
		private TextView nickname;
		private TextView time;
		private TextView delete;
		private ImageView vip;
	}

	@Override
	public void onClick(View v) {
		// Deletion happens only when the owning fragment is a ShowCommentFragment, and the record
		// comes from the clicked button's tag.
		switch (v.getId()) {
		case R.id.show_comment_item_delete:
			if(fragment instanceof ShowCommentFragment){
				Res res = (Res) v.getTag();
				ShowCommentFragment commentFragment = (ShowCommentFragment) fragment;
				commentFragment.deleteComment(res);
			}
			
			break;
		}
	}

}
