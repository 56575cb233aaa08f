package com.ui.tencentui.logic;

/**
 * The IM user's profile: the id set is kept, then the listener is told it is done.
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
