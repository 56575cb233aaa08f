/*
 * Shows a banner pager over image URLs that must be set before the view is made. A handler
 * advances the pager one page every 3 seconds, wrapping to the first page, from view creation
 * until the view is destroyed. Each page loads its picture with Glide. A tap emits the cid, sid
 * and url at that page's index through the React context TelroRaLive stored, then finishes the
 * host activity. The cid and sid lists must have an entry at every banner index.
 */
package com.ui.tencentui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.activity.EditorActivity;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaLive;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表 with its banner: the pictures turn every 3 s; a tap sends the picture's cid, sid and url to JS as the event
 * "NativeModuleLiveEvent" and closes the live screen. The lists come before the view is made.
 */
public class TCLiveListFragment extends Fragment {

    /**
     * mImages starts as an empty list, so the pager and the turner see zero pages when no images
     * are set.
     */
    private List<String> mImages = new ArrayList<>(), mCids, mSids;
    private ViewPager mBanner;
    private final Handler mHandler = new Handler();
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // Wraps by modulo: with 3 images, page 2 goes to (2 + 1) % 3 = 0. With no images
            // nothing moves, but the turn is still rescheduled.
            if (mImages.size() > 0) mBanner.setCurrentItem((mBanner.getCurrentItem() + 1) % mImages.size());
            // Reposts itself, so the single post in onCreateView keeps the banner turning until
            // onDestroyView removes it.
            mHandler.postDelayed(this, 3000);
        }
    };

    public void setImages(List<String> images) {
        mImages = images;
    }

    public void setCids(List<String> cids) {
        mCids = cids;
    }

    public void setSids(List<String> sids) {
        mSids = sids;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        mBanner = (ViewPager) view.findViewById(R.id.vp_banner);
        mBanner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the ImageViews themselves, as instantiateItem returns them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide bound to the fragment ties the load to the fragment's lifecycle.
                Glide.with(TCLiveListFragment.this).load(mImages.get(position)).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mHandler.postDelayed(mTurn, 3000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the turner so it no longer touches a pager whose view is gone; a recreated view
        // posts it afresh.
        mHandler.removeCallbacks(mTurn);
    }

    private void onBannerClick(int position) {
        WritableMap params = Arguments.createMap();
        params.putString("cid", mCids.get(position));
        params.putString("sid", mSids.get(position));
        params.putString("url", mImages.get(position));
        EditorActivity.emit(TelroRaLive.reactContext, "NativeModuleLiveEvent", params);
        getActivity().finish();
    }
}
