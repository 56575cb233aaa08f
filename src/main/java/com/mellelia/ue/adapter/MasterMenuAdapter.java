/*
 * Fills a ListView row for each MasterMenuResult.Res, reusing row views through a ViewHolder tag.
 * Each row shows title, author, favourite count, ingredients and a play icon when the item has a
 * video. A square, screen-wide picture is loaded through ImageLoader. A URL tag on the ImageView
 * lets a result that arrives later reach the row that still shows that picture.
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
import com.mellelia.ue.entity.MasterMenuResult;
import com.mellelia.ue.util.ImageLoader;

import java.util.ArrayList;

public class MasterMenuAdapter extends BaseAdapter {

    /**
     * The caller's list is used directly, so getCount and getView reflect later changes to it.
     */
    private ArrayList<MasterMenuResult.Res> data;
    private Context context;
    private ImageLoader loader;

    public MasterMenuAdapter(Context context, ArrayList<MasterMenuResult.Res> data) {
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
        MasterMenuResult.Res res = data.get(position);
        ViewHolder holder;
        // Only a missing convertView is inflated. A recycled one has its holder read back from the
        // tag, and all of its fields are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.master_menu_item, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.master_menu_item_image);
            holder.play = (ImageView) convertView.findViewById(R.id.master_menu_item_play);
            holder.title = (TextView) convertView.findViewById(R.id.master_menu_item_title);
            holder.sub_title = (TextView) convertView.findViewById(R.id.master_menu_item_sub_title);
            holder.collection = (TextView) convertView.findViewById(R.id.master_menu_item_collection_count);
            holder.ingredients = (TextView) convertView.findViewById(R.id.master_menu_item_ingredients);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(res.title);
        holder.sub_title.setText(res.authorname);
        holder.collection.setText(res.colnum + context.getString(R.string.master_menu_collection));
        holder.ingredients.setText(res.materal);

        // A has_video of 0 hides the play icon and 1 shows it. Any other value leaves the icon as
        // the recycled row had it.
        switch (res.has_video) {
            case 0:
                holder.play.setVisibility(View.GONE);
                break;
            case 1:
                holder.play.setVisibility(View.VISIBLE);
                break;
        }

        // Both sides are set to MainApplication.SCREEN_WIDTH, so the picture is a square as wide
        // as the screen.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        params.width = MainApplication.SCREEN_WIDTH;
        params.height = MainApplication.SCREEN_WIDTH;
        holder.image.setLayoutParams(params);

        // Tagging with the URL before the load starts lets the callback find this ImageView later
        // by that tag.
        holder.image.setTag("http://pics.example/" + res.pic);

        Bitmap bmp = loader.loadDrawable(context, "http://pics.example/" + res.pic, new ImageLoader.ImageCallBack() {
            @Override
            public void imageLoaded(Bitmap data, String imageUrl) {
                // The lookup runs over the parent list. If the row has scrolled off or been
                // rebound to another URL, it finds nothing and the late bitmap is dropped.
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
        // A bitmap returned right away is shown at once; otherwise the placeholder is shown until
        // the callback arrives.
        if (bmp != null) {
            holder.image.setImageBitmap(bmp);
        } else {
            holder.image.setImageResource(R.drawable.default_image);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView image;
        public ImageView play;
        public TextView title;
        public TextView sub_title;
        public TextView collection;
        public TextView ingredients;
    }
}
