/*
 * Runs only the base activity setup and sets no layout of its own.
 */
package com.melnetor.swm.activity;

import android.os.Bundle;

public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
