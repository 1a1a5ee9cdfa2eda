package com.melnetor.swm.mine;

import com.melnetor.swm.mine.adapter.SmrCalAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;

/**
 * Calendar backed by SmrCalAdapter, which reads curArray, type and month through the fragment
 * reference set below.
 */
public class SmrCalFragment extends CaldroidFragment {
    public int type = 0;
    public JSONArray curArray;
    public int month;

    @Override
    public SmrCalAdapter getNewDatesGridAdapter(int month, int year) {
        SmrCalAdapter adapter = new SmrCalAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        adapter.setCalFragment(this);
        return adapter;
    }
}
