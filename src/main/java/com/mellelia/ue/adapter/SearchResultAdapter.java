/*
 * Fills rows from one shared search_result_item layout. The int type chooses which group of views
 * each row shows, and isCollection chooses which fields of SearchContentResult.Res feed them.
 * Every row first hides all type-specific views, then shows only the group for the current type,
 * so recycled rows carry nothing over. A checkbox, shown while show_delete is set, mirrors each
 * item's isDelete flag. The picture is loaded through ImageLoader and matched to its row by a URL
 * tag.
 */
package com.mellelia.ue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.entity.SearchContentResult;
import com.mellelia.ue.util.ImageLoader;

import java.util.ArrayList;

/**
 * 根据type使用不同的布局模式
 */
public class SearchResultAdapter extends BaseAdapter {

    private ArrayList<SearchContentResult.Res> data;
    private ImageLoader loader;
    private Context context;
    /**
     * 1、日报。2、餐馆。3、秘制
     */
    private int type;

    public int getType() {
        return type;
    }

    /**
     * Used by getView when rows are bound. Values other than 1, 2 and 3 leave every type-specific
     * view hidden.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * TRUE,表示当前为收藏夹界面
     */
    private boolean isCollection = false;

    /**
     * When true, every row shows the delete checkbox.
     */
    private boolean show_delete = false;

    public SearchResultAdapter(Context context, ArrayList<SearchContentResult.Res> data) {
        this.context = context;
        this.data = data;
        loader = new ImageLoader();
    }

    public void setShow_delete(boolean show_delete) {
        this.show_delete = show_delete;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Switches getView between two sets of fields: the favourites screen uses fields such as name,
     * avgprice and materal, while search results use the restaurant_ and topmenu_ prefixed ones.
     */
    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }

