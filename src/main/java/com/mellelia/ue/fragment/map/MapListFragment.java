/*
 * Shows a paged list of entries in five pager pages (recommend, average with an up or down
 * direction, distance, star and search), each a pull-to-refresh list backed by its own ArrayList
 * and adapter. A tab click or page selection runs doAction, which sets cur_order and loads page 1
 * when that list is empty; pulling down reloads page 1 and pulling up asks for the next page.
 * getData starts a MapListAsyncTask and records which list it serves. OnSuccess parses the JSON
 * with Gson and posts the rows to MaplistHandler, which appends them to that list; on an error
 * code it instead steps the page counter back. Search mode, set by openSearchLayout and cleared by
 * closeSearchLayout, sends the edit text as keyword and sends item clicks to the search list.
 */
package com.mellelia.ue.fragment.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.activity.DetailActivity;
import com.mellelia.ue.activity.HelpActivity;
import com.mellelia.ue.activity.MainActivity;
import com.mellelia.ue.adapter.MapListAdapter;
import com.mellelia.ue.adapter.MapListViewPagerAdapter;
import com.mellelia.ue.entity.MapListResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.MapListAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.LocationUtil;
import com.mellelia.ue.widget.CustomViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * HandlerLeak is suppressed for MaplistHandler, an anonymous inner Handler. The fragment is its
 * own listener for clicks, pager changes, pulls, the search key and location fixes, so each
 * callback tells its source apart by comparing the view it gets with the fields.
 */
@SuppressLint("HandlerLeak")
public class MapListFragment extends BaseFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, TextView.OnEditorActionListener, LocationListener {
    private ImageView title, titlebar_image, search_btn;
    private RelativeLayout titlebar, search_layout;
    private LinearLayout search;
    private TextView location, location_text, recommend, average, distance, star, empty_view;
    private MapListAdapter recommend_adapter, average_adapter, distance_adapter, star_adapter, search_adapter;
    private MapListViewPagerAdapter adapter;
    private ArrayList<View> data;
    private PullToRefreshListView recommend_list, average_list, distance_list, star_list, search_list;
    private ArrayList<MapListResult.Res> recommend_data, average_data, distance_data, star_data, search_data;
    private CustomViewPager mViewPager;
    private Button search_cancel;
    private ImageButton search_clear;
    private EditText search_edit;
    /**
     * Order codes are sent as the sort argument and also route replies. None of them is 0, so
     * request_order can use 0 for a search. AVERAGE_ORDER_DOWN and AVERAGE_ORDER_UP both fill the
     * average list.
     */
    private final int AVERAGE_ORDER_DOWN = 1, DISTANCE_ORDER = 2, STAR_ORDER = 3, RECOMMEND_ORDER = 4,
            AVERAGE_ORDER_UP = 5;
    /**
     * Message what values that MaplistHandler understands.
     */
    private final int ITEM_RESULT = 100, CHANGE_PAGE = 101, SEARCH_EMPTY = 102;
    /**
     * Province id sent with every request; it is "0" only until onActivityCreated reads the stored
     * one, before the first request.
     */
    private String provinceid = "0";
    /**
     * Next page to ask for per list, starting at 1: pull-down resets it to 1, pull-up adds one,
     * and an error reply takes one back.
     */
    private int cur_recommend_page = 1, cur_average_page = 1, cur_distance_page = 1, cur_star_page = 1, cur_searhc_page = 1;
    /**
     * cur_order picks the sort for non-search requests and the list that item clicks read.
     * last_average_order is -1 until the average tab is first chosen, then holds the direction
     * last used, so the arrow and the next visit keep it.
     */
    private int cur_order = RECOMMEND_ORDER, last_average_order = -1;
    /**
     * The keyword of the current search, taken from the edit box on the search key and cleared
     * when search closes.
     */
    private String search_str;
    private boolean isSearch;
    /**
     * The list each request in flight is for: its order, or 0 for a search. Its reply goes to that
     * list, whichever tab is shown when it comes.
     */
    private HashMap<BaseAsyncTask, Integer> request_order = new HashMap<BaseAsyncTask, Integer>();
    /**
     * position is the pager page a tab click asks for: 0 recommend, 1 average, 2 distance, 3 star,
     * 4 search, the order in which initData adds the lists. lastposition is the page to return to
     * when search closes.
     */
    private int position;
    private int lastposition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; views are looked up in initView, called from onActivityCreated once
        // getView() returns this layout.
        return inflater.inflate(R.layout.maplist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitlebar(true);
        cur_order = RECOMMEND_ORDER;
        // On first use the help screen opens at position 5, and the flag is cleared so it shows
        // only once.
        if (AppInforUtil.getFirstUse(mActivity, MapListFragment.class.getName())) {
            Intent intent = new Intent(mActivity, HelpActivity.class);
            intent.putExtra("position", 5);
            startActivity(intent);
            AppInforUtil.setFirstUse(mActivity, MapListFragment.class.getName(), false);
        }
        // initView creates the list views that initData gives adapters to, so it has to run first.
        initView();
        initData();
        // provinceid is read before the first request, so page 1 of the recommend list goes out
        // with the stored province.
        provinceid = AppInforUtil.getProvinceid(mActivity);
        getData(cur_recommend_page, false);
        // A latitude or longitude of 0 is taken as no fix yet. When Check_GPS_statu returns false
        // and there is no fix, a location request starts with this fragment as listener, and
        // onLocationChanged stores what arrives.
        if (!LocationUtil.Check_GPS_statu(mActivity) && (LocationUtil.latitude == 0 || LocationUtil.longitude == 0)) {
            LocationUtil.getLocation(mActivity, this);
        }
    }

