/*
 * Lists provinces fetched by MapCityAsyncTask, marks the stored province as chosen, and saves a
 * picked province's name and id through AppInforUtil before going back. onActivityCreated reads
 * the stored id, binds the list to data, then starts the task. OnSuccess parses the JSON with gson
 * and posts DATA_RESULT to mapcityhandler, which appends the rows. initData must run before
 * getData, because the handler writes into data and the adapter. onShow clears the list and
 * fetches it again.
 */
package com.mellelia.ue.fragment.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.adapter.MapCityAdapter;
import com.mellelia.ue.entity.MapCityResult;
import com.mellelia.ue.entity.MapCityResult.Res;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.MapCityAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MapLocationFragment extends BaseFragment implements
		OnItemClickListener {

	private TextView titlebar_text, back_text;
	private ImageView titlebar_back;
	private ListView mlistView;
	private MapCityAdapter adapter;
	private ArrayList<Res> data;
	/**
	 * Message codes for mapcityhandler; only DATA_RESULT is posted from this class.
	 */
	private final int DATA_RESULT = 100, LOCATION_RESULT = 101;
	/**
	 * Compared with each row's id to mark the chosen row; when it is null, the first row is marked
	 * instead.
	 */
	private String provinceid = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_city, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
		// Read before getData so the handler has the id ready when the rows arrive.
		provinceid = AppInforUtil.getProvinceid(mActivity);
		initView();
		initData();
		getData();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(mActivity);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(mActivity);
	}

	@Override
	public void onBackPress() {
		// Goes back to whichever fragment the activity recorded as last_fragment, not to a fixed
		// one.
		mActivity.show_fragment(mActivity.last_fragment,
				R.anim.unanimation, R.anim.up_to_down);
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof MapCityAsyncTask) {
			MapCityResult mapcityresult = mActivity.gson.fromJson(result,
					MapCityResult.class);
			// A null from CheckResultCode means the code was accepted; any other result sends the
			// code to mHandler as arg2 with what ERROR_MESSAGE.
			if (MainApplication.CheckResultCode(mActivity, mapcityresult.code) == null) {
				Message msg = mapcityhandler.obtainMessage();
				msg.what = DATA_RESULT;
				msg.obj = mapcityresult;
				mapcityhandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = mapcityresult.code;
				msg.what = ERROR_MESSAGE;
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void OnFailed(BaseAsyncTask task, String reuslt) {

	}

	@Override
	public void onClick(View v) {
		if (v == back_text) {
			// Saves the first row flagged as chosen. If no row is flagged, nothing is written and
			// the stored province stays as it was.
			for (Res res : data) {
				if (res.isChoice()) {
					// The row whose province equals the literal is stored under the shorter label;
					// every other row is stored under its own province.
					AppInforUtil.setProvince(mActivity,
							res.province.equals("所有位置") ? "位置" : res.province);
					AppInforUtil.setProvinceid(mActivity, res.id);
					break;
				}
			}
			onBackPress();
		}
	}

	@Override
	protected void initView() {
		titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
		titlebar_back = (ImageView) getView().findViewById(
				R.id.titlebar_leftslidebtn);
		back_text = (TextView) getView().findViewById(
				R.id.titlebar_leftslidetext);
		mlistView = (ListView) getView().findViewById(R.id.map_city_listview);
		titlebar_text.setText(R.string.location);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		mlistView.setVisibility(View.VISIBLE);
		back_text.setOnClickListener(this);
		mlistView.setOnItemClickListener(this);
	}

	private void initData() {
		// The adapter keeps this instance and the handler appends to it, so it must be cleared
		// rather than replaced.
		data = new ArrayList<Res>();
		adapter = new MapCityAdapter(mActivity, data);
		mlistView.setAdapter(adapter);
	}

	private void getData() {
		MapCityAsyncTask mapcityTask = new MapCityAsyncTask(mActivity);
		mapcityTask.setResultListener(this);
		mapcityTask.execute("");
	}

	/**
	 * Runs on the thread that created it, so changes to data and the adapter happen there and not
	 * in the task callback.
	 */
	private Handler mapcityhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATA_RESULT:
				MapCityResult result = (MapCityResult) msg.obj;
				if (result != null) {
					for (int i = 0; i < result.res.length; i++) {
						// Example: with provinceid "3", only the row whose id is "3" is set as
						// chosen. With null, only row 0 is set. Other rows keep whatever flag they
						// had after parsing.
						if ((provinceid == null && i == 0)) {
							result.res[i].setChoice(true);
						} else if (provinceid != null
								&& result.res[i].id.equals(provinceid)) {
							result.res[i].setChoice(true);
						}
						data.add(result.res[i]);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case LOCATION_RESULT:
				// Sets each row's flag from scratch, so only rows whose id equals provinceid
				// remain chosen.
				for (Res res : data) {
					if (provinceid.equals(res.id)) {
						res.setChoice(true);
					} else {
						res.setChoice(false);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onHide() {

	}

	@Override
	public void onShow() {
		mActivity.needBack = true;
		// Emptied before refetching because the handler appends results to data; without this each
		// show would duplicate every row. The stored id is read again, as a row picked since then
		// saved a new one.
		data.clear();
		adapter.notifyDataSetChanged();
		provinceid = AppInforUtil.getProvinceid(mActivity);
		getData();
	}

	@Override
	public void delete_show() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes data directly; this works because the adapter was built on the same
		// list.
		Res res = data.get(position);
		AppInforUtil.setProvince(mActivity,
				res.province.equals("所有位置") ? "位置" : res.province);
		AppInforUtil.setProvinceid(mActivity, res.id);
		onBackPress();
	}
}
