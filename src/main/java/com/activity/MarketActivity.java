/*
 * Adds two rows to the editor, market type and open time, each opening a picker for a result under
 * request code 1 or 2. onActivityResult writes the picker's reply into its row, and result() adds
 * both rows' text to the base reply, so what is shown is what is sent. cancel() is empty, so going
 * back sends no event.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaMarket;

/**
 * 市集: the editor for a market, with its type (MarketTypeActivity) and opening days and hours
 * (AddBusinessTimeActivity); saving sends it to JS as the event "NativeModuleMarketEvent".
 */
public class MarketActivity extends EditorActivity {

    /**
     * Start from the extras and change only through picker replies.
     */
    private TextView tvMarketType, tvOpenTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_nav_title)).setText("市集");
        findViewById(R.id.rl_market_type).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_open_time).setVisibility(View.VISIBLE);
        tvMarketType = (TextView) findViewById(R.id.tv_market_type);
        tvOpenTime = (TextView) findViewById(R.id.tv_open_time);
        tvMarketType.setText(getIntent().getStringExtra("markettype"));
        tvOpenTime.setText(getIntent().getStringExtra("opentime"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back and publish fall through to the base handler.
            case R.id.rl_market_type:
                startActivityForResult(new Intent(this, MarketTypeActivity.class), 1);
                break;
            case R.id.rl_open_time:
                startActivityForResult(new Intent(this, AddBusinessTimeActivity.class), 2);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the row as it was.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 1) {
            // A missing "type" extra leaves the row empty.
            tvMarketType.setText(data.getStringExtra("type"));
        } else if (requestCode == 2) {
            // weekArr ends with a comma ("周一,周三,"), which parts it from the hours
            String timeSlot = data.getStringExtra("timeSlot");
            // For example "周一,周三," and "09:00-18:00" show "周一,周三,09:00-18:00"; with no timeSlot
            // only the days show.
            tvOpenTime.setText(data.getStringExtra("weekArr") + (timeSlot == null ? "" : timeSlot));
        }
    }

    @Override
    protected WritableMap result() {
        // Base fields first, then the two market keys.
        WritableMap params = super.result();
        params.putString("markettype", tvMarketType.getText().toString());
        params.putString("opentime", tvOpenTime.getText().toString());
        return params;
    }

    @Override
    protected void send(WritableMap params) {
        // Sends an event in place of resolving a promise; emit drops it when the context is null.
        emit(TelroRaMarket.reactContext, "NativeModuleMarketEvent", params);
    }

    @Override
    protected void cancel() {
    }
}
