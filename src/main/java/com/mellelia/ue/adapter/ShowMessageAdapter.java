/*
 * Builds show_message_item rows from comment records. Each row shows the nickname, relative time,
 * vip badge and the message text, or a praise icon beside empty text when the content is "0". It
 * also shows two images loaded through ImageLoader: the record's picture and the author's rounded
 * avatar. Child views are cached in a ViewHolder on the row tag, and every setting is rewritten
 * per call because rows are recycled. Each image view is tagged with its URL so a late download
 * lands only on a view still showing that URL.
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
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.ImageLoader.ImageCallBack;
import com.mellelia.ue.util.TimeUtil;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

public class ShowMessageAdapter extends BaseAdapter implements OnClickListener {
	
	private BaseFragment fragment;
	private ArrayList<Res> data;
	private ImageLoader loader;

	public ShowMessageAdapter(BaseFragment fragment,ArrayList<Res> data) {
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
		// kept on its tag.
		if(convertView==null){
			convertView = LayoutInflater.from(fragment.mActivity).inflate(R.layout.show_message_item, null);
			holder = new ViewHolder();
			holder.image = (RoundImageView) convertView.findViewById(R.id.show_message_item_image);
			holder.content = (TextView) convertView.findViewById(R.id.show_message_item_content);
			holder.pic = (ImageView) convertView.findViewById(R.id.show_message_item_pic);
			holder.nickname = (TextView) convertView.findViewById(R.id.show_message_item_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.show_message_item_time);
			holder.vip = (ImageView) convertView.findViewById(R.id.show_message_item_vip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Content "0" shows show_message_priase as a left compound drawable beside empty,
		// wrap-content text. Other content is shown at full width with the drawable removed, which
		// clears whatever a recycled row held.
		if("0".equals(res.content)){
			holder.content.setText("");
			holder.content.setCompoundDrawablesWithIntrinsicBounds(fragment.getResources().getDrawable(R.drawable.show_message_priase), null, null, null);
			holder.content.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}else{
			holder.content.setText(res.content);
			holder.content.getLayoutParams().width =  LayoutParams.MATCH_PARENT;
			holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		holder.nickname.setText(res.nickname);
		holder.time.setText(TimeUtil.dateDiff(fragment.mActivity, res.addtime, 3));
		// Approve 1 shows the badge, and 0, 2 and 3 hide it; any other value keeps the recycled
		// row's previous visibility.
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
		// The avatar radius is 20 dp in pixels, for example 40 px at density 2.0.
		holder.image.setRoundpix((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, convertView.getResources().getDisplayMetrics()));
		holder.image.RoundLeftDown(true);
		holder.image.RoundLeftUp(true);
		holder.image.RoundRightDown(true);
		holder.image.RoundRightUp(true);
		// The picture is tagged before loading so the callback can find it in parent. If the row
		// has been rebound to another URL, the lookup fails and the late bitmap is dropped; on
		// failure default_image is used.
		holder.pic.setTag("http://img.example/" + res.pic);
		Bitmap bmp = loader.loadDrawable(fragment.mActivity, "http://img.example/" + res.pic,
				new ImageCallBack() {

					@Override
					public void imageLoaded(Bitmap data, String imageUrl) {
						ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
						if (image != null && data != null) {
							image.setImageBitmap(data);
						} else if (image != null) {
							image.setImageResource(R.drawable.default_image);
						}
					}

					@Override
					public void imageLoaded(Bitmap data, int position) {

					}
				});
		if (bmp != null) {
			holder.pic.setImageBitmap(bmp);
		} else {
			holder.pic.setImageResource(R.drawable.default_image);
		}
		// bmp is reused for the avatar. Its callback looks the view up by the avatar URL and falls
		// back to default_headpic.
		holder.image.setTag("http://img.example/" + res.headimg);
		bmp = loader.loadDrawable(fragment.mActivity, "http://img.example/" + res.headimg,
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
		// A bitmap returned at once is shown directly; otherwise the default avatar stays until
		// the callback fills it in.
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
		private ImageView pic;
		private TextView time;
		private ImageView vip;
	}

	@Override
	public void onClick(View v) {
		// Acts only on the view id show_comment_item_delete and only when the fragment is a
		// ShowCommentFragment, passing the Res stored on the clicked view's tag.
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
