/*
 * Builds list rows for activities, each with a title, an address, a description, a date range, a
 * state badge and a banner image. Rows are recycled through a ViewHolder kept in the view tag. The
 * banner is requested from the image loader: a bitmap returned at once is shown immediately, and
 * otherwise a placeholder stays until the callback finds the row again by its URL tag.
 */
package com.mellelia.ue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.ActivityResult;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.TimeUtil;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<ActivityResult.Res> data;
	private ImageLoader loader;
	
	public ActivityAdapter(Context context, ArrayList<ActivityResult.Res> data){
		this.context = context;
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
		// The id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ActivityResult.Res res = data.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.activity_item_layout);
			holder.content = (TextView) convertView.findViewById(R.id.activity_item_content);
			holder.image = (ImageView) convertView.findViewById(R.id.activity_item_image);
			holder.location = (TextView) convertView.findViewById(R.id.activity_item_loacation);
			holder.time = (TextView) convertView.findViewById(R.id.activity_item_time);
			holder.title = (TextView) convertView.findViewById(R.id.activity_item_title);
			holder.state = (ImageView) convertView.findViewById(R.id.activity_item_state);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(res.title);
		holder.location.setText(res.address);
		holder.content.setText(res.trends);
		holder.time.setText(TimeUtil.fromatDate(res.starttime, "yyyy年MM月dd") + " 至 " + TimeUtil.fromatDate(res.endtime, "yyyy年MM月dd"));
		// The times are multiplied by 1000 before comparing with milliseconds. Before the start
		// gives "coming soon", strictly between start and end gives "started", and anything else
		// gives "finished". For example, start 100, end 200 and a current time of 150000 ms gives
		// "started". A current time exactly equal to the start also falls through to "finished".
		if(System.currentTimeMillis() < res.starttime * 1000L){
			holder.state.setBackgroundResource(R.drawable.activity_comming_soon);
		}else if(res.starttime * 1000L < System.currentTimeMillis() && System.currentTimeMillis() < res.endtime * 1000L){
			holder.state.setBackgroundResource(R.drawable.activity_starting);
		}else{
			holder.state.setBackgroundResource(R.drawable.activity_finished);
		}
		RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
		// The banner keeps a 600:263 ratio to the padded width, using integer division. For
		// example, a screen 1080 wide with 30 padding on each side gives 1020 * 263 / 600 = 447.
		image_params.height = (MainApplication.SCREEN_WIDTH  - holder.layout.getPaddingLeft() - holder.layout.getPaddingRight()) * 263 / 600;
		holder.image.setLayoutParams(image_params);
		// The URL tag lets the asynchronous callback find the ImageView that is still showing this
		// URL. If the row has since been recycled to another URL, the lookup finds no view and the
		// late bitmap is dropped.
		holder.image.setTag("http://media.example/" + res.pic);
		Bitmap bmp = loader.loadDrawable(context, "http://media.example/" + res.pic, new ImageLoader.ImageCallBack() {
			
			@Override
			public void imageLoaded(Bitmap data, int position) {
				
			}
			
			@Override
			public void imageLoaded(Bitmap data, String imageUrl) {
				ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
				if(image != null && data != null){
					image.setImageBitmap(data);
				}else if(image != null){
					// A load that ends without a bitmap falls back to the default image.
					image.setImageResource(R.drawable.default_image);
				}
			}
		});
		if(bmp != null){
			holder.image.setImageBitmap(bmp);
		}else{
			holder.image.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}
	
	private class ViewHolder{
		public RelativeLayout layout;
		public ImageView image,state;
		public TextView title,location,content,time;
	}

}
