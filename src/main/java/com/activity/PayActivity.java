/*
 * Pays an order whose id and name come as extras, keeping the id for the pay call and the reply.
 * Each press of the pay button calls Billing.pay, which returns its result at once. The button
 * then emits the outcome and closes the screen only on success, so a failed payment can be tried
 * again and emits again.
 */
package com.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.Billing;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.mellelia.ue.R;
import com.telrora.TelroRaPay;

/**
 * 支付: shows the order and pays it; each outcome goes to JS as the event "NativeModulePayEvent" ({code: 1 paid,
 * 0 not, orderId}).
 */
public class PayActivity extends AppCompatActivity {

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        orderId = getIntent().getStringExtra("orderId");
        ((TextView) findViewById(R.id.tv_nav_title)).setText("支付");
        ((TextView) findViewById(R.id.tv_order_name)).setText(getIntent().getStringExtra("orderName"));
        ((TextView) findViewById(R.id.tv_order_id)).setText("订单号：" + orderId);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nav_back:
                // Leaving with the back arrow emits nothing.
                finish();
                break;
            case R.id.btn_pay:
                boolean paid = Billing.pay(this, orderId);
                WritableMap params = Arguments.createMap();
                params.putInt("code", paid ? 1 : 0);
                params.putString("orderId", orderId);
                // Uses EditorActivity's static emit, which drops the event when the context is
                // null.
                EditorActivity.emit(TelroRaPay.reactContext, "NativeModulePayEvent", params);
                Toast.makeText(this, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                // On failure the screen stays open for another try.
                if (paid) finish();
                break;
            default:
                break;
        }
    }
}
