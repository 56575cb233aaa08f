/*
 * Shows a share screen with three targets: a WeChat chat, an SMS and the WeChat Timeline. Both
 * WeChat branches register the app, check that WeChat is installed, then send a webpage message
 * whose link carries a query from UMSocialServiceShare.getSPM. The two branches differ only in the
 * getSPM channel argument, the title and description, and the scene. The SMS branch opens the
 * system composer with the link text prefilled. onComplete, from SnsPostListener, turns a share
 * result code into a toast, and back always goes to the home fragment.
 */
package com.mellelia.ue.fragment.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.MainApplication;
import com.mellelia.ue.R;
import com.mellelia.ue.fragment.BaseFragment;
import com.mellelia.ue.fragment.main.HomeFragment;
import com.mellelia.ue.task.BaseAsyncTask;
import com.mellelia.ue.util.UMSocialServiceShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UserinfoShareFragment extends BaseFragment implements SocializeListeners.SnsPostListener {

    private ImageView titlebar_back;
    private TextView back_text;
    private TextView titlebar_text;
    private RelativeLayout wechat;
    private RelativeLayout sms;
    private RelativeLayout circle_wechat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.userinfo_share, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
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
        // Goes to the HomeFragment entry looked up by class name, not to the previously shown
        // fragment.
        mActivity.show_fragment(MainApplication.getFragmentEntity(HomeFragment.class.getName()), 0, 0);
    }

    @Override
    public void OnSuccess(BaseAsyncTask task, String result) {
    }

    @Override
    public void OnFailed(BaseAsyncTask task, String result) {
    }

    @Override
    public void onClick(View v) {
        if (v == back_text) {
            onBackPress();
        } else if (v == wechat) {
            // The thumbnail is decoded before the install check, so this work happens even when
            // the toast path is taken.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
            // registerApp runs on every click, before isWXAppInstalled, so the same API object is
            // registered before any request is sent.
            MainApplication.getWXApi(mActivity).registerApp("YOUR_WECHAT_APP_ID");
            if (MainApplication.getWXApi(mActivity).isWXAppInstalled()) {
                WXWebpageObject wxWebpage = new WXWebpageObject();
                // The second getSPM argument is the only part of the link that changes per target:
                // "1" here, "2" for Timeline and "0" for SMS, with "7" in every case.
                wxWebpage.webpageUrl =
                        "http://www.sample-app.example?spm=" + UMSocialServiceShare.getSPM(mActivity, "1", "7");
                WXMediaMessage wxmsg = new WXMediaMessage(wxWebpage);
                wxmsg.title = "味觉大师，餐酒有指引 美味在指尖";
                wxmsg.description = "欢迎加入众多名厨、美食家、餐酒爱好者都在使用的中国餐饮第一互动平台。";
                wxmsg.setThumbImage(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request its own transaction string,
                // unless two requests start in the same millisecond.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxmsg;
                // WXSceneSession sends the page to a chat the user picks in WeChat, rather than
                // posting it to the Timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;

                MainApplication.getWXApi(mActivity).sendReq(req);
            } else {
                mActivity.mToast.setText("未安装微信").show();
            }
        } else if (v == sms) {
            // An smsto: URI with no number opens the composer with an empty recipient, and the
            // sms_body extra fills in the message text.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body",
                    "味觉大师 优质美食指南，下载地址 \nhttp://www.sample-app.example?spm=" + UMSocialServiceShare.getSPM(mActivity, "0", "7"));
            // startActivity throws ActivityNotFoundException if no installed app handles
            // ACTION_SENDTO for smsto:.
            startActivity(intent);

        } else if (v == circle_wechat) {
            // Same steps as the chat branch; only the getSPM channel, the texts and the scene
            // differ.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
            MainApplication.getWXApi(mActivity).registerApp("YOUR_WECHAT_APP_ID");
            if (MainApplication.getWXApi(mActivity).isWXAppInstalled()) {
                WXWebpageObject wxWebpage = new WXWebpageObject();
                wxWebpage.webpageUrl =
                        "http://www.sample-app.example?spm=" + UMSocialServiceShare.getSPM(mActivity, "2", "7");
                WXMediaMessage wxmsg = new WXMediaMessage(wxWebpage);
                wxmsg.title = "味觉大师 优质美食指南";
                wxmsg.description = "欢迎使用众多名厨、美食家、餐饮爱好者青睐的美食App";
                wxmsg.setThumbImage(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxmsg;
                // WXSceneTimeline posts the page to the user's Timeline instead of a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                MainApplication.getWXApi(mActivity).sendReq(req);
            } else {
                mActivity.mToast.setText("未安装微信").show();
            }
        }
    }

    @Override
    protected void initView() {
        titlebar_text = (TextView) getView().findViewById(R.id.titlebar_text);
        titlebar_back = (ImageView) getView().findViewById(R.id.titlebar_leftslidebtn);
        back_text = (TextView) getView().findViewById(R.id.titlebar_leftslidetext);
        wechat = (RelativeLayout) getView().findViewById(R.id.userinfo_share_wechat);
        sms = (RelativeLayout) getView().findViewById(R.id.userinfo_share_sms);
        circle_wechat = (RelativeLayout) getView().findViewById(R.id.userinfo_share_circle_wechat);

        titlebar_text.setText(R.string.main_leftslide_recommend_title);
        back_text.setText(R.string.back);
        titlebar_back.setVisibility(View.GONE);
        back_text.setVisibility(View.VISIBLE);
        back_text.setBackgroundResource(R.drawable.back_btn_selector);

        back_text.setOnClickListener(this);
        wechat.setOnClickListener(this);
        sms.setOnClickListener(this);
        circle_wechat.setOnClickListener(this);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        mActivity.needBack = true;
    }

    @Override
    public void delete_show() {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // Code 200 gives the success toast, -101 gets its own message, and every other code shows
        // the generic failure text.
        if (eCode == 200) {
            mActivity.mToast.setText("分享成功").show();
        } else {
            String eMsg = "";
            if (eCode == -101) {
                eMsg = "没有授权";
            } else {
                eMsg = "分享失败";
            }
            mActivity.mToast.setText(eMsg).show();
        }
    }
}