    @Override
    public void onBackPress() {
        // With search open, back only closes it; otherwise it returns to the home fragment.
        if (isSearch) {
            closeSearchLayout();
        } else {
            mActivity.show_fragment(
                    MainApplication.getFragmentEntity(HomeFragment.class.getName()),
                    0, 0);
        }

    }

    @Override
    public void OnSuccess(BaseAsyncTask task, String result) {
        if (task instanceof MapListAsyncTask) {
            // The order saved by getData decides the target list. remove also drops the entry, so
            // the map only holds requests still waiting.
            int order = request_order.remove(task);
            MapListResult maplistresult = mActivity.gson.fromJson(result, MapListResult.class);
            // A null return from CheckResultCode is taken as success.
            if (MainApplication.CheckResultCode(mActivity, maplistresult.code) == null) {
                // The order goes in arg1 and the parsed result in obj; MaplistHandler appends the
                // rows to that list.
                Message msg = MaplistHandler.obtainMessage();
                msg.what = ITEM_RESULT;
                msg.arg1 = order;
                msg.obj = maplistresult;
                MaplistHandler.sendMessage(msg);
            } else {
                // On an error code, every list is handed to mHandler with what ERROR_MESSAGE and the code in
                // arg2.
                PullToRefreshListView[] listview = {average_list, distance_list, star_list, recommend_list, search_list};
                Message msg = mHandler.obtainMessage();
                msg.arg2 = maplistresult.code;
                msg.what = ERROR_MESSAGE;
                msg.obj = listview;
                mHandler.sendMessage(msg);
                // The page that failed is asked for again by the next pull-up of its list.
                switch (order) {
                    case AVERAGE_ORDER_DOWN:
                    case AVERAGE_ORDER_UP:
                        cur_average_page = Math.max(1, cur_average_page - 1);
                        break;
                    case DISTANCE_ORDER:
                        cur_distance_page = Math.max(1, cur_distance_page - 1);
                        break;
                    // Example: a pull-up raised cur_star_page from 2 to 3 and the reply carries an
                    // error code; it goes back to 2, so the next pull-up asks for 3 again.
                    // Math.max keeps page 1 from dropping to 0.
                    case STAR_ORDER:
                        cur_star_page = Math.max(1, cur_star_page - 1);
                        break;
                    case RECOMMEND_ORDER:
                        cur_recommend_page = Math.max(1, cur_recommend_page - 1);
                        break;
                    // A search request, recorded with 0 in getData, falls through to this branch.
                    default:
                        cur_searhc_page = Math.max(1, cur_searhc_page - 1);
                        break;
                }
                // The empty text is shown only while the search layout is open; a 215 for a sort
                // list only steps its page back.
                if (maplistresult.code == 215 && isSearch) {
                    // 没有搜索结果
                    MaplistHandler.sendEmptyMessage(SEARCH_EMPTY);
                }
            }
        }
    }

