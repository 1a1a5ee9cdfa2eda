package com.melnetor.swm.mine;

import com.melnetor.swm.mine.adapter.DoctorTimeCalAdapter;
import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;

/**
 * Caldroid calendar whose cells come from DoctorTimeCalAdapter, which reads doctorTimeArray
 * through the fragment reference.
 */
public class DoctorTimeCalFragment extends CaldroidFragment {
    public int type = 0;
    public JSONArray doctorTimeArray = new JSONArray();
    public DateTime lastClickDate;

    @Override
    public DoctorTimeCalAdapter getNewDatesGridAdapter(int month, int year) {
        // A new adapter per month page; setCalFragment must run before the adapter is returned so
        // cells can reach this fragment's data.
        DoctorTimeCalAdapter adapter = new DoctorTimeCalAdapter(getActivity(), month, year, getCaldroidData(), extraData);
        adapter.setCalFragment(this);
        return adapter;
    }

}
