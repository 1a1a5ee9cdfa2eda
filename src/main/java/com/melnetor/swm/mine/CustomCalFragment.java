package com.melnetor.swm.mine;

import android.view.View;

import com.melnetor.swm.mine.adapter.CustomCalAdapter;
import com.melnetor.swm.model.CalendarEvent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Caldroid calendar whose grid cells are drawn by CustomCalAdapter; the adapter gets this fragment
 * so it can read the event maps and click state held here.
 */
public class CustomCalFragment extends CaldroidFragment {
    public int type = 0;
    public HashMap<String, ArrayList<CalendarEvent>> openEventMap = new HashMap<>();
    public HashMap<String, ArrayList<CalendarEvent>> closeEventMap = new HashMap<>();

    public DateTime lastClickDate;
    public View lastSel;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Called by Caldroid for each month page, so every page gets its own adapter bound to this
        // fragment.
        CustomCalAdapter adapter = new CustomCalAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        adapter.setCalFragment(this);
        return adapter;
    }

}
