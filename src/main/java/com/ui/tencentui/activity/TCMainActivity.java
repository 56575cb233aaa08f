/*
 * Hosts the live-list screen. On creation it starts an IM login with the stored uid and sign,
 * shows a TCLiveListFragment fed with banner arrays from the launching intent, listens on a local
 * broadcast for "EXIT_APP", and fetches the user's total points into Constant.TOTALPOINT. The
 * activity is the login callback: success binds the IM identifier to TCUserInfoMgr and unregisters
 * the callback, and onPause also unregisters it. onStart registers a separate callback whenever
 * the IM SDK reports no logged-in user.
 */
package com.ui.tencentui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mellelia.ue.MainActivity;
import com.mellelia.ue.R;
import com.telrora.TelroRaLive;
import com.tencent.TIMManager;
import com.ui.tencentui.base.TCUtils;
import com.ui.tencentui.logic.ITCUserInfoMgrListener;
import com.ui.tencentui.logic.TCLoginMgr;
import com.ui.tencentui.logic.TCUserInfoMgr;
import com.utils.Constant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class TCMainActivity extends FragmentActivity implements TCLoginMgr.TCLoginCallback{

    private static final String TAG = "TCMainActivity";

    private TCLoginMgr mTCLoginMgr;
    private LocalBroadcastManager mLocalBroadcatManager;
    private BroadcastReceiver mExitBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // TCLoginMgr is a shared singleton holding a single callback slot, so whichever of
        // onCreate or onStart sets it last receives the login result.
        mTCLoginMgr = TCLoginMgr.getInstance();;

        // 执行 IM 登录流程
        mTCLoginMgr.setTCLoginCallback(this);
        mTCLoginMgr.imLogin(TelroRaLive.mUserInfo.getUid(),TelroRaLive.mUserInfo.getSign());

        // 默认显示列表界面
        setDefaultFragment();

        mLocalBroadcatManager = LocalBroadcastManager.getInstance(this);
        mExitBroadcastReceiver = new ExitBroadcastRecevier();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime, not just while it is visible.
        mLocalBroadcatManager.registerReceiver(mExitBroadcastReceiver, new IntentFilter("EXIT_APP"));
        getTotalPoint();

    }
   /**
    * Posts the stored uid and runs asynchronously; the only effect is the static total-point
    * value, and the UI is not updated here.
    */
   private void  getTotalPoint(){
       OkHttpUtils.initClient(MainActivity.mOkHttpClient);
       OkHttpUtils
               .post()
               .url("https://api.example/api/v1/userinfo/getUserInfo")
               .addParams("uid",TelroRaLive.mUserInfo.getUid())
               .build()
               .execute(new Callback() {
                   @Override
                   public Object parseNetworkResponse(Response response, int id) throws Exception {
                       String responseStr=response.body().string();
                       // 响应体为 URL 安全的 Base64 编码的 JSON
                       String responseData = new String(Base64.decode(responseStr.getBytes(), Base64.URL_SAFE));
                       JSONObject resObj= new JSONObject(responseData);
                       if(responseData!=null && resObj.getJSONObject("res")!=null)
                       {
                           // The point total is kept as the server's string form, for example
                           // "120", without numeric conversion.
                           Constant.TOTALPOINT= resObj.getJSONObject("res").getString("totalpoint");
                       }
                        // Returning null means onResponse always receives null; all useful work
                        // happens in this background parse step.
                        return null;
                   }
                   @Override
                   public void onError(Call call, Exception e, int id) {
                       e.printStackTrace();
                   }
                   @Override
                   public void onResponse(Object response, int id) {
                   }
               });

   }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the callback while paused stops login results from reaching an activity that is
        // no longer in the foreground.
        mTCLoginMgr.removeTCLoginCallback();
    }

    /**
     * Description : 默认显示列表界面
     */
    private void setDefaultFragment()
    {
        String[] imageStr = this.getIntent().getStringArrayExtra("images");
        String[] cidStr = this.getIntent().getStringArrayExtra("cids");
        String[] sidStr = this.getIntent().getStringArrayExtra("sids");

        FragmentManager      manager        = getSupportFragmentManager();
        FragmentTransaction  transaction = manager.beginTransaction();
        TCLiveListFragment   mLiveListFragment = new TCLiveListFragment();
        transaction.replace(R.id.contentPanel, mLiveListFragment);

        List bannerlistStr = new ArrayList<String>();
        List bannercidlistStr = new ArrayList<String>();
        List bannersidlistStr = new ArrayList<String>();
        // The loop runs over the images array's length and indexes cids and sids with the same
        // index, so those two arrays must be at least as long; with three images, each list gets
        // three entries in matching order.
        for (int i = 0; i < imageStr.length;i++)
        {
            bannerlistStr.add(imageStr[i]);
            bannercidlistStr.add(cidStr[i]);
            bannersidlistStr.add(sidStr[i]);
        }
        // commit only schedules the transaction, so the setters below run on the fragment instance
        // before it is attached and its banner data is ready when it first builds its views.
        transaction.commit();
        mLiveListFragment.setImages(bannerlistStr);
        mLiveListFragment.setCids(bannercidlistStr);
        mLiveListFragment.setSids(bannersidlistStr);
    }

    /**
     * Description :
     * button 点击相关回调
     * @param view
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.liveshow:
                Intent intent = new Intent(TCMainActivity.this, TCPublishSettingActivity.class);//去填写直播信息
                startActivity(intent);
                break;
            case R.id.back:
                finish();//退出当前页面
                break;

            default:
                break;
        }
    }


    @Override
    public void onSuccess() {
        // The user id comes from the login manager's last user info, not from the uid passed to
        // imLogin in onCreate.
        TCUserInfoMgr.getInstance().setUserId(mTCLoginMgr.getLastUserInfo().identifier, new ITCUserInfoMgrListener() {
            @Override
            public void OnQueryUserInfo(int code, String msg) {
                Log.i(TAG, "OnQueryUserInfo:" + msg);
            }

            @Override
            public void OnSetUserInfo(int code, String msg) {
                if (code != 0) {
                    Toast.makeText(getApplicationContext(), "设置 UserInfo ID 失败" + msg, Toast.LENGTH_LONG).show();
                }
                // Both log lines run regardless of the result code; only a non-zero code shows the
                // toast.
                Log.i(TAG, "OnSetUserInfo error:" + code);
                Log.i(TAG, "OnSetUserInfo errorMsg:" + msg);
            }
        });
        // Removing the callback after success means later login events are not delivered back to
        // this activity.
        mTCLoginMgr.removeTCLoginCallback();// 移除登录的回调
    }

    @Override
    public void onFailure(int i, String s) {
        Toast.makeText(getApplicationContext(), "登录失败" + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w(TAG, "mainactivity onstart");
        // An empty login user from the IM SDK is treated as logged out; the callback registered
        // here then sets the stored uid on success or forwards the failure to the activity's
        // toast.
        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            final TCLoginMgr tcLoginMgr = TCLoginMgr.getInstance();
            TCLoginMgr.getInstance().getLastUserInfo();
            tcLoginMgr.setTCLoginCallback(new TCLoginMgr.TCLoginCallback() {
                @Override
                public void onSuccess() {
                    tcLoginMgr.removeTCLoginCallback();
                    TCUserInfoMgr.getInstance().setUserId(TelroRaLive.mUserInfo.getUid(), null);
                }

                @Override
                public void onFailure(int i, String s) {
                    tcLoginMgr.removeTCLoginCallback();
                    TCMainActivity.this.onFailure(i, s);
                }
            });
            Log.w(TAG, "mainactivity onstart relogin");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing this static field drops the activity's link to the React context when the
        // activity is destroyed.
        TelroRaLive.reactContext = null;
        mLocalBroadcatManager.unregisterReceiver(mExitBroadcastReceiver);
    }

    public class ExitBroadcastRecevier extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to "EXIT_APP", and this check repeats that rule,
            // so no other action shows the dialog.
            if (intent.getAction().equals("EXIT_APP")) {
                onReceiveExitMsg();
            }
        }
    }

    public void onReceiveExitMsg(){
        // The dialog is attached to this activity, so it needs the activity to still be alive when
        // the broadcast arrives.
        TCUtils.showKickOutDialog(this);
    }
}
