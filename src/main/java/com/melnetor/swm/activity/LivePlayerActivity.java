/*
 * Shows the live play layout under the shared base activity; nothing further is set up.
 */
package com.melnetor.swm.activity;

import android.os.Bundle;

import com.melnetor.swm.R;

public class LivePlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
    }
}
