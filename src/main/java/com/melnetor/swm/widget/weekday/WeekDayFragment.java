/*
 * Shows one week as a row of day cells inside a horizontal LinearLayout, built from the
 * WeekDayItem list passed in the "weekDays" argument. onCreate reads that list and computes a cell
 * width from the screen width. onCreateView then inflates the layout and calls addWeekItemView,
 * which creates one WeekDayItemView per item and puts a one-pixel divider between neighbours. The
 * item views are kept in weekDayItemViews so that the click listener and checkedFirst can switch
 * which cell is checked.
 */
package com.melnetor.swm.widget.weekday;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnetor.swm.R;

import java.util.ArrayList;

public class WeekDayFragment extends Fragment {

    private int itemWidth;
    private View rootView;

    private ArrayList<WeekDayItem> weekDayItems;
    private ArrayList<WeekDayItemView> weekDayItemViews = new ArrayList<>();
    private LinearLayout daysContainer;
    private int screenWidth;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle =this.getArguments();

        if(bundle!=null) {
            // Without arguments the list stays null and addWeekItemView adds nothing.
            weekDayItems = (ArrayList<WeekDayItem>)bundle.getSerializable("weekDays");
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        // Seven cells plus six one-pixel dividers fill the row, so each cell gets (screen - 6) /
        // 7. For example, a 1080-pixel screen gives 1074 / 7 = 153 pixels, and integer division
        // drops the remainder.
        itemWidth = (screenWidth - 6)/7;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_weekday, container, false);
        daysContainer = (LinearLayout) rootView.findViewById(R.id.weekDayContainer);
        addWeekItemView();
        return rootView;
    }

    private void addWeekItemView() {

        if(weekDayItems!= null) {
            // Cleared so that a second onCreateView call does not keep views from the earlier
            // layout next to the new ones.
            weekDayItemViews.clear();
            // One LayoutParams instance is shared by every cell: the computed width and the
            // container's full height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < weekDayItems.size(); i++) {
                WeekDayItemView weekDayItemView = new WeekDayItemView(getActivity(), weekDayItems.get(i));
                View view = weekDayItemView.getView();
                // The tag carries the item itself, so OnItemClick can match the tapped cell by
                // reference.
                view.setTag(weekDayItems.get(i));
                view.setOnClickListener(new OnItemClick());
                view.setLayoutParams(params);
                // A divider goes before every cell except the first, so seven cells get six
                // dividers.
                if (i > 0 && i < weekDayItems.size()) {
                    daysContainer.addView(newDivider());
                }

                weekDayItemViews.add(weekDayItemView);
                daysContainer.addView(view);
            }
        }
    }

    /**
     * Checks the first cell unless some cell is today; in that case the first is unchecked and
     * today is checked. Cells after today are unchecked again, so today stays the only checked
     * one. WeekDaysFragment calls this when its pager selects this page.
     */
    public void checkedFirst() {

        for(int i=0;i<weekDayItemViews.size();i++) {
            WeekDayItemView itemView = weekDayItemViews.get(i);
            if(i==0) {
                itemView.setChecked(true);
            } else {
                itemView.setChecked(false);
            }
            if(itemView.isToday()) {
                weekDayItemViews.get(0).setChecked(false);
                itemView.setChecked(true);
            }

        }

    }

    private View newDivider() {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFF000000);
        view .setLayoutParams(new LinearLayout.LayoutParams(1,  LinearLayout.LayoutParams.MATCH_PARENT));
        return  view;
    }

    private class OnItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag and weekDayItem are the same object from addWeekItemView, so the identity
            // test checks exactly the tapped cell and unchecks the rest.
            WeekDayItem item = (WeekDayItem) view.getTag();

            for(int i=0;i<weekDayItemViews.size();i++) {
                WeekDayItemView itemView = weekDayItemViews.get(i);
                if(item==itemView.weekDayItem) {
                    itemView.setChecked(true);
                } else {
                    itemView.setChecked(false);
                }
            }
        }
    }
}
