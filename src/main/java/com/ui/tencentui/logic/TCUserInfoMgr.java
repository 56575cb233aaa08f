package com.ui.tencentui.logic;

/**
 * The IM user's profile: setting the id tells the listener it is done.
 */
public class TCUserInfoMgr {

    private static final TCUserInfoMgr instance = new TCUserInfoMgr();

    public static TCUserInfoMgr getInstance() {
        return instance;
    }

    public void setUserId(String userId, ITCUserInfoMgrListener listener) {
        if (listener != null) listener.OnSetUserInfo(0, userId);
    }
}
