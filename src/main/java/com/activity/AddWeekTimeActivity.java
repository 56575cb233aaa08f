/*
 * Lets the user tick any of the seven weekdays and returns the ticked ones as a single string.
 * Tapping a day's row flips that day's check box. Leaving by the back key or the toolbar back icon
 * runs setBackResult, which walks the boxes from Monday to Sunday and sends the joined names under
 * the "result" extra with RESULT_OK. AddBusinessTimeActivity starts this screen and reads that
 * extra.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellelia.ue.R;

/*
* 添加每周时间
* */

public class AddWeekTimeActivity extends AppCompatActivity {

    public static final String TAG="AddWeekTimeActivity";
    private ImageView ivNavBack;
    private TextView tvTitle;
    /**
     * Row containers whose clicks flip the matching box. They are assigned in initView, but
     * onClick matches rows by view id rather than through these fields.
     */
    private RelativeLayout rlMonday;
    private RelativeLayout rlTuesday;
    private RelativeLayout rlWednesday;
    private RelativeLayout rlThursday;
    private RelativeLayout rlFriday;
    private RelativeLayout rlSaturday;
    private RelativeLayout rlSunday;

    /**
     * One box per weekday. Their checked states are the only selection state, and they are read
     * once when the result is built.
     */
    private CheckBox cbMonday;
    private CheckBox cbTuesday;
    private CheckBox cbWednesday;
    private CheckBox cbThursday;
    private CheckBox cbFriday;
    private CheckBox cbSaturday;
    private CheckBox cbSunday;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_week_time);

        initView();
        initData();
    }

    private void initView() {
        tvTitle= (TextView) findViewById(R.id.tv_nav_title);
        ivNavBack= (ImageView) findViewById(R.id.iv_nav_back);

        cbMonday= (CheckBox) findViewById(R.id.cb_addweek_monday);
        cbTuesday= (CheckBox) findViewById(R.id.cb_addweek_tuesday);
        cbWednesday= (CheckBox) findViewById(R.id.cb_addweek_wednesday);
        cbThursday= (CheckBox) findViewById(R.id.cb_addweek_thursday);
        cbFriday= (CheckBox) findViewById(R.id.cb_addweek_friday);
        cbSaturday= (CheckBox) findViewById(R.id.cb_addweek_saturday);
        cbSunday= (CheckBox) findViewById(R.id.cb_addweek_sunday);

        rlMonday= (RelativeLayout) findViewById(R.id.rl_addweek_monday);
        rlTuesday= (RelativeLayout) findViewById(R.id.rl_addweek_tuesday);
        rlWednesday= (RelativeLayout) findViewById(R.id.rl_addweek_wednesday);
        rlThursday= (RelativeLayout) findViewById(R.id.rl_addweek_thursday);
        rlFriday= (RelativeLayout) findViewById(R.id.rl_addweek_friday);
        rlSaturday= (RelativeLayout) findViewById(R.id.rl_addweek_saturday);
        rlSunday= (RelativeLayout) findViewById(R.id.rl_addweek_sunday);
    }

    private void initData() {
        tvTitle.setText("添加每周营业时间");
    }

    /**
     * Each weekday row id maps to its own box, so tapping anywhere in the row flips that day. The
     * back icon id returns the result instead.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_addweek_monday:
                setCheckBoxStatus(cbMonday);
                break;
            case R.id.rl_addweek_tuesday:
                setCheckBoxStatus(cbTuesday);
                break;
            case R.id.rl_addweek_wednesday:
                setCheckBoxStatus(cbWednesday);
                break;
            case R.id.rl_addweek_thursday:
                setCheckBoxStatus(cbThursday);
                break;
            case R.id.rl_addweek_friday:
                setCheckBoxStatus(cbFriday);
                break;
            case R.id.rl_addweek_saturday:
                setCheckBoxStatus(cbSaturday);
                break;
            case R.id.rl_addweek_sunday:
                setCheckBoxStatus(cbSunday);
                break;
            case R.id.iv_nav_back:
                setBackResult();
                break;
            default:
                break;
        }
    }

    /**
     * Inverts the box's state: a checked box becomes unchecked and an unchecked one becomes
     * checked.
     */
    private void setCheckBoxStatus(CheckBox box) {
        if (box.isChecked()) {
            box.setChecked(false);
        } else {
            box.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Sets the result before the default back handling, so the caller receives the selection
        // with RESULT_OK rather than a cancelled result.
        setBackResult();
        super.onBackPressed();
    }

    /**
     * Builds the string in a fixed Monday-to-Sunday order whatever order the boxes were ticked,
     * with each name followed by a comma. Ticking Wednesday and then Monday yields "周一,周三,", and
     * with no box ticked the result is an empty string.
     */
    private void setBackResult(){
        StringBuilder builder= new StringBuilder();
        if (cbMonday.isChecked()){
            builder.append("周一");
            builder.append(",");
        }
        if (cbTuesday.isChecked()){
            builder.append("周二");
            builder.append(",");
        }
        if (cbWednesday.isChecked()){
            builder.append("周三");
            builder.append(",");
        }
        if (cbThursday.isChecked()){
            builder.append("周四");
            builder.append(",");
        }
        if (cbFriday.isChecked()){
            builder.append("周五");
            builder.append(",");
        }
        if (cbSaturday.isChecked()){
            builder.append("周六");
            builder.append(",");
        }
        if (cbSunday.isChecked()){
            builder.append("周日");
            builder.append(",");
        }
        Intent intent= new Intent();
        // The key "result" must match the extra that AddBusinessTimeActivity reads in its
        // onActivityResult.
        intent.putExtra("result",builder.toString());
        setResult(RESULT_OK,intent);
        finish();
    }
}
