/*
 * Collects the user's real name, company and phone number, validates them and sends them to the
 * server with a SubmitRecognizedAsyncTask. onActivityCreated builds the views in initView and then
 * posts USERINFO_RESULT to recognizedhandler, which clears the inputs and fills in the nickname
 * and avatar. A click on submit runs CheckSubmit, which stores the typed text in the name, company
 * and phone fields, and only then submit_info, which reads those fields. The task reports back
 * through OnSuccess: success goes through recognizedhandler to a toast and a return to the
 * previous fragment, and a server error code goes to mHandler.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.entity.BaseResult;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.task.SubmitRecognizedAsyncTask;
import com.mellelia.ue.util.AppInforUtil;
import com.mellelia.ue.util.ImageLoader;
import com.mellelia.ue.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class UserinfoRecognizedFragment extends BaseFragment implements ImageLoader.ImageCallBack {

    /**
     * These two codes are read only by recognizedhandler. Server error codes go to mHandler as
     * what ERROR_MESSAGE instead, so these must not collide with it.
     */
    private final int USERINFO_RESULT = 100;
    private final int SUBMIT_SUCCESS = 101;
    private ImageView titlebar_back;
    private TextView back_text;
    private TextView titlebar_text;

    /**
     * Filled by CheckSubmit from the edit boxes and read by submit_info, so they hold the text as
     * typed, untrimmed, even though the checks use trimmed copies.
     */
    private String name;
    private String company;
    private String phone;

    private EditText name_edit;
    private EditText company_edit;
    private EditText phone_edit;

    private RoundImageView image;
    private TextView nickname;
    private TextView experience;
    private int lv;
    /**
     * Created in onActivityCreated before USERINFO_RESULT is posted, so it already exists when the
     * handler uses it.
     */
    private ImageLoader loader;
    private TextView submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.userinfo_recognized, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new ImageLoader();
        lv = mActivity.tempBundle.getInt("lv");
        initView();
        // Posting instead of calling runs the header fill on the main looper after
        // onActivityCreated returns; initView must already have run, because the handler writes to
        // its views.
        recognizedhandler.sendEmptyMessage(USERINFO_RESULT);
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
        // Returns to whatever fragment the activity recorded as last shown, not to a fixed screen.
        mActivity.show_fragment(mActivity.last_fragment, 0, 0);
    }

    @Override
    public void OnSuccess(BaseAsyncTask task, String result) {
        if (task instanceof SubmitRecognizedAsyncTask) {
            BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
            // A null from CheckResultCode means success. Any other result passes the raw code to
            // mHandler in arg2 with what ERROR_MESSAGE.
            if (MainApplication.CheckResultCode(mActivity, res.code) == null) {
                // 提供上传成功
                recognizedhandler.sendEmptyMessage(SUBMIT_SUCCESS);
            } else {
                // obtainMessage takes a Message from the shared pool; only arg2 and what are set
                // for mHandler to read.
                Message msg = mHandler.obtainMessage();
                msg.arg2 = res.code;
                msg.what = ERROR_MESSAGE;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void OnFailed(BaseAsyncTask task, String result) {
    }

    @Override
    public void onClick(View v) {
        if (v == back_text) {
            onBackPress();
        } else if (v == submit) {
            if (CheckSubmit()) {
                submit_info();
            }
        }
    }

    @Override
    protected void initView() {
        titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
        titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
        back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);

        image = (RoundImageView) getView().findViewById(R.id.userinfo_recognized_image);
        nickname = (TextView) getView().findViewById(R.id.userinfo_recognized_nickname);
        experience = (TextView) getView().findViewById(R.id.userinfo_recognized_value);
        name_edit = (EditText) getView().findViewById(R.id.userinfo_real_name);
        phone_edit = (EditText) getView().findViewById(R.id.userinfo_phone_num);
        company_edit = (EditText) getView().findViewById(R.id.userinfo_company);
        submit = (TextView) getView().findViewById(R.id.userinfo_recognized_submit);


        titlebar_text.setText(R.string.userinfo_recognize_title);
        back_text.setText(R.string.back);
        titlebar_back.setVisibility(View.GONE);
        back_text.setVisibility(View.VISIBLE);
        back_text.setBackgroundResource(R.drawable.back_btn_selector);

        // Converts a 33.5dp corner radius to pixels, and the int cast truncates: at density 2.0
        // this is 67 px, at 3.0 it is 100.5, stored as 100.
        image.setRoundpix((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33.5F, getResources().getDisplayMetrics()));
        image.RoundLeftDown(true);
        image.RoundLeftUp(true);
        image.RoundRightDown(true);
        image.RoundRightUp(true);
        // Puts focus on the name box and toggles the soft keyboard so typing can start at once;
        // toggling hides the keyboard if it is already showing.
        name_edit.requestFocusFromTouch();
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);

        back_text.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        mActivity.needBack = true;
    }

    private void submit_info() {
        SubmitRecognizedAsyncTask task = new SubmitRecognizedAsyncTask(mActivity);
        task.setResultListener(this);
        // The task receives its three parameters in this order: name, company, phone.
        task.execute(name, company, phone);
    }

    /**
     * Runs three checks in order, and the first failure shows its toast and returns false: name or
     * phone blank after trimming, phone rejected by isPhoneNumberValid, then a trimmed name
     * shorter than 2. For example, " A " trims to "A" (length 1) and fails the last check; company
     * may be empty.
     */
    private boolean CheckSubmit() {
        name = name_edit.getText().toString();
        company = company_edit.getText().toString();
        phone = phone_edit.getText().toString();
        if (TextUtils.isEmpty(name.trim()) || TextUtils.isEmpty(phone.trim())) {
            mActivity.mToast.setText(R.string.recoginzed_no_name_or_phone).show();
            return false;
        }
        if (!MainApplication.isPhoneNumberValid(phone.trim())) {
            mActivity.mToast.setText(R.string.phone_error).show();
            return false;
        }
        if (name.trim().length() < 2) {
            mActivity.mToast.setText(R.string.register_set_info_limit_nickname).show();
            return false;
        }
        return true;
    }

    private Handler recognizedhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERINFO_RESULT:
                    // Each USERINFO_RESULT message wipes any earlier input before showing the
                    // stored nickname and picture.
                    name_edit.setText("");
                    phone_edit.setText("");
                    company_edit.setText("");
                    nickname.setText(AppInforUtil.getUname(mActivity));
                    // A non-null return is shown at once; otherwise the default picture is set,
                    // and imageLoaded(Bitmap, String), with this fragment passed as callback,
                    // replaces it when called.
                    Bitmap b =
                            loader.loadDrawable(mActivity, "http://img.sample-app.example/" + AppInforUtil.getImg_url(mActivity),
                                    UserinfoRecognizedFragment.this);
                    if (b != null) {
                        image.setImageBitmap(b);
                    } else {
                        image.setImageResource(R.drawable.default_headpic);
                    }
                    break;
                case SUBMIT_SUCCESS:
                    mActivity.mToast.setText(R.string.recoginzed_submit_success).show();
                    // Sets the shared flag before going back, so it is already set when the
                    // previous screen is shown.
                    MainApplication.needRefrshMain = true;
                    onBackPress();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void imageLoaded(Bitmap data, String imageUrl) {
        // A null bitmap from the loader falls back to the same default picture used in the
        // handler.
        if (data != null) {
            image.setImageBitmap(data);
        } else {
            image.setImageResource(R.drawable.default_headpic);
        }
    }

    @Override
    public void imageLoaded(Bitmap data, int position) {
    }

    @Override
    public void delete_show() {
    }
}
