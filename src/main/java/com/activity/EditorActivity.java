/*
 * Fills an editor from intent extras, and onClick sends the back arrow to cancel() and the publish
 * button to result() and then send(). Subclasses change the reply by overriding these three hooks.
 * The base send() is the one place that resolves and clears TelroRaEditor.promise. The static
 * emit() posts an event to JS and is used by other screens too.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.mellelia.ue.R;
import com.telrora.TelroRaEditor;
import com.utils.Constant;

/**
 * 编辑: title and content filled from TITLE_PARAM/CONTENT_PARAM, with their placeholders as hints. pic_url, SID,
 * address and coordinates are kept and handed back with what was written; publishing or going back settles
 * TelroRaEditor.promise.
 */
public class EditorActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by result(), so result() must not run before onCreate.
     */
    private EditText etTitle, etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_nav_title)).setText("编辑");
        etTitle = (EditText) findViewById(R.id.et_editor_title);
        etContent = (EditText) findViewById(R.id.et_editor_content);
        // A missing extra is null, which setText shows as empty text.
        etTitle.setText(intent.getStringExtra("TITLE_PARAM"));
        etTitle.setHint(intent.getStringExtra("TITLE_PLACEHOLDER_PARAM"));
        etContent.setText(intent.getStringExtra("CONTENT_PARAM"));
        etContent.setHint(intent.getStringExtra("CONTENT_PLACEHOLDER_PARAM"));
    }

    /**
     * Only the back arrow and the publish button act; any other view falls through to default.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nav_back:
                onBackPressed();
                break;
            case R.id.btn_publish:
                // The reply is built before finish, while the fields still hold the typed text.
                send(result());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * {code: 1, uid, sid, title, content, pic_url, address, lat, lon}
     */
    protected WritableMap result() {
        Intent intent = getIntent();
        WritableMap params = Arguments.createMap();
        params.putInt("code", 1);
        // uid comes from Constant.UID, not from the intent.
        params.putString("uid", Constant.UID);
        // Missing extras go into the map as null values.
        params.putString("sid", intent.getStringExtra("SID"));
        params.putString("title", etTitle.getText().toString());
        params.putString("content", etContent.getText().toString());
        params.putString("pic_url", intent.getStringExtra("pic_url"));
        params.putString("address", intent.getStringExtra("address"));
        params.putString("lat", intent.getStringExtra("lat"));
        params.putString("lon", intent.getStringExtra("lon"));
        return params;
    }

    protected void send(WritableMap params) {
        // The promise may never have been set or may already be settled; clearing it keeps a
        // second call from resolving it again.
        if (TelroRaEditor.promise != null) TelroRaEditor.promise.resolve(params);
        TelroRaEditor.promise = null;
    }

    /**
     * Going back settles the promise with {code: 0}.
     */
    protected void cancel() {
        WritableMap params = Arguments.createMap();
        params.putInt("code", 0);
        send(params);
    }

    @Override
    public void onBackPressed() {
        // cancel runs before super so the reply goes out before the activity finishes.
        cancel();
        super.onBackPressed();
    }

    public static void emit(ReactContext reactContext, String event, WritableMap params) {
        // With a null context the event is dropped without error.
        if (reactContext != null)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, params);
    }
}
