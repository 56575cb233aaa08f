/*
 * Supplies ViewPager pages for a gallery of map images. Each page is inflated anew, added to the
 * container and returned as its own key, so isViewFromObject compares by identity and destroyItem
 * just removes that view. Images come from the loader the same way as in the list adapters: a
 * placeholder is shown until the callback, which looks up the image by its URL tag within the
 * page. Tapping an image forwards the click to the gallery activity.
 */
package com.mellelia.ue.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellelia.ue.R;
import com.mellelia.ue.activity.GalleryActivity;
import com.mellelia.ue.entity.MapImageResult;
import com.mellelia.ue.util.ImageLoader;

import java.util.ArrayList;

public class GalleryViewPagerAdapter extends PagerAdapter {

	private ArrayList<MapImageResult.Res> data;
	private ImageLoader loader = new ImageLoader();
	private GalleryActivity context;

	public GalleryViewPagerAdapter(GalleryActivity context,
			ArrayList<MapImageResult.Res> data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key returned by instantiateItem is the page view itself.
		return arg0 == arg1;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MapImageResult.Res res = data.get(position);
		final View convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
		// The page is added before it is returned, as the pager requires of instantiateItem.
		container.addView(convertView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
		holder.image.setTag("http://media.example/" + res.pic);
		Bitmap bmp = loader.loadDrawable(context, "http://media.example/" + res.pic, new ImageLoader.ImageCallBack() {
			
			@Override
			public void imageLoaded(Bitmap data, int position) {
				
			}
			
			@Override
			public void imageLoaded(Bitmap data, String imageUrl) {
				// The lookup is scoped to this page's view, so the callback only updates the page
				// that requested the URL.
				ImageView image = (ImageView) convertView.findViewWithTag(imageUrl);
				if(image != null && data != null){
					image.setImageBitmap(data);
				}else if(image != null){
					image.setImageResource(R.drawable.default_image);
				}
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards the tap as a click on the activity's pager, so the activity handles it
				// in its own onClick.
				context.onClick(context.mViewPager);
			}
		});
		if(bmp != null){
			holder.image.setImageBitmap(bmp);
		}else{
			holder.image.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView image;

	}
}