    public boolean isShow_delete() {
        return show_delete;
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

    private class ViewHolder {

        ImageView image;
        TextView title;

        /**
         * 用于日报
         */
        TextView daily_short_content;

        /**
         * 用于酒店餐馆
         */
        RatingBar ratingbar;
        TextView average;

        /**
         * 用于秘制
         */
        TextView menu_shor_content;
        TextView ingredients;
        TextView collection;

        /**
         * Display-only mark for deletion; getView sets it from the item's isDelete flag.
         */
        CheckBox favorite_edit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchContentResult.Res res = data.get(position);
        ViewHolder holder = null;
        // A new row is inflated only without a recycled view. Otherwise the holder comes back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.search_result_item_image);
            holder.average = (TextView) convertView.findViewById(R.id.search_result_item_average);
            holder.collection = (TextView) convertView.findViewById(R.id.search_result_item_collection);
            holder.daily_short_content = (TextView) convertView.findViewById(R.id.search_result_item_shortcontent_fordaily);
            holder.menu_shor_content = (TextView) convertView.findViewById(R.id.search_result_item_shorcontent_formenu);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.search_result_item_ratingbar);
            holder.ingredients = (TextView) convertView.findViewById(R.id.search_result_item_ingredients);
            holder.title = (TextView) convertView.findViewById(R.id.search_result_item_title);
            holder.favorite_edit = (CheckBox) convertView.findViewById(R.id.favorites_edit_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* 首先设定全部为不可见 全部disable*/
        holder.daily_short_content.setVisibility(View.GONE);
        // All optional views are hidden first, because a recycled row may last have been shown for
        // another type.
        holder.average.setVisibility(View.GONE);
        holder.ratingbar.setVisibility(View.GONE);
        holder.ratingbar.setVisibility(View.GONE);
        holder.ingredients.setVisibility(View.GONE);
        holder.menu_shor_content.setVisibility(View.GONE);
        holder.collection.setVisibility(View.GONE);
        // Disabled so a tap on the checkbox does not change it; its checked state follows
        // res.isDelete.
        holder.favorite_edit.setEnabled(false);

        /* 其次根据模式进行赋值操作 */
        switch (type) {
            case 1:
                holder.daily_short_content.setVisibility(View.VISIBLE);
                if (isCollection) {
                    /* 收藏模式。则使用简述 */
                    holder.title.setText(res.title);
                    holder.daily_short_content.setText(res.short_content);
                } else {
                    /* 不是收藏模式使用CONTENT */
                    holder.title.setText(res.title);
                    // Search results send the full content, which Html.fromHtml turns into styled
                    // text. The favourites screen shows the plain short_content instead.
                    holder.daily_short_content.setText(Html.fromHtml(res.content));
                }
                break;
            case 2:
                holder.average.setVisibility(View.VISIBLE);
                holder.ratingbar.setVisibility(View.VISIBLE);
                holder.ratingbar.setVisibility(View.VISIBLE);
                // Type 2 reads name, avgprice and star on the favourites screen, and the
                // restaurant_ fields otherwise. The rating bar stays disabled, so it only displays
                // the value.
                if (isCollection) {
                    /* 收藏模式 */
                    holder.title.setText(res.name);
                    holder.average.setText(context.getString(R.string.average_text) + res.avgprice);
                    holder.ratingbar.setRating(res.star);
                    holder.ratingbar.setEnabled(false);
                } else {
                    /* 非收藏模式 */
                    holder.title.setText(res.restaurant_name);
                    holder.average.setText(context.getString(R.string.average_text) + res.restaurant_avgprice);
                    holder.ratingbar.setRating(res.restaurant_star);
                    holder.ratingbar.setEnabled(false);
                }
                break;
            case 3:
                holder.ingredients.setVisibility(View.VISIBLE);
                holder.menu_shor_content.setVisibility(View.VISIBLE);
                holder.collection.setVisibility(View.VISIBLE);
                // Type 3 differs between the two screens only in the title and ingredient fields.
                // colnum and short_content are used in both.
                if (isCollection) {
                    /* 收藏模式 */
                    holder.title.setText(res.title);
                    holder.collection.setText(res.colnum + "人收藏");
                    holder.ingredients.setText("食材：" + res.materal);
                    holder.menu_shor_content.setText(res.short_content);
                } else {
                    /* 非收藏模式 */
                    holder.title.setText(res.topmenu_name);
                    holder.collection.setText(res.colnum + "人收藏");
                    holder.ingredients.setText("食材：" + res.topmenu_materal);
                    holder.menu_shor_content.setText(res.short_content);
                }
                break;
        }

        // The checkbox's visibility follows the adapter flag, while its checked state below
        // follows each item.
        if (show_delete) {
            holder.favorite_edit.setVisibility(View.VISIBLE);
        } else {
            holder.favorite_edit.setVisibility(View.GONE);
        }
        if (res.isDelete()) {
            holder.favorite_edit.setChecked(true);
        } else {
            holder.favorite_edit.setChecked(false);
        }

        // 设置TAG标签
        holder.image.setTag("http://pics.example/" + res.pic);
        // The picture was tagged with this URL just before the load, so the callback can find the
        // matching row in the parent list.
        Bitmap bmp = loader.loadDrawable(context, "http://pics.example/" + res.pic, new ImageLoader.ImageCallBack() {

            @Override
            public void imageLoaded(Bitmap data, String imageUrl) {
                ImageView image = (ImageView) parent.findViewWithTag(imageUrl);
                if (image != null && data != null) {
                    image.setImageBitmap(data);
                } else if (image != null) {
                    // When the load fails, the default picture is set as the background, not as
                    // the image content.
                    image.setBackgroundResource(R.drawable.default_image);
                }
            }

            @Override
            public void imageLoaded(Bitmap data, int position) {

            }
        });
        // A bitmap returned right away is shown directly; null shows the placeholder until the
        // callback delivers the real picture.
        if (bmp == null) {
            holder.image.setImageResource(R.drawable.default_image);
        } else {
            holder.image.setImageBitmap(bmp);
        }

        return convertView;
    }
}
