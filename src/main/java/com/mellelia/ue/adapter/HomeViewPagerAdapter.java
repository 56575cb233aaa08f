/*
 * Supplies the home screen's ViewPager with one page per HomeResult.Res, each built from the
 * home_item layout with a picture fetched through ImageLoader. instantiateItem fills a new page,
 * keeps its views in a ViewHolder tag and starts the picture load. setPrimaryItem later swaps that
 * tag for the Res itself, and can reload the picture when isSkip_Position or skip_position asks
 * for it. Every page routes its touches through onTouch into one GestureDetector, which records
 * the touched view in touch_v. In the gesture callbacks a tap either opens DetailActivity for that
 * Res or expands the HomeFragment, and a vertical fling expands or collapses it.
 */
package com.mellelia.ue.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.entity.HomeResult;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.RoundImageView;

import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class HomeViewPagerAdapter extends PagerAdapter implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * The caller's list is used directly, so getCount and every position lookup see its current
     * contents.
     */
    private ArrayList<HomeResult.Res> data;
    /*
     * 持有Fragment的引用是为了得到Activity的引用和调用动画方法
     */
    private HomeFragment home;
    /**
     * Receives every event from onTouch and calls this adapter's gesture methods back.
     */
    private GestureDetector mGestureDetector;
    private ImageLoader imageloader;
    /*
     * touch_v是点击的View，为了方便触摸事件直接调用touch_v.getTag()得到数据
     */
    private View touch_v;

    /**
     * true，强制干预，不会走自动加载数据流程。
     */
    public boolean isSkip_Position = false;
    /**
     * 需要重新加载图片的页面位置，-1表示无
     */
    public int skip_position = -1;

    /**
     * home.mActivity must already be set: the GestureDetector is built from it here, and later
     * inflating and image loading use it too.
     */
    public HomeViewPagerAdapter(HomeFragment home, ArrayList<HomeResult.Res> data) {
        this.home = home;
        this.data = data;
        imageloader = new ImageLoader();
        mGestureDetector = new GestureDetector(home.mActivity, this);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page's key object is its root view, because instantiateItem returns that view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Runs each time the pager settles on a page. The tag rewrite at the end is what lets
     * onSingleTapUp read a Res from the touched view.
     */
    @Override
    public void setPrimaryItem(final ViewGroup container, int position, Object object) {

        if (object != null) {
            HomeResult.Res res = null;
            try {
                // If the list has shrunk and position is past its end, the method returns at once
                // and the view keeps its old tag.
                res = data.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            View convertView = (View) object;
            // skip_position隐式干预
            if (isSkip_Position || skip_position == position) {
                try {
                    // The picture is found by its id: once the retag below has run for this view,
                    // its tag is no longer the ViewHolder.
                    ImageView img = (ImageView) convertView.findViewById(R.id.home_item_toppic);
                    // The callback searches the container for the view whose tag equals the URL,
                    // which instantiateItem stored on the picture. A late result therefore lands
                    // only on a page that still shows that URL.
                    Bitmap bmp = imageloader.loadDrawable(home.mActivity, "http://pics.example/" + res.pic, new ImageLoader.ImageCallBack() {
                        @Override
                        public void imageLoaded(Bitmap data, String imageUrl) {
                            ImageView image = (ImageView) container.findViewWithTag(imageUrl);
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
                    // A non-null return is a bitmap that is already available and is shown at
                    // once; null means the callback will deliver it, so the placeholder is shown
                    // until then.
                    if (bmp == null) {
                        img.setImageResource(R.drawable.default_image);
                    } else {
                        img.setImageBitmap(bmp);
                    }
                    // Both flags are cleared only once the load has been started. If an exception
                    // is thrown, they stay set and the reload is tried again the next time this
                    // page becomes primary.
                    isSkip_Position = false;
                    skip_position = -1;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // From here on, the tag of this page's root view holds the Res data, not the
            // ViewHolder.
            convertView.setTag(res);
        }
    }

    @Override
    public View instantiateItem(final ViewGroup container, int position) {
        HomeResult.Res res = data.get(position);
        // The layout is inflated without a parent and then added with MATCH_PARENT for both width
        // and height, so each page fills the pager.
        View convertView = LayoutInflater.from(home.mActivity).inflate(R.layout.home_item, null);
        container.addView(convertView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        ViewHolder holder = new ViewHolder();
        holder.img = (RoundImageView) convertView.findViewById(R.id.home_item_toppic);
        holder.play = (ImageView) convertView.findViewById(R.id.home_item_video);
        holder.shor_content = (TextView) convertView.findViewById(R.id.home_item_short_content);
        holder.title = (TextView) convertView.findViewById(R.id.home_item_title);
        holder.tag = (TextView) convertView.findViewById(R.id.home_item_tag);
        convertView.setTag(holder);
        // 设置触摸事件监听
        convertView.setOnTouchListener(this);
        // --------ROUND-------------
        holder.img.setRoundpix(20);
        holder.img.RoundLeftUp(true);
        holder.img.RoundRightUp(true);
        // --------------------------
        // 设置文本显示
        holder.title.setText(res.title);
        holder.shor_content.setText(res.short_content);
        if (res.kname == null) {
            holder.tag.setVisibility(View.INVISIBLE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(res.kname);
        }
        // 设置TAG标签
        holder.img.setTag("http://pics.example/" + res.pic);
        // 处理播放图标
        switch (res.has_video) {
            case 0:
                holder.play.setVisibility(View.GONE);
                break;
            case 1:
                holder.play.setVisibility(View.VISIBLE);
                break;
        }

        // The load is skipped only when isSkip_Position is true and skip_position equals this
        // position. In every other case the picture is requested here.
        if (!isSkip_Position || skip_position != position) {
            Bitmap bmp = imageloader.loadDrawable(home.mActivity, "http://pics.example/" + res.pic, new ImageLoader.ImageCallBack() {

                @Override
                public void imageLoaded(Bitmap data, String imageUrl) {
                    // Same tag lookup as in setPrimaryItem. If the page was destroyed before the
                    // load finished, the search returns null and nothing is drawn.
                    ImageView image = (ImageView) container.findViewWithTag(imageUrl);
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
            if (bmp == null) {
                holder.img.setImageResource(R.drawable.default_image);
            } else {
                holder.img.setImageBitmap(bmp);
            }
        }
        return convertView;
    }

    /*
     * 内部类，方便设置数据
     */
    private class ViewHolder {

        public RoundImageView img;
        public ImageView play;
        public TextView title;
        public TextView shor_content;
        public TextView tag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records the page so the gesture callbacks, which receive only MotionEvents, know which
        // Res was touched.
        touch_v = v;
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this listener, whatever the
        // GestureDetector reports.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (home.mExpanded) {
            // The cast needs setPrimaryItem to have already replaced this view's ViewHolder tag
            // with its Res.
            HomeResult.Res res = (HomeResult.Res) touch_v.getTag();
            Intent intent = new Intent(home.mActivity, DetailActivity.class);
            /* hdurl为网页网址 */
            if (res.cid == 99) {
                intent.putExtra("url", res.hdurl);
                intent.putExtra("share_pic", res.pic);
                intent.putExtra("share_title", res.title);
                intent.putExtra("share_content", res.short_content);
            }
            /* id和cid用于确定详情内容 */
            intent.putExtra("cid", res.cid);
            intent.putExtra("id", res.id);
            home.startActivity(intent);
            home.mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
        } else {
            // When the fragment is collapsed, a tap only expands it, starting from the current top
            // of home.content.
            home.animateOpen(home.content.getTop());
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // The vertical distance is measured in pixels, with a threshold of 150. Example: a fling
        // from y=100 to y=300 moves 200 down and collapses an expanded fragment; from y=300 to
        // y=100 it moves 200 up and expands a collapsed one; a move of 150 or less does nothing.
        if (e2.getY() - e1.getY() > 150) {
            if (home.mExpanded) {
                home.animateClose(home.content.getTop());
            }
        } else if (((e1.getY() - e2.getY()) > 150)) {
            if (!home.mExpanded) {
                home.animateOpen(home.content.getTop());
            }
        }
        return false;
    }
}
