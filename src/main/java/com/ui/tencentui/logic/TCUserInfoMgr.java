package com.ui.tencentui.logic;

/**
 * Keeps the IM user's id.
 */
public class TCUserInfoMgr {

    private static final TCUserInfoMgr instance = new TCUserInfoMgr();
    private String mUserId;

    public static TCUserInfoMgr getInstance() {
        return instance;
    }

    public void setUserId(String userId, ITCUserInfoMgrListener listener) {
        mUserId = userId;
        if (listener != null) listener.OnSetUserInfo(0, userId);
    }
}
