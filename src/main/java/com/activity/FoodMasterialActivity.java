package com.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaFoodMaterial;

/**
 * 食材: the editor for an ingredient; saving sends it to JS as the event "NativeModuleFoodMaterialEvent".
 */
public class FoodMasterialActivity extends EditorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_nav_title)).setText("食材");
    }

    @Override
    protected void send(WritableMap params) {
        emit(TelroRaFoodMaterial.reactContext, "NativeModuleFoodMaterialEvent", params);
    }

    @Override
    protected void cancel() {
    }
}
