/*
 * Lets the user pick a market type and hands the choice back to the activity that launched it.
 * onCreate inflates the layout, finds the title and four option TextViews, then sets the title.
 * onClick maps a view id either to finishing with no result or to returning that option's
 * displayed text under the "type" extra with RESULT_OK.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.mellelia.ue.R;

/**
 * 选择集市类型
 */
public class MarketTypeActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvMaTou, tvShiJi, tvCaiShi, tvChaoShi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_type);
        // initView must run before initData, because initData writes to tvTitle, which stays null
        // until initView assigns it.
        initView();
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);

        tvCaiShi = (TextView) findViewById(R.id.tv_market_caishi);
        tvChaoShi = (TextView) findViewById(R.id.tv_market_chaoshi);
        tvMaTou = (TextView) findViewById(R.id.tv_market_matou);
        tvShiJi = (TextView) findViewById(R.id.tv_market_shiji);
    }

    private void initData() {
        tvTitle.setText("选择市集类型");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                this.finish();
                break;
            case R.id.tv_market_caishi:
                setResultData(tvCaiShi.getText().toString());
                break;
            case R.id.tv_market_chaoshi:
                setResultData(tvChaoShi.getText().toString());
                break;
            case R.id.tv_market_matou:
                setResultData(tvMaTou.getText().toString());
                break;
            case R.id.tv_market_shiji:
                setResultData(tvShiJi.getText().toString());
                break;
        }
    }

    /**
     * The option's label text, not an id, is returned, so callers receive whatever string the
     * layout shows.
     */
    private void setResultData(String result) {
        Intent intent = new Intent();
        intent.putExtra("type", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
