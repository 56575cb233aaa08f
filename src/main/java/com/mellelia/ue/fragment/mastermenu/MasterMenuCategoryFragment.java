/*
 * Lists master menu categories fetched by MasterMenuTypeAsyncTask and highlights the one whose id
 * equals MainApplication.MASTER_MENU_TYPE_ID. Tapping a row writes its id and name to that static
 * state and returns to MasterMenuFragment. onActivityCreated runs initView, initData and getData
 * in that order, so the adapter is bound to data before any result arrives. OnSuccess parses the
 * JSON with gson and posts DATA_RESULT to mastermenucategory_handler, which appends the rows. The
 * selection is shared through static fields and not through stored preferences.
 */
package com.mellelia.ue.fragment.mastermenu;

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
import com.mellelia.ue.adapter.MasterMenuCategoryAdapter;
import com.mellelia.ue.entity.MasterMenuTypeResult;
import com.mellelia.ue.entity.MasterMenuTypeResult.Res;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.MasterMenuTypeAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MasterMenuCategoryFragment extends BaseFragment implements
		OnItemClickListener {

	private TextView titlebar_text, back_text;
	private ImageView titlebar_back;
	private ListView mlistView;
	private MasterMenuCategoryAdapter adapter;
	private ArrayList<Res> data;
	/**
	 * The only message code mastermenucategory_handler handles.
	 */
	private final int DATA_RESULT = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.master_menu_category, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitlebar(true);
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
		// Always returns to the MasterMenuFragment entry, looked up by class name, no matter which
		// fragment came before.
		mActivity
				.show_fragment(MainApplication
						.getFragmentEntity(MasterMenuFragment.class.getName()),
						R.anim.unanimation, R.anim.up_to_down);
		mActivity.needBack = true;
	}

	@Override
	public void OnSuccess(BaseAsyncTask task, String result) {
		if (task instanceof MasterMenuTypeAsyncTask) {
			MasterMenuTypeResult res = mActivity.gson.fromJson(result,
					MasterMenuTypeResult.class);
			// A null from CheckResultCode means the code was accepted; any other result sends the
			// code to mHandler as arg2 with what ERROR_MESSAGE.
			if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
				Message msg = mastermenucategory_handler.obtainMessage();
				msg.what = DATA_RESULT;
				msg.obj = res;
				mastermenucategory_handler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.arg2 = res.code;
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
		// Going back this way leaves MASTER_MENU_TYPE_ID and MASTER_MENU_TYPE_NAME unchanged.
		if (v == back_text) {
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
		mlistView = (ListView) getView().findViewById(
				R.id.master_menu_category_listview);
		titlebar_text.setText(R.string.master_menu_categroy);
		back_text.setText(R.string.back);
		titlebar_back.setVisibility(View.GONE);
		back_text.setVisibility(View.VISIBLE);
		back_text.setBackgroundResource(R.drawable.back_btn_selector);
		mlistView.setVisibility(View.VISIBLE);
		back_text.setOnClickListener(this);
		mlistView.setOnItemClickListener(this);
	}

	private void initData() {
		// The adapter keeps this same list, and the handler adds rows to it in place.
		data = new ArrayList<Res>();
		adapter = new MasterMenuCategoryAdapter(mActivity, data);
		mlistView.setAdapter(adapter);
	}

	private void getData() {
		MasterMenuTypeAsyncTask task = new MasterMenuTypeAsyncTask(mActivity);
		task.setResultListener(this);
		task.execute("");
	}

	/**
	 * Runs on the thread that created it, so the list and the adapter are updated there and not in
	 * the task callback.
	 */
	private Handler mastermenucategory_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATA_RESULT:
				MasterMenuTypeResult result = (MasterMenuTypeResult) msg.obj;
				if (result != null) {
					for (int i = 0; i < result.res.length; i++) {
						// Each row's flag is set explicitly. Example: with MASTER_MENU_TYPE_ID
						// "2", the row whose id is "2" is flagged and every other row is cleared.
						if (MainApplication.MASTER_MENU_TYPE_ID
								.equals(result.res[i].id)) {
							result.res[i].setChoic(true);
						} else {
							result.res[i].setChoic(false);
						}
						data.add(result.res[i]);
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

	/**
	 * Nothing is refetched here, so showing the fragment again keeps the rows and flags from the
	 * load started in onActivityCreated.
	 */
	@Override
	public void onShow() {

	}

	@Override
	public void delete_show() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both values come from the same row. They are static, so they outlive this fragment and
		// are what the next load compares each row's id against.
		MainApplication.MASTER_MENU_TYPE_ID = data.get(position).id;
		MainApplication.MASTER_MENU_TYPE_NAME = data.get(position).name;
		onBackPress();
	}
}
