/*
 * Fills a ListView row for each MapListResult.Res, reusing row views through a ViewHolder tag.
 * Each row shows name, average price, province, star rating, summary and favourite count. When
 * distance mode is on, it also shows how far the place is from the position stored in
 * LocationUtil. A square picture as wide as the screen is loaded through ImageLoader and matched
 * to its row by a URL tag.
 */
package com.mellelia.ue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.MapListResult;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.util.LocationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MapListResult.Res> data;
    private ImageLoader loader;

    /*
     * 标志位，指明是否显示距离。
     */
    private boolean isDistance;

    public MapListAdapter(Context context, ArrayList<MapListResult.Res> data) {
        this.context = context;
        this.data = data;
        loader = new ImageLoader();
    }

    /**
     * Read on each getView call, so rows already on screen keep their old distance display until
     * they are bound again.
     */
    public void setDistance(boolean isDistance) {
        this.isDistance = isDistance;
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
        // The id is simply the position, so it changes if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapListResult.Res res = data.get(position);
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the holder is taken
        // from the tag, and every field below is rewritten so nothing carries over from the
        // previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.maplist_item, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.map_list_item_image);
            holder.average = (TextView) convertView.findViewById(R.id.map_list_item_average);
            holder.title = (TextView) convertView.findViewById(R.id.map_list_item_title);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.map_list_item_ratingbar);
            holder.location = (TextView) convertView.findViewById(R.id.map_list_item_location);
            holder.short_content = (TextView) convertView.findViewById(R.id.map_list_item_short_content);
            holder.city = (TextView) convertView.findViewById(R.id.map_list_item_city);
            holder.collection = (TextView) convertView.findViewById(R.id.map_list_item_collection_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(res.name);
        holder.average.setText(context.getString(R.string.average_text) + res.avgprice);
        holder.city.setText(res.provineName);
        holder.ratingbar.setRating(res.star);
        holder.short_content.setText(res.shortinstruction);
        /* colnum:收藏数量 */
        holder.collection.setText(res.colnum + context.getString(R.string.master_menu_collection));
        /* 下面开始判断是否需要进行距离计算。 */
        if (isDistance) {
            /*
             * 如果gps的值有效的话，就应该能计算出来距离来。
             */
            if (!TextUtils.isEmpty(res.restaurant_lat.trim()) && !TextUtils.isEmpty(res.restaurant_lon.trim())) {
                // Both coordinate strings must be non-null for the trim check above. A blank value
                // counts as empty, and a value that is not a number makes Double.valueOf throw.
                holder.location.setVisibility(View.VISIBLE);
                double glat = Double.valueOf(res.restaurant_lat);
                double glon = Double.valueOf(res.restaurant_lon);
                // The restaurant's coordinates are compared with the device position held in
                // LocationUtil's static fields. The result is used as metres.
                double distance = LocationUtil.gps2m(glat, glon, LocationUtil.latitude, LocationUtil.longitude);
                String dis;
                // Distances over 1000 are shown in km with two decimals, the rest as whole metres.
                // Example: 2345.6 becomes 2.3456 and is shown as "2.35km"; 873.4 is shown as
                // "873m".
                if (distance > 1000) {
                    distance = distance / 1000;
                    DecimalFormat df = new DecimalFormat("#.00");
                    dis = String.valueOf(df.format(distance)) + "km";
                } else {
                    DecimalFormat df = new DecimalFormat("#");
                    dis = String.valueOf(df.format(distance)) + "m";
                }
                holder.location.setText(dis);
            } else {
                // The row stays visible but shows the "location unknown" text.
                holder.location.setVisibility(View.VISIBLE);
                holder.location.setText(R.string.location_unknown);
            }
        } else {
            holder.location.setVisibility(View.GONE);
        }
        // The rating bar is disabled so it only displays the star value and cannot be changed by
        // touch.
        holder.ratingbar.setEnabled(false);

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        // Width and height are both set to the screen width, which makes the picture a full-width
        // square.
        params.width = MainApplication.SCREEN_WIDTH;
        params.height = MainApplication.SCREEN_WIDTH;
        holder.image.setLayoutParams(params);

        // This URL tag is how the asynchronous callback finds the right ImageView. A recycled row
        // gets a new tag here, so a late result for its previous item no longer finds it.
        holder.image.setTag("http://pics.example/" + res.pic);

        Bitmap bmp = loader.loadDrawable(context, "http://pics.example/" + res.pic, new ImageLoader.ImageCallBack() {
            @Override
            public void imageLoaded(Bitmap data, String imageUrl) {
                // The search runs over the whole list view. If the row has already scrolled away
                // or been rebound, the result returns null and nothing is drawn.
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
        // A bitmap returned right away is shown directly; otherwise the placeholder is shown until
        // the callback replaces it.
        if (bmp != null) {
            holder.image.setImageBitmap(bmp);
        } else {
            holder.image.setImageResource(R.drawable.default_image);
        }
        return convertView;
    }

    private class ViewHolder {

        public ImageView image;
        public TextView average;
        public TextView title;
        public RatingBar ratingbar;
        public TextView location;
        public TextView short_content;
        public TextView city;
        public TextView collection;
    }
}
