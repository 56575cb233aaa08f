package com.telrora;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.ui.tencentui.activity.TCMainActivity;

/**
 * Keeps the user JS gives it (uid and IM sign) and opens the live list, TCMainActivity, with its banner.
 */
public class TelroRaLive extends ReactContextBaseJavaModule {

    public static UserInfo mUserInfo = null;
    public static ReactContext reactContext = null;

    public static class UserInfo {
        private final String uid, sign;

        UserInfo(String uid, String sign) {
            this.uid = uid;
            this.sign = sign;
        }

        public String getUid() {
            return uid;
        }

        public String getSign() {
            return sign;
        }
    }

    public TelroRaLive(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TelroRaLive";
    }

    /**
     * images, cids and sids are the banner's pictures and the ids of what each one shows; a missing array or entry
     * becomes empty. A null or empty uid, or no current activity, resolves {code: -1}.
     */
    @ReactMethod
    public void pushToLive(String uid, String sign, ReadableArray images, ReadableArray cids, ReadableArray sids, Promise promise) {
        WritableMap params = Arguments.createMap();
        Activity activity = getCurrentActivity();
        if (uid == null || "".equals(uid) || activity == null) {
            params.putInt("code", -1);
            promise.resolve(params);
            return;
        }
        mUserInfo = new UserInfo(uid, sign);
        reactContext = getReactApplicationContext();
        int n = images == null ? 0 : images.size();
        Intent intent = new Intent(activity, TCMainActivity.class);
        intent.putExtra("images", toArray(images, n));
        intent.putExtra("cids", toArray(cids, n));
        intent.putExtra("sids", toArray(sids, n));
        activity.startActivity(intent);
        params.putInt("code", 1);
        promise.resolve(params);
    }

    private static String[] toArray(ReadableArray array, int n) {
        String[] result = new String[n];
        for (int i = 0; i < n; i++) result[i] = array != null && i < array.size() ? array.getString(i) : "";
        return result;
    }
}
