package com.ui.tencentui.logic;

/**
 * Outcome of a TCUserInfoMgr call; code 0 means success.
 */
public interface ITCUserInfoMgrListener {
    void OnQueryUserInfo(int code, String msg);

    void OnSetUserInfo(int code, String msg);
}
