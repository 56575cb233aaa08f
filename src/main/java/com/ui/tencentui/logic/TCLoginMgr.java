package com.ui.tencentui.logic;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telrora.TelroRaLive;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

/**
 * IM 登录管理: logs the React Native user in to IM and tells the registered callback the outcome; when IM reports the
 * account logged in elsewhere, it sends the local "EXIT_APP" broadcast that the live list shows.
 */
public class TCLoginMgr {

    private static final TCLoginMgr instance = new TCLoginMgr();
    private TCLoginCallback mTCLoginCallback;
    private UserInfo mLastUserInfo;

    public static TCLoginMgr getInstance() {
        return instance;
    }

    public interface TCLoginCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public static class UserInfo {
        public String identifier;
    }

    public void setTCLoginCallback(TCLoginCallback callback) {
        mTCLoginCallback = callback;
    }

    public void removeTCLoginCallback() {
        mTCLoginCallback = null;
    }

    /**
     * The last user logged in, or null before the first successful login.
     */
    public UserInfo getLastUserInfo() {
        return mLastUserInfo;
    }

    public void imLogin(final String identifier, String userSig) {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // 帐号在其他地方登录
                if (TelroRaLive.reactContext != null) {
                    LocalBroadcastManager.getInstance(TelroRaLive.reactContext).sendBroadcast(new Intent("EXIT_APP"));
                }
            }
        });
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (mTCLoginCallback != null) mTCLoginCallback.onFailure(code, desc);
            }

            @Override
            public void onSuccess() {
                mLastUserInfo = new UserInfo();
                mLastUserInfo.identifier = identifier;
                if (mTCLoginCallback != null) mTCLoginCallback.onSuccess();
            }
        });
    }
}
