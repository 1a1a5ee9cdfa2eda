package com.melnetor.swm.mine;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melnetor.swm.BaseFragment;

/**
 * Fragment with no views of its own; initViews leaves rootView unset.
 */
public class FavoriteFragment extends BaseFragment {

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container) {
    }

}
