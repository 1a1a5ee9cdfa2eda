/*
 * Hosts a ViewPager of four WeekDayFragment pages, covering the current week and the three weeks
 * before it, oldest first. initWeekDayFragment builds each page's seven-day list through
 * getWeekDays and passes it as a fragment argument. onCreateView attaches the pages through a
 * FragmentPagerAdapter and opens on the last page, the current week. Selecting a page tells that
 * page's fragment to reset its checked day.
 */
package com.melnetor.swm.widget.weekday;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnetor.swm.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WeekDaysFragment extends Fragment {

    private ArrayList<WeekDayFragment> weekDayFragments = new ArrayList<>();
    private ViewPager weekDayPager;
    private WeekDayPagerAdapter weekDayPagerAdapter;
    private String[] weeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weekdays, container, false);

        // The list survives view recreation, so the pages are built only once per fragment
        // instance.
        if (weekDayFragments.isEmpty()) {
            initWeekDayFragment();
        }

        weekDayPager = (ViewPager) rootView.findViewById(R.id.weekDayPager);
        weekDayPagerAdapter = new WeekDayPagerAdapter(getChildFragmentManager());
        weekDayPager.setAdapter(weekDayPagerAdapter);
        // The last index is the current week, because initWeekDayFragment adds weeks from three
        // back down to zero.
        weekDayPager.setCurrentItem(weekDayPagerAdapter.getCount()-1);
        weekDayPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Index i follows the adapter order, so the selected page resets to today or to
                // its first day.
                weekDayFragments.get(i).checkedFirst();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        return rootView;
    }

    private void initWeekDayFragment() {
        for (int i = 3; i >= 0; i--) {
            Calendar calendar = Calendar.getInstance();
            // For i = 3 this moves back 21 days; i = 0 leaves today.
            calendar.add(Calendar.DAY_OF_YEAR, i * -7);
            WeekDayFragment weekDayFragment = new WeekDayFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("weekDays",getWeekDays(calendar));
            weekDayFragment.setArguments(bundle);
            weekDayFragments.add(weekDayFragment);
        }
    }

    private ArrayList<WeekDayItem> getWeekDays(Calendar calendar) {
        ArrayList<WeekDayItem> weekDayItems = new ArrayList<>();

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The step below moves back to the
        // Monday of a Monday-to-Sunday week.
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // Sunday (1) goes back 1 - 7 = -6 days to the previous Monday; otherwise, for example,
        // Wednesday (4) moves by 2 - 4 = -2 days.
        if(week==1) {
            calendar.add(Calendar.DAY_OF_YEAR, week-7);
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 2-week);
        }

        for (int i = 0; i < 7; i++) {
            WeekDayItem day = new WeekDayItem();
            if(i>0) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Cloned because the same calendar keeps advancing; each item needs its own date.
            day.calendar = (Calendar) calendar.clone();
            // The labels follow the Monday-first order set by the alignment above.
            day.week = weeks[i];
            weekDayItems.add(day);
        }

        return weekDayItems;
    }

    private class WeekDayPagerAdapter extends FragmentPagerAdapter {

        public WeekDayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come straight from the prebuilt list, in the order initWeekDayFragment created
            // them.
            return weekDayFragments.get(i);
        }

        @Override
        public int getCount() {
            return weekDayFragments.size();
        }
    }
}
