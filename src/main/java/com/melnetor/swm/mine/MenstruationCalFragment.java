package com.melnetor.swm.mine;

import com.melnetor.swm.mine.adapter.MenstruationCalAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Caldroid calendar for MenstruationCalAdapter; the public fields are shared state the adapter
 * reads through setCalFragment.
 */
public class MenstruationCalFragment extends CaldroidFragment {

    public int type = 0;
    public DateTime lastClickDate;
    public JSONArray curArray ;
    public JSONObject lastObject,nextObject,preObject;
    public int month;

    @Override
    public MenstruationCalAdapter getNewDatesGridAdapter(int month, int year) {
        // The month field is separate from the month parameter here; this method does not assign
        // it.
        MenstruationCalAdapter adapter = new MenstruationCalAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        adapter.setCalFragment(this);
        return adapter;
    }

}
