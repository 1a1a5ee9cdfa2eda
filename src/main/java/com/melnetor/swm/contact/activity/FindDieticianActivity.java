/*
 * Shows the layout for finding a dietician, with no further behaviour.
 */
package com.melnetor.swm.contact.activity;

import android.os.Bundle;

import com.melnetor.swm.R;
import com.melnetor.swm.activity.BaseActivity;

public class FindDieticianActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_dietician);
	}
}
