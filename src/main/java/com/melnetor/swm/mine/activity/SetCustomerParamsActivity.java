/*
 * Edits a customer's goal weight and upper and lower warning weights, each with a reminder
 * checkbox, starting from the customer object that CustomerDetailActivity holds statically. The
 * left header button sends one HTTP task for each field whose value passes checkWeightInput and
 * counts them in sentTaskCount. update() counts the replies in doneTaskCount, closes the progress
 * dialog through dismissPd and finishes once every sent task has answered. The four phase rows
 * open SetWeightPhaseActivity with a serialized WeightPhase. A touch outside a focused text box
 * hides the soft keyboard.
 */
package com.melnetor.swm.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;
import com.melnetor.swm.http.HttpTask;
import com.melnetor.swm.http.SetGoalWeightTask;
import com.melnetor.swm.http.SetWeightLowerTask;
import com.melnetor.swm.http.SetWeightTopTask;
import com.melnetor.swm.mine.customer.CustomerDetailActivity;
import com.melnetor.swm.model.Customer;
import com.melnetor.swm.utils.StringParser;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class SetCustomerParamsActivity extends BaseActivity {
    private EditText goalWeight;
    private EditText upWeight;
    private EditText downWeight;
    private LinearLayout weightPhase1;
    private LinearLayout weightPhase2;
    private LinearLayout weightPhase3;
    private LinearLayout weightPhase4;
    private CheckBox goalWeightCheckBox;
    private CheckBox upWeightCheckBox;
    private CheckBox downWeightCheckBox;
    private Customer customer;
    /**
     * Tasks sent in the current save round and replies received so far; both reset on each resume
     * and are compared after every reply.
     */
    int sentTaskCount;
    int doneTaskCount;
    WeightPhase wp1;
    WeightPhase wp2;
    WeightPhase wp3;
    WeightPhase wp4;
    private AtomicInteger counter = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_customer_params);
        // CustomerDetailActivity.customer must be set before this screen opens, since init reads
        // its fields straight away.
        customer = CustomerDetailActivity.customer;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        sentTaskCount = 0;
        doneTaskCount = 0;
    }

    private void init() {
        goalWeight = (EditText) findViewById(R.id.customer_params_goal_weight);
        upWeight = (EditText) findViewById(R.id.customer_params_up_weight);
        downWeight = (EditText) findViewById(R.id.customer_params_down_weight);
        goalWeightCheckBox = (CheckBox) findViewById(R.id.goalWeightChk);
        upWeightCheckBox = (CheckBox) findViewById(R.id.upWeightChk);
        downWeightCheckBox = (CheckBox) findViewById(R.id.downWeightChk);

        // A stored value of "0.0" counts as unset and leaves the field empty with its checkbox as
        // the layout defines it; a tip of "1" checks the box.
        if (customer.goalWeight != null && !customer.goalWeight.equals("0.0")) {
            goalWeight.setGravity(Gravity.CENTER);
            goalWeight.setText(customer.goalWeight);
            if (customer.goalWeightTip.equals("1")) {
                goalWeightCheckBox.setChecked(true);
            } else {
                goalWeightCheckBox.setChecked(false);
            }
        }
        if (customer.upWorning != null && !customer.upWorning.equals("0.0")) {
            upWeight.setGravity(Gravity.CENTER);
            upWeight.setText(customer.upWorning);
            if (customer.upWorningTip.equals("1")) {
                upWeightCheckBox.setChecked(true);
            } else {
                upWeightCheckBox.setChecked(false);
            }
        }
        if (customer.downWorning != null && !customer.downWorning.equals("0.0")) {
            downWeight.setGravity(Gravity.CENTER);
            downWeight.setText(customer.downWorning);
            if (customer.downWorningTip.equals("1")) {
                downWeightCheckBox.setChecked(true);
            } else {
                downWeightCheckBox.setChecked(false);
            }
        }


        // Each field gets its own watcher, which validates on every edit so an out-of-range value
        // shows the toast while typing; empty text is rejected silently.
        goalWeight.addTextChangedListener(new EditTextChangeListener());
        upWeight.addTextChangedListener(new EditTextChangeListener());
        downWeight.addTextChangedListener(new EditTextChangeListener());


        weightPhase1 = (LinearLayout) findViewById(R.id.weight_phase_1);
        weightPhase2 = (LinearLayout) findViewById(R.id.weight_phase_2);
        weightPhase3 = (LinearLayout) findViewById(R.id.weight_phase_3);
        weightPhase4 = (LinearLayout) findViewById(R.id.weight_phase_4);
    }

    @Override
    public void onClick(View view) {
        // Matches by view identity against the four phase rows; clicks on any other view do
        // nothing here.
        if (view == weightPhase1) {
            Intent intent = new Intent();
            intent.setClass(this, SetWeightPhaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wp1", wp1);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (view == weightPhase2) {
            Intent intent = new Intent();
            intent.setClass(this, SetWeightPhaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wp2", wp2);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (view == weightPhase3) {
            Intent intent = new Intent();
            intent.setClass(this, SetWeightPhaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wp3", wp3);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (view == weightPhase4) {
            Intent intent = new Intent();
            intent.setClass(this, SetWeightPhaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("wp2", wp2);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 将客户的目标体重，体重警报范围等信息传递给服务器
     */
    private void saveDate() {
        // A field is sent only if it passes checkWeightInput, and sentTaskCount grows with each
        // send, e.g. goal "60", empty upper and lower "250" send one task, with a toast for the
        // lower value.
        if (checkWeightInput(goalWeight.getText().toString())) {
            sentTaskCount++;
            // The goal task takes its reminder flag as the string "1" or "0", while the two
            // warning tasks below take it as the int 1 or 0.
            sendHttpTask(new SetGoalWeightTask(customer, goalWeight.getText().toString(), goalWeightCheckBox.isChecked() ? "1" : "0"));
        }
        if (checkWeightInput(upWeight.getText().toString())) {
            sentTaskCount++;
            if (upWeightCheckBox.isChecked()) {
                sendHttpTask(new SetWeightTopTask(customer, upWeight.getText().toString(), 1));
            } else {
                sendHttpTask(new SetWeightTopTask(customer, upWeight.getText().toString(), 0));
            }
        }
        if (checkWeightInput(downWeight.getText().toString())) {
            sentTaskCount++;
            if (downWeightCheckBox.isChecked()) {
                sendHttpTask(new SetWeightLowerTask(customer, downWeight.getText().toString(), 1));
            } else {
                sendHttpTask(new SetWeightLowerTask(customer, downWeight.getText().toString(), 0));
            }
        }
    }

    private void dismissPd() {
        // The progress dialog is cancelled when the last reply for the tasks sent arrives.
        counter.incrementAndGet();
        // This runs before update() increments doneTaskCount, hence the + 1: with three tasks
        // sent, the third reply sees 2 + 1 >= 3.
        if (doneTaskCount + 1 >= sentTaskCount)
            cancelPd();
    }

    @Override
    public void update(HttpTask http) {
        super.update(http);
        // All three task types are counted alike, without checking the result code; the screen
        // finishes when doneTaskCount reaches sentTaskCount, e.g. on the second of two replies.
        if (http instanceof SetGoalWeightTask) {
            dismissPd();
            doneTaskCount++;
            if (doneTaskCount == sentTaskCount) finish();
        } else if (http instanceof SetWeightLowerTask) {
            dismissPd();
            doneTaskCount++;
            if (doneTaskCount == sentTaskCount) finish();
        } else if (http instanceof SetWeightTopTask) {
            dismissPd();
            doneTaskCount++;
            if (doneTaskCount == sentTaskCount) finish();
        }

    }

    @Override
    public void leftBtnClick(View v) {
        super.leftBtnClick(v);
        // Saving starts from the left header button, after the base class has handled the click.
        saveDate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    class EditTextChangeListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            checkWeightInput(arg0.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

    }


    /**
     * Serializable so an instance can go into a Bundle for SetWeightPhaseActivity; it carries only
     * name, weight and time strings.
     */
    class WeightPhase implements Serializable {
        private String name;
        private String weight;
        private String time;

        public WeightPhase(String name, String weight, String time) {
            this.name = name;
            this.weight = weight;
            this.time = time;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a press, hide the keyboard first if the touch is outside the focused text box, then
        // dispatch as usual so the touched view still gets the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // Other actions take the same route as Activity's default dispatch: the window first, then
        // onTouchEvent if nothing consumed the event.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its box, e.g. a
     * box at (40, 200) sized 300 by 60 spans x 40 to 340 and y 200 to 260, so a touch at (50, 300)
     * hides the keyboard; strict comparisons make a touch on the edge count as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Accepts non-empty text whose parsed value is at least 0 and below 200, so "0" and "199.9"
     * pass and "200" fails with a toast; empty text fails without one.
     */
    public boolean checkWeightInput(String weight) {
        boolean flag = true;
        if (weight.length() <= 0) {
            flag = false;
        } else if (StringParser.toFloat(weight) < 0 || StringParser.toFloat(weight) >= 200) {
            Toast.makeText(getApplicationContext(), "体重数据在0~200之间！", Toast.LENGTH_LONG).show();
            flag = false;
        }
        return flag;
    }
}
