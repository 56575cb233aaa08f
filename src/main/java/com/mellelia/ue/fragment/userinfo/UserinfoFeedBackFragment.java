/*
 * Runs the feedback form. The two fields are cleared on creation and the keyboard is opened. On
 * submit, CheckEdit requires non-empty content and a contact that is blank or a valid phone number
 * or email, then FeedbackAsyncTask is run with the contact and content. A success code shows a
 * toast and returns to the settings screen through feedbackHander; any other code is forwarded to
 * mHandler as ERROR_MESSAGE.
 */
package com.mellelia.ue.fragment.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.mellelia.ue.task.FeedbackAsyncTask;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class UserinfoFeedBackFragment extends BaseFragment
{
    private TextView back_text;
    private TextView titlebar_text;
    private ImageView titlebar_back;
    private EditText content;
    private EditText contact;

    private TextView submit;

    /**
     * Written by CheckEdit and then passed to the task by onClick, so they hold the values from
     * the last validation.
     */
    private String content_str;
    private String contact_str;

    /**
     * Message codes for feedbackHander.
     */
    private final int SUCCESS = 100;
    private final int CLEAR = 1000;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Posted so both fields start empty after creation.
        feedbackHander.sendEmptyMessage(CLEAR);
    }

    @Override
    public void onResume()
    {
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(mActivity);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(mActivity);
    }

    @Override
    public void onBackPress()
    {
        // Back always goes to the settings screen, whichever screen opened this one.
        mActivity.show_fragment(MainApplication
                .getFragmentEntity(SettingFragment.class.getName()), 0, 0);
    }

    @Override
    public void OnSuccess(BaseAsyncTask task, String result)
    {
        // Only the feedback task is handled; results from any other task are ignored.
        if (task instanceof FeedbackAsyncTask)
        {
            BaseResult res = mActivity.gson.fromJson(result, BaseResult.class);
            // A null from CheckResultCode means success. Any other result forwards res.code in
            // arg2 to mHandler under what ERROR_MESSAGE.
            if (MainApplication.CheckResultCode(mActivity, res.code) == null)
            {
                feedbackHander.sendEmptyMessage(SUCCESS);
            }
            else
            {
                Message msg = mHandler.obtainMessage();

                msg.arg2 = res.code;
                msg.what = ERROR_MESSAGE;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void OnFailed(BaseAsyncTask task, String result)
    {

    }

    @Override
    public void onClick(View v)
    {
        if (v == back_text)
        {
            onBackPress();
        }
        else if (v == submit)
        {
            // Nothing is sent unless validation passes; CheckEdit shows its own toast on failure.
            if (CheckEdit())
            {
                FeedbackAsyncTask task = new FeedbackAsyncTask(mActivity);
                task.setResultListener(this);
                // The argument order is contact, then content.
                task.execute(contact_str, content_str);
            }
        }
    }

    @Override
    protected void initView()
    {
        titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
        titlebar_back = (ImageView) getView().findViewById(
                R.id.titlebar_leftslidebtn);

        back_text = (TextView) getView().findViewById(
                R.id.titlebar_leftslidetext);
        content = (EditText) getView().findViewById(R.id.feedback_content_edit);
        contact = (EditText) getView().findViewById(R.id.feedback_contact_edit);

        submit = (TextView) getView().findViewById(R.id.feedback_submit);

        titlebar_text.setText(R.string.main_leftslide_advice_title);
        back_text.setText(R.string.back);
        titlebar_back.setVisibility(View.GONE);
        back_text.setVisibility(View.VISIBLE);
        back_text.setBackgroundResource(R.drawable.back_btn_selector);

        // Focuses the content field and toggles the soft keyboard. This is a toggle rather than a
        // plain show, so the keyboard opens only if it was hidden.
        content.requestFocusFromTouch();
        InputMethodManager m = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        back_text.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    /**
     * A blank content field (for example "  ") shows feedback_empty and returns false. Content
     * "hi" with a blank contact sets contact_str to "" and returns true. A contact of "abc" fails
     * both checks, shows phone_or_email_error and returns false. A valid contact is kept
     * untrimmed.
     */
    private boolean CheckEdit()
    {
        boolean valid = false;
        content_str = content.getText().toString();
        contact_str = contact.getText().toString();
        if (TextUtils.isEmpty(content_str.trim()))
        {
            mActivity.mToast.setText(R.string.feedback_empty).show();
        }
        else
        {
            if (contact_str == null || TextUtils.isEmpty(contact_str.trim()))
            {
                contact_str = "";
            }
            else
            {
                // The empty branch means that passing either check is enough.
                if (MainApplication.isPhoneNumberValid(contact_str)
                        || MainApplication.isEmail(contact_str))
                {

                }
                else
                {
                    mActivity.mToast.setText(R.string.phone_or_email_error)
                            .show();
                    return valid;
                }
            }
            valid = true;

        }
        return valid;
    }

    @SuppressLint("HandlerLeak")
    private Handler feedbackHander = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Shows the toast and then goes straight back to settings.
            case SUCCESS:
                mActivity.mToast.setText(R.string.feedback_success).show();
                onBackPress();
                break;
            case CLEAR:
                contact.setText("");
                content.setText("");
                break;
            }
        }
    };
    
    @Override
    public void onHide()
    {
        
    }
    
    @Override
    public void onShow()
    {
        // Sets needBack on each show, so the back key reaches this fragment's onBackPress.
        mActivity.needBack = true;
    }
    
    @Override
    public void delete_show()
    {
        
    }
}
