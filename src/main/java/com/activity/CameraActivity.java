/*
 * Has no screen of its own: onCreate at once hands a new file to the camera app, and
 * onActivityResult reports the outcome and closes. The file and the helper's static promise are
 * the only state the two steps share, so JS gets a reply only if the promise was set before this
 * activity started.
 */
package com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.telrora.TelroRaCameraHelper;

import java.io.File;

/**
 * 拍照: takes a picture with the device's camera app and resolves TelroRaCameraHelper.promise with its file
 * ({code: 1, uri}), or {code: 0} when the capture is cancelled; then frees the promise for the next call.
 */
public class CameraActivity extends AppCompatActivity {

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A millisecond timestamp name gives each capture its own file inside the app's external
        // pictures directory.
        file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the file's directory.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.mellelia.ue.provider", file));
        // Lets the camera app write into the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WritableMap params = Arguments.createMap();
        // Any result other than RESULT_OK, cancel included, gives code 0 and no uri.
        params.putInt("code", resultCode == RESULT_OK ? 1 : 0);
        if (resultCode == RESULT_OK) params.putString("uri", Uri.fromFile(file).toString());
        if (TelroRaCameraHelper.promise != null) TelroRaCameraHelper.promise.resolve(params);
        // Clearing it means a later result cannot resolve the same promise again.
        TelroRaCameraHelper.promise = null;
        finish();
    }
}
