package com.mellelia.ue.adapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Pager over the show list pages, which are made beforehand and kept.
 */
public class ShowListViewPagerAdapter extends MapListViewPagerAdapter {

	public ShowListViewPagerAdapter(ArrayList<PullToRefreshListView> views) {
		super(views);
	}
}
