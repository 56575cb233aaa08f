/*
 * Shows a field for the live stream's title. The publish button emits the field's text and the uid
 * that TelroRaLive.pushToLive stored, through the React context stored there, then closes the
 * screen. The back arrow closes the screen without sending anything.
 */
package com.ui.tencentui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.EditorActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaLive;

/**
 * 填写直播信息: the live stream's title; starting sends it with the user's uid to JS as the event
 * "NativeModuleLivePublishEvent".
 */
public class TCPublishSettingActivity extends AppCompatActivity {

    private EditText mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_setting);
        ((TextView) findViewById(R.id.tv_nav_title)).setText("直播信息");
        mTitle = (EditText) findViewById(R.id.et_live_title);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_publish:
                WritableMap params = Arguments.createMap();
                // Reads the user saved by pushToLive, so that call must have run in this process
                // before publishing.
                params.putString("uid", TelroRaLive.mUserInfo.getUid());
                params.putString("title", mTitle.getText().toString());
                EditorActivity.emit(TelroRaLive.reactContext, "NativeModuleLivePublishEvent", params);
                finish();
                break;
            case R.id.iv_nav_back:
                // Closing here sends no event, so JS only hears from this screen when the user
                // publishes.
                finish();
                break;
            default:
                break;
        }
    }
}
