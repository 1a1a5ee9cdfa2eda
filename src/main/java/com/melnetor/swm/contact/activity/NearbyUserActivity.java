/*
 * Shows the nearby-users layout and adds nothing beyond what BaseActivity provides.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

public class NearbyUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearby_user);
    }
}