    @Override
    public void OnFailed(BaseAsyncTask task, String result) {

    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view with a field; the last branch handles the five
        // tabs by choosing a pager page.
        if (v == title) {
            onBackPress();
        } else if (v == location_text) {
            // The location screen slides in over this one; when it is left, onShow compares the
            // stored province id and reloads if it changed.
            mActivity.change_fragment(
                    MainApplication
                            .getFragmentEntity(MapLocationFragment.class.getName()),
                    false, false, false, true, R.anim.down_to_up, R.anim.unanimation);
            mActivity.needBack = true;
        } else if (v == search_cancel) {
            empty_view.setVisibility(View.GONE);
            closeSearchLayout();
        } else if (v == search_clear) {
            // Clearing the text keeps the current results and page counter.
            empty_view.setVisibility(View.GONE);
            search_edit.setText("");
        } else {
            // onPageSelected runs doAction only when setCurrentItem actually changes the page, so
            // a click on the tab already shown has to call doAction or openSearchLayout itself, as
            // average and search do.
            if (v == recommend) {
                position = 0;
            } else if (v == average) {
                position = 1;
                // A second click on the shown average tab flips its direction in doAction.
                if (mViewPager.getCurrentItem() == position) {
                    doAction(position);
                }
            } else if (v == distance) {
                // The distance sort needs the GPS check to pass and a fix. Without a fix the
                // searching dialog shows and position keeps its last value for the setCurrentItem
                // below; onLocationChanged calls onClick(distance) again once coordinates arrive.
                if (!LocationUtil.Check_GPS_statu(mActivity)) {
                    mActivity.showDialog(MainActivity.GPS_DIALOG);
                    return;
                }
                if (LocationUtil.latitude != 0.0 && LocationUtil.longitude != 0.0) {
                    position = 2;
                } else {
                    mActivity.showDialog(MainActivity.GPS_SEARCHING_DIALOG);
                    LocationUtil.getLocation(mActivity, this);
                }
            } else if (v == star) {
                position = 3;
            } else if (v == search) {
                position = 4;
                // From another page, lastposition remembers where to return to, and the page
                // change then opens search through doAction(4).
                if (mViewPager.getCurrentItem() == 4) {
                    openSearchLayout();
                } else {
                    lastposition = mViewPager.getCurrentItem();
                }
            }
            // A sort tab closes an open search, which then returns to that tab.
            if (isSearch && position != 4) {
                lastposition = position;
                closeSearchLayout();
            }
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void initView() {
        // The five lists are inflated without a parent; initData places them in the pager through
        // its adapter.
        titlebar = (RelativeLayout) getView().findViewById(R.id.map_list_titlebar);
        title = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
        titlebar_image = (ImageView) getView().findViewById(R.id.titlbar_img);
        location = (TextView) getView().findViewById(R.id.titlebar_rightslidebtn);
        location_text = (TextView) getView().findViewById(R.id.titlebar_right_text);
        mViewPager = (CustomViewPager) getView().findViewById(R.id.map_list_viewpager);
        search = (LinearLayout) getView().findViewById(R.id.map_list_search_layout);
        search_btn = (ImageView) getView().findViewById(R.id.map_list_search);
        recommend = (TextView) getView().findViewById(R.id.map_list_recommend);
        average = (TextView) getView().findViewById(R.id.map_list_average);
        distance = (TextView) getView().findViewById(R.id.map_list_distance);
        star = (TextView) getView().findViewById(R.id.map_list_star);
        search_layout = (RelativeLayout) getView().findViewById(R.id.map_list_search_edit_layout);
        search_cancel = (Button) getView().findViewById(R.id.map_list_search_cancel);
        search_clear = (ImageButton) getView().findViewById(R.id.map_list_search_clear_edit);
        search_edit = (EditText) getView().findViewById(R.id.map_list_search_edit);
        empty_view = (TextView) getView().findViewById(R.id.map_list_empty_text);
        recommend_list = (PullToRefreshListView) LayoutInflater.from(mActivity).inflate(R.layout.maplist_view, null);
        average_list = (PullToRefreshListView) LayoutInflater.from(mActivity).inflate(R.layout.maplist_view, null);
        distance_list = (PullToRefreshListView) LayoutInflater.from(mActivity).inflate(R.layout.maplist_view, null);
        star_list = (PullToRefreshListView) LayoutInflater.from(mActivity).inflate(R.layout.maplist_view, null);
        search_list = (PullToRefreshListView) LayoutInflater.from(mActivity).inflate(R.layout.maplist_view, null);
        // The sort lists take both pulls. The search list only pulls from the end, so it only
        // loads further pages, and its page 1 comes from the search key.
        recommend_list.setMode(PullToRefreshBase.Mode.BOTH);
        average_list.setMode(PullToRefreshBase.Mode.BOTH);
        distance_list.setMode(PullToRefreshBase.Mode.BOTH);
        star_list.setMode(PullToRefreshBase.Mode.BOTH);
        search_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        title.setImageResource(R.drawable.title_back);
        titlebar_image.setImageResource(R.drawable.map_list_title);
        location.setVisibility(View.GONE);
        // location_text is styled as a button showing the stored province; the image button next
        // to it is hidden.
        location_text.setTextColor(Color.parseColor("#4A75B6"));
        location_text.setTextSize(15);
        location_text.setGravity(Gravity.CENTER);
        location_text.setBackgroundResource(R.drawable.category_bg);
        location_text.setVisibility(View.VISIBLE);
        location_text.setText(AppInforUtil.getProvince(mActivity));
        // Swiping is turned off, so pages change only through the tabs and setCurrentItem.
        mViewPager.setPagingEnabled(false);
        recommend_list.setOnRefreshListener(this);
        average_list.setOnRefreshListener(this);
        distance_list.setOnRefreshListener(this);
        star_list.setOnRefreshListener(this);
        search_list.setOnRefreshListener(this);
        mViewPager.setOnPageChangeListener(this);

        star.setOnClickListener(this);
        recommend.setOnClickListener(this);
        distance.setOnClickListener(this);
        average.setOnClickListener(this);

        search.setOnClickListener(this);
        title.setOnClickListener(this);
        location_text.setOnClickListener(this);
        recommend_list.setOnItemClickListener(this);
        average_list.setOnItemClickListener(this);
        distance_list.setOnItemClickListener(this);
        star_list.setOnItemClickListener(this);
        search_list.setOnItemClickListener(this);
        search_cancel.setOnClickListener(this);
        search_clear.setOnClickListener(this);
        search_edit.setOnEditorActionListener(this);

        // The recommend tab starts highlighted, matching the initial cur_order.
        recommend.setTextColor(getResources().getColor(R.color.nav_selected_color));
    }

    private void initData() {
        // Each list gets its own adapter over its own ArrayList; the handlers change these lists
        // in place and then call notifyDataSetChanged. The order of data.add fixes the pager
        // indices that onClick and doAction use.
        data = new ArrayList<View>();
        recommend_data = new ArrayList<MapListResult.Res>();
        average_data = new ArrayList<MapListResult.Res>();
        distance_data = new ArrayList<MapListResult.Res>();
        star_data = new ArrayList<MapListResult.Res>();
        search_data = new ArrayList<MapListResult.Res>();

        recommend_adapter = new MapListAdapter(mActivity, recommend_data);
        average_adapter = new MapListAdapter(mActivity, average_data);
        distance_adapter = new MapListAdapter(mActivity, distance_data);
        star_adapter = new MapListAdapter(mActivity, star_data);
        search_adapter = new MapListAdapter(mActivity, search_data);

        distance_adapter.setDistance(true);

        recommend_list.setAdapter(recommend_adapter);
        average_list.setAdapter(average_adapter);
        distance_list.setAdapter(distance_adapter);
        star_list.setAdapter(star_adapter);
        search_list.setAdapter(search_adapter);

        data.add(recommend_list);
        data.add(average_list);
        data.add(distance_list);
        data.add(star_list);
        data.add(search_list);

        adapter = new MapListViewPagerAdapter(data);

        mViewPager.setAdapter(adapter);
    }

    private void getData(int cur_page, boolean issearch) {
        MapListAsyncTask maplistTask = new MapListAsyncTask(mActivity);
        maplistTask.setResultListener(this);
        // The target list is recorded before execute, so OnSuccess can route the reply even if the
        // tab changes meanwhile.
        request_order.put(maplistTask, issearch ? 0 : cur_order);
        if (issearch) {
            // sort page lat lng provinceid keyword
            maplistTask.execute("", String.valueOf(cur_page), "", "", provinceid, search_str);
        } else {
            // Example: cur_order 2 at page 3 sends "2", "3", the stored coordinates, provinceid
            // and an empty keyword; a search at page 1 sends "", "1", "", "", provinceid and
            // search_str. Only the distance sort sends coordinates.
            if (cur_order == DISTANCE_ORDER) {
                maplistTask.execute(String
                                .valueOf(cur_order), String.valueOf(cur_page),
                        String.valueOf(LocationUtil.latitude),
                        String.valueOf(LocationUtil.longitude), provinceid, "");
            } else {
                maplistTask.execute(String.valueOf(cur_order), String.valueOf(cur_page), "", "", provinceid, "");
            }
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onResume() {
        mActivity.setTitlebar(true);
        // Page and session tracking start here and end in onPause under the same class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onShow() {
        // Runs when the fragment is shown again, which includes returning from the location
        // screen.
        mActivity.setTitlebar(true);
        mActivity.needBack = true;

        // A changed province id means every loaded sort list belongs to the old province: the main
        // screen is flagged for refresh, the view returns to the recommend page and the four sort
        // lists are emptied.
        if (!AppInforUtil.getProvinceid(mActivity).equals(provinceid)) {
            MainApplication.needRefrshMain = true;
            provinceid = AppInforUtil.getProvinceid(mActivity);
            location_text.setText(AppInforUtil.getProvince(mActivity));
            cur_order = RECOMMEND_ORDER;
            mViewPager.setCurrentItem(0);
            average_data.clear();
            distance_data.clear();
            star_data.clear();
            recommend_data.clear();
            // cur_order was set to RECOMMEND_ORDER just above, so the recommend list is reloaded
            // from page 1.
            switch (cur_order) {
                case AVERAGE_ORDER_DOWN:
                    average_adapter.notifyDataSetChanged();
                    cur_average_page = 1;
                    getData(cur_average_page, false);
                    break;
                case DISTANCE_ORDER:
                    distance_adapter.notifyDataSetChanged();
                    cur_distance_page = 1;
                    getData(cur_distance_page, false);
                    break;
                case STAR_ORDER:
                    star_adapter.notifyDataSetChanged();
                    cur_star_page = 1;
                    getData(cur_star_page, false);
                    break;
                case RECOMMEND_ORDER:
                    recommend_adapter.notifyDataSetChanged();
                    cur_recommend_page = 1;
                    getData(cur_recommend_page, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the results and empty-search signal posted by OnSuccess and applies them to the
     * views.
     */
    private Handler MaplistHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ITEM_RESULT:
                    // Every list's refresh indicator is stopped.
                    average_list.onRefreshComplete();
                    distance_list.onRefreshComplete();
                    star_list.onRefreshComplete();
                    recommend_list.onRefreshComplete();
                    search_list.onRefreshComplete();
                    MapListResult result = (MapListResult) msg.obj;
                    if (result != null) {
                        // A blank province in the reply keeps the stored name; the value 所有位置 is
                        // shown as 位置.
                        if (TextUtils.isEmpty(result.province.trim())) {
                            location_text.setText(AppInforUtil.getProvince(mActivity));
                        } else {
                            location_text.setText(result.province.equals("所有位置") ? "位置" : result.province);
                        }
                        // arg1 0 marks a search reply; the empty text is hidden and the rows are
                        // appended to the search list.
                        if (msg.arg1 == 0) {
                            empty_view.setVisibility(View.GONE);
                            for (int i = 0; i < result.res.length; i++) {
                                search_data.add(result.res[i]);
                            }
                            search_adapter.notifyDataSetChanged();
                        } else {
                            // The target list is the one the request was sent for. Rows are
                            // appended, so each page reply extends the list; only a reset to page
                            // 1 elsewhere clears it first.
                            switch (msg.arg1) {
                                case AVERAGE_ORDER_DOWN:
                                case AVERAGE_ORDER_UP:
                                    for (int i = 0; i < result.res.length; i++) {
                                        average_data.add(result.res[i]);
                                    }
                                    average_adapter.notifyDataSetChanged();
                                    break;
                                case DISTANCE_ORDER:
                                    for (int i = 0; i < result.res.length; i++) {
                                        distance_data.add(result.res[i]);
                                    }
                                    distance_adapter.notifyDataSetChanged();
                                    break;
                                case STAR_ORDER:
                                    for (int i = 0; i < result.res.length; i++) {
                                        star_data.add(result.res[i]);
                                    }
                                    star_adapter.notifyDataSetChanged();
                                    break;
                                case RECOMMEND_ORDER:
                                    for (int i = 0; i < result.res.length; i++) {
                                        recommend_data.add(result.res[i]);
                                    }
                                    recommend_adapter.notifyDataSetChanged();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case CHANGE_PAGE:
                    // Moves the pager back to the page saved before search opened.
                    mViewPager.setCurrentItem(lastposition);
                    break;
                case SEARCH_EMPTY:
                    // Rows of earlier search pages are cleared too, and the text then shows
                    // search_str in colour through Html.fromHtml.
                    search_data.clear();
                    search_adapter.notifyDataSetChanged();
                    empty_view.setTextColor(getResources().getColor(R.color.home_item_content_text_color));
                    empty_view.setText(Html.fromHtml("没有搜索到 “<font color='#5C6F98'>"
                            + search_str
                            + "</font>” 相关的餐厅<br/>您可以尝试切换到其他位置尝试"));
                    empty_view.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row is read from the list chosen by isSearch and cur_order, not from parent.
        // position is reduced by one before indexing, so the row at position 1 maps to element 0.
        MapListResult.Res res = null;
        if (!isSearch) {
            switch (cur_order) {
                case AVERAGE_ORDER_DOWN:
                case AVERAGE_ORDER_UP:
                    res = average_data.get(position - 1);
                    break;
                case DISTANCE_ORDER:
                    res = distance_data.get(position - 1);
                    break;
                case STAR_ORDER:
                    res = star_data.get(position - 1);
                    break;
                case RECOMMEND_ORDER:
                    res = recommend_data.get(position - 1);
                    break;
                default:
                    break;
            }
        } else {
            res = search_data.get(position - 1);
        }
        // Opens the detail screen for the entry's id with a down-to-up transition.
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("cid", 15);
        intent.putExtra("id", res.id);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.down_to_up, R.anim.unanimation);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Sets the tab colours and the search button look for the selected page, sets cur_order, and
     * loads page 1 only when that list is empty; a list that already has rows is shown as it is.
     * Pages other than average reset its arrow to the selector drawable for last_average_order, so
     * the direction stays visible while the tab is not selected.
     */
    private void doAction(int position) {
        switch (position) {
            case 0:
                recommend.setTextColor(getResources().getColor(R.color.nav_selected_color));
                average.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                if (last_average_order == AVERAGE_ORDER_DOWN) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_down_selector), null);
                } else if (last_average_order == AVERAGE_ORDER_UP) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_up_selector), null);
                }
                distance.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                star.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                search_btn.setBackgroundResource(R.drawable.map_list_search_selector);
                cur_order = RECOMMEND_ORDER;
                if (recommend_data.size() == 0) {
                    cur_recommend_page = 1;
                    getData(cur_recommend_page, false);
                }
                break;
            case 1:
                average.setTextColor(getResources().getColor(R.color.nav_selected_color));
                distance.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                star.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                recommend.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                search_btn.setBackgroundResource(R.drawable.map_list_search_selector);
                // Coming from another tab keeps the last direction: DOWN only if
                // last_average_order is DOWN, while the first visit (-1) starts with UP. Rows are
                // not cleared, so an average list already loaded is shown again.
                if (cur_order != AVERAGE_ORDER_DOWN && cur_order != AVERAGE_ORDER_UP) {
                    if (last_average_order != -1 && last_average_order != AVERAGE_ORDER_UP) {
                        average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                                (R.drawable.average_down_press), null);
                        cur_order = AVERAGE_ORDER_DOWN;
                    } else {
                        average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                                (R.drawable.average_up_press), null);
                        cur_order = AVERAGE_ORDER_UP;
                    }

                } else if (cur_order == AVERAGE_ORDER_DOWN) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_up_press), null);
                    cur_order = AVERAGE_ORDER_UP;
                    average_data.clear();
                } else if (cur_order == AVERAGE_ORDER_UP) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_down_press), null);
                    cur_order = AVERAGE_ORDER_DOWN;
                    average_data.clear();
                }
                if (average_data.size() == 0) {
                    cur_average_page = 1;
                    getData(cur_average_page, false);
                }
                // Saved so that other tabs draw the right arrow and the next visit resumes this
                // direction.
                last_average_order = cur_order;
                break;
            case 2:
                average.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                distance.setTextColor(getResources().getColor(R.color.nav_selected_color));
                if (last_average_order == AVERAGE_ORDER_DOWN) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_down_selector), null);
                } else if (last_average_order == AVERAGE_ORDER_UP) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_up_selector), null);
                }
                star.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                recommend.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                search_btn.setBackgroundResource(R.drawable.map_list_search_selector);
                cur_order = DISTANCE_ORDER;
                if (distance_data.size() == 0) {
                    cur_distance_page = 1;
                    getData(cur_distance_page, false);
                }
                break;
            case 3:
                average.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                distance.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                if (last_average_order == AVERAGE_ORDER_DOWN) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_down_selector), null);
                } else if (last_average_order == AVERAGE_ORDER_UP) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_up_selector), null);
                }
                star.setTextColor(getResources().getColor(R.color.nav_selected_color));
                recommend.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                search_btn.setBackgroundResource(R.drawable.map_list_search_selector);
                cur_order = STAR_ORDER;
                if (star_data.size() == 0) {
                    cur_star_page = 1;
                    getData(cur_star_page, false);
                }
                break;
            // cur_order is left unchanged here, so closing search returns to the previous sort.
            // While isSearch is set, item clicks read the search list.
            case 4:
                average.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                if (last_average_order == AVERAGE_ORDER_DOWN) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_down_selector), null);
                } else if (last_average_order == AVERAGE_ORDER_UP) {
                    average.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable
                            (R.drawable.average_up_selector), null);
                }
                distance.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                star.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                recommend.setTextColor(getResources().getColor(R.color.titlebar_divider_color));
                search_btn.setBackgroundResource(R.drawable.map_list_search_press);
                openSearchLayout();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Also reached through setCurrentItem in onClick, closeSearchLayout and onShow, whenever
        // the page actually changes.
        doAction(position);
    }

    /**
     * isSearch is set here. From then on, item clicks use the search list until closeSearchLayout
     * clears it.
     */
    private void openSearchLayout() {
        titlebar.setVisibility(View.GONE);
        search_edit.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput brings the keyboard up while it is hidden; onEditorAction uses the same
        // toggle after a search.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        isSearch = true;
        search_layout.setVisibility(View.VISIBLE);
        search_layout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_in));
    }

    private void closeSearchLayout() {
        // Resets the whole search state (text, rows, search_str and isSearch), so the next search
        // starts empty. setCurrentItem(lastposition) returns to the tab shown before search, and
        // its doAction reloads that list only if it is empty.
        titlebar.setVisibility(View.VISIBLE);
        empty_view.setVisibility(View.GONE);
        search_edit.setText("");
        search_data.clear();
        search_adapter.notifyDataSetChanged();
        search_str = "";
        isSearch = false;
        search_layout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_out));
        search_layout.setVisibility(View.GONE);
        mViewPager.setCurrentItem(lastposition);
        // peekDecorView returns null when the window has no decor yet; the keyboard is hidden only
        // when there is one.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clears the pulled list and reloads its page 1; getData takes the sort from cur_order,
        // and the reply replaces the cleared rows.
        if (refreshView == average_list) {
            average_data.clear();
            average_adapter.notifyDataSetChanged();
            cur_average_page = 1;
            getData(cur_average_page, false);
        } else if (refreshView == distance_list) {
            distance_data.clear();
            distance_adapter.notifyDataSetChanged();
            cur_distance_page = 1;
            getData(cur_distance_page, false);
        } else if (refreshView == star_list) {
            star_data.clear();
            star_adapter.notifyDataSetChanged();
            cur_star_page = 1;
            getData(cur_star_page, false);
        } else if (refreshView == search_list) {
            search_data.clear();
            cur_searhc_page = 1;
            getData(cur_searhc_page, false);
        } else if (refreshView == recommend_list) {
            recommend_data.clear();
            recommend_adapter.notifyDataSetChanged();
            cur_recommend_page = 1;
            getData(cur_recommend_page, false);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the next page, which MaplistHandler appends; a reply with an error code takes
        // the counter back in OnSuccess.
        if (refreshView == average_list) {
            cur_average_page++;
            getData(cur_average_page, false);
        } else if (refreshView == distance_list) {
            cur_distance_page++;
            getData(cur_distance_page, false);
        } else if (refreshView == star_list) {
            cur_star_page++;
            getData(cur_star_page, false);
        } else if (refreshView == recommend_list) {
            cur_recommend_page++;
            getData(cur_recommend_page, false);
        } else if (refreshView == search_list) {
            cur_searhc_page++;
            getData(cur_searhc_page, true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query: rows cleared, page 1, and search_str taken from
        // the edit box. Returning false leaves the event to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search_data.clear();
            search_adapter.notifyDataSetChanged();
            cur_searhc_page = 1;
            search_str = search_edit.getText().toString();
            getData(cur_searhc_page, true);

            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    @Override
    public void delete_show() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored in LocationUtil's shared fields, which getData sends for the distance
        // sort and onClick checks. Updates stop after the first non-null fix.
        if (location != null) {
            LocationUtil.latitude = location.getLatitude();
            LocationUtil.longitude = location.getLongitude();
            LocationUtil.removeUpdata(mActivity, this);
            // dismissDialog throws if GPS_SEARCHING_DIALOG was never shown through showDialog, as when the
            // request came from onActivityCreated. If it throws, the tab switch after it does not
            // run. Coordinates and the end of the updates come before the try, so they hold
            // either way.
            try {
                mActivity.dismissDialog(MainActivity.GPS_SEARCHING_DIALOG);
                onClick(distance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
