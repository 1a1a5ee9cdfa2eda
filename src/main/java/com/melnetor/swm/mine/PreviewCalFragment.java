package com.melnetor.swm.mine;

import android.view.View;

import com.melnetor.swm.mine.adapter.PreviewCalAdapter;
import com.melnetor.swm.model.CalendarEvent;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calendar whose PreviewCalAdapter reads eventMap and the last-clicked cell through this fragment;
 * unlike CustomCalFragment, it has one event map and no type.
 */
public class PreviewCalFragment extends CaldroidFragment {
    public HashMap<String, ArrayList<CalendarEvent>> eventMap = new HashMap<>();

    public DateTime lastClickDate;
    public View lastSel;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Caldroid asks for one adapter per displayed month; each adapter is bound back to this
        // fragment.
        PreviewCalAdapter adapter = new PreviewCalAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        adapter.setCalFragment(this);
        return adapter;
    }

}
