// Small working replacement of the Caldroid listener (com.roomorama.caldroid, the app's own fork) as this app
// uses it: the calendar fragment and its grid adapters report taps, long presses and month changes here.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

	/** A day was selected or deselected (multi-select adapters call this after changing selectedDates). */
	public abstract void onSelectDate(Date date, View view);

	/** A day was long-pressed. */
	public void onLongClickDate(Date date, View view) {
	}

	/** The shown month changed; also called once when the calendar is first shown. month is 1-based. */
	public void onChangeMonth(int month, int year) {
	}

	/** The fragment's view has been built. */
	public void onCaldroidViewCreated() {
	}

	/** A day was tapped; date is its "yyyy-MM-dd" key. */
	public void onClickDate(String date) {
	}
}
