/*
 * Collects one business-hours entry, made of which weekdays and which time slot, and hands both
 * back to the calling activity as a result. The weekday text comes from AddWeekTimeActivity, which
 * is started with request code 1 and read back in onActivityResult. The time slot comes either
 * from the all-day toggle or from two chained time picker dialogs, start and then end. Both values
 * stay in the weekArr and time fields until setBackResult packs them into the result Intent under
 * "weekArr" and "timeSlot" and finishes.
 */
package com.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.mellelia.ue.R;

/*
* 添加营业时间
* */

public class AddBusinessTimeActivity extends AppCompatActivity {

    public static final String TAG = "AddBusinessTimeActivity";
    private TextView tvTitle; //toolbar title
    private TextView tvEveryWeekDay; //每周
    private TextView tvAllDay; //全天
    private TextView tvBusinessDay; //营业时间

    private RelativeLayout rlBusinessTime; //选择营业时间
    private ToggleButton toggleAllDay; //全天营业开关

    /**
     * Holds the comma-joined weekday string returned by AddWeekTimeActivity, and stays empty until
     * a weekday result arrives.
     */
    String weekArr = ""; //选中的周
    /**
     * Built in two steps by the pickers: the start dialog writes "HH:mm" and the end dialog
     * appends " - HH:mm". The all-day toggle overwrites it with a fixed text or clears it.
     */
    private String time; //选中的时分

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business_time);

        // Views must be looked up before initData and initListener use them, or those calls would
        // hit null fields.
        initView();
        initData();
        initListener();

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        tvEveryWeekDay = (TextView) findViewById(R.id.tv_everyweek_day);
        tvAllDay = (TextView) findViewById(R.id.tv_allday);
        tvBusinessDay = (TextView) findViewById(R.id.tv_business_time);

        rlBusinessTime = (RelativeLayout) findViewById(R.id.rl_business_time);
        toggleAllDay = (ToggleButton) findViewById(R.id.toggle_allday);
    }

    private void initData() {
        tvTitle.setText("添加营业时间");
    }

    private void initListener() {
        toggleAllDay.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means open all day, so the time row is hidden and can't start the
                // pickers. Unchecking shows the row again and empties time, so a new start and end
                // must be picked. The text already shown in tvBusinessDay is left as it was.
                if (b){
                    rlBusinessTime.setVisibility(View.GONE);
                    time= "全天24小时";
                }else {
                    rlBusinessTime.setVisibility(View.VISIBLE);
                    time= "";
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    /**
     * Sends the current weekArr and time back with RESULT_OK and closes the screen. It is reached
     * both from the back key and from the toolbar back icon.
     */
    public void setBackResult(){
        Intent intent= new Intent();

        Log.i(TAG, "onClick:"+weekArr);
        intent.putExtra("weekArr", weekArr);
        intent.putExtra("timeSlot", time); //12:00 - 15:00
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setBackResult();
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id: the weekday row opens the weekday chooser, the time row
     * begins start-then-end picking, and the back icon returns the result.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_everyweek_day:
                Intent intent= new Intent(this,AddWeekTimeActivity.class);
                // Request code 1 is the value onActivityResult checks to recognise the weekday
                // answer.
                startActivityForResult(intent,1);
                break;
            case R.id.rl_business_time:
                addStartTime();
                break;
            case R.id.iv_nav_back:
                setBackResult();
                break;
            default:
                break;
        }
    }

    /*
    * 添加开始时间
    * */
    private void addStartTime() {
        // The dialog opens at 10:12 in 24-hour mode. Choosing a time stores the start and only
        // then opens the end dialog, so the end picker always follows a start pick.
        TimePickerDialog mDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                time= twoDigits(hourOfDay) + ":" + twoDigits(minute);
                addEndTime();
            }
        }, 10, 12, true);
        // The inflated title view replaces the dialog's own title and labels it as the start time.
        View mView = LayoutInflater.from(this).inflate(R.layout.time_picker_title, null);
        TextView text = (TextView) mView.findViewById(R.id.tv_time_title);
        text.setText("开始时间");
        mDialog.setCustomTitle(mView);
        mDialog.show();
    }

    /**
     * 添加结束时间
     */
    private void addEndTime() {
        TimePickerDialog mDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Appends to the start written by the first dialog: a start of 9:05 and an end of
                // 18:30 give "09:05 - 18:30", which is also shown in tvBusinessDay.
                time = time+" - "+twoDigits(hourOfDay) + ":" + twoDigits(minute);
                tvBusinessDay.setText(time);
            }
        }, 10, 12, true);
        View mView = LayoutInflater.from(this).inflate(R.layout.time_picker_title, null);
        TextView text = (TextView) mView.findViewById(R.id.tv_time_title);
        text.setText("结束时间");
        mDialog.setCustomTitle(mView);
        mDialog.show();
    }

    /**
     * Pads single-digit values with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String twoDigits(int time) {
        return (time < 10 ? "0" + time : "" + time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed answer to request code 1 is taken, and its "result" extra is the
        // weekday string built by AddWeekTimeActivity.
        if (resultCode == RESULT_OK && requestCode==1){
            weekArr= data.getStringExtra("result");
            Log.i(TAG, "onActivityResult:"+weekArr);
            tvEveryWeekDay.setText(weekArr);
        }
    }
}
