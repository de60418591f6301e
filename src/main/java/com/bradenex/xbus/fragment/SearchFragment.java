/*
 * Hosts three search pages (transfer, station and line) in a ViewPager and keeps the radio buttons
 * in step with the page in both directions. Clicking a button scrolls to its page with animation,
 * and swiping to a page checks the matching button.
 */
package com.bradenex.xbus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.telvalix.lxy.app.BaseFragment;

import com.bradenex.xbus.R;
import com.bradenex.xbus.adapter.SearchPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search)
public class SearchFragment extends BaseFragment {
    public static final String TAG = "SearchFragment";
    @ViewById
    protected RadioButton rbTransfer, rbStation, rbLine;
    @ViewById
    protected RadioGroup rgSearch;
    @ViewById
    protected ViewPager vpSearch;
    protected SearchPagerAdapter searchPagerAdapter;
    /**
     * These indexes must match the order in which init adds the fragments to the list.
     */
    private final int TRANSFER_FRAGMENT = 0,
            STATION_FRAGMENT = 1, LINE_FRAGMENT = 2;

    @AfterViews
    protected void init() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The generated subclasses with the trailing underscore are created, so their own view
        // injection and @AfterViews setup run.
        TransferFragment transferFragment = new TransferFragment_();
        StationFragment stationFragment = new StationFragment_();
        LineFragment lineFragment = new LineFragment_();
        fragments.add(transferFragment);
        fragments.add(stationFragment);
        fragments.add(lineFragment);
        searchPagerAdapter = new SearchPagerAdapter(getFragmentManager(),
                fragments);
        vpSearch.setAdapter(searchPagerAdapter);
        vpSearch.setOnPageChangeListener(new SearchPageChange());
    }

    @Click(R.id.rbTransfer)
    protected void transferClick() {
        vpSearch.setCurrentItem(TRANSFER_FRAGMENT, true);
    }

    @Click(R.id.rbStation)
    protected void stationClick() {
        vpSearch.setCurrentItem(STATION_FRAGMENT, true);
    }

    @Click(R.id.rbLine)
    protected void lineClick() {
        vpSearch.setCurrentItem(LINE_FRAGMENT, true);
    }

    private class SearchPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            rgSearch.clearCheck();
            // Picks child position * 2, so the buttons must sit at even child indexes of the
            // group, e.g. page 2 maps to child 4. Checking a button from code does not fire its
            // @Click handler, so this does not call setCurrentItem back.
            rgSearch.check(rgSearch.getChildAt(position * 2).getId());
        }
    }
}
