/*
 * Only shows the activity_set_weight_phase layout through BaseActivity; it reads nothing from the
 * Intent that starts it.
 */
package com.melnetor.swm.mine.activity;

import android.os.Bundle;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

public class SetWeightPhaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_weight_phase);
    }
}
