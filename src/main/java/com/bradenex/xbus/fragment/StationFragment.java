/*
 * Lists past station searches from DatabaseManager below a search box, and opens the station
 * search screen when the box or its icon is clicked. History is read on a background thread and
 * applied on the UI thread. A clear-history footer is attached only while the list has entries.
 * onResume reloads the list only when the IS_NEED_TO_REFRESH preference flag is true, then resets
 * the flag to false.
 */
package com.bradenex.xbus.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.telvalix.lxy.app.BaseFragment;

import com.bradenex.xbus.App;
import com.bradenex.xbus.R;
import com.bradenex.xbus.StationDetailActivity_;
import com.bradenex.xbus.StationSearchActivity_;
import com.bradenex.xbus.adapter.SearchHistoryAdapter;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_search_station_or_line)
public class StationFragment extends BaseFragment {
    @ViewById
    protected EditText edtInput;
    @ViewById
    protected ImageView ivSearch;
    @ViewById
    protected ListView lvHistory;
    @ViewById
    protected RelativeLayout rlHistory;
    protected SearchHistoryAdapter searchHistoryAdapter;
    protected DatabaseManager dbManager = DatabaseManager.getInstance();
    private LinearLayout llFooter;
    public static final String IS_NEED_TO_REFRESH = "isNeedToRefreshStationSearchHistory";

    @AfterViews
    protected void init() {
        edtInput.setHint(R.string.search_station);
        llFooter = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.list_footer_clear_history, null, false);
        Button btnClearHistory = (Button) llFooter
                .findViewById(R.id.btnClearHistory);
        btnClearHistory.setOnClickListener(new ClearHistroyClick());
        // On older Android versions a footer has to be added before setAdapter for the list to
        // support footers at all. It is added here only for that and removed at once, and
        // refreshList attaches it again when there are entries.
        lvHistory.addFooterView(llFooter);
        searchHistoryAdapter = new SearchHistoryAdapter(activity, -1);
        lvHistory.setAdapter(searchHistoryAdapter);
        lvHistory.removeFooterView(llFooter);
        lvHistory.setOnItemClickListener(new HistoryItemClick());
        loadStationHistory();
    }

    @Background
    protected void loadStationHistory() {
        List<String> stationNames = dbManager.getSearchHistoryStationNames();
        // The read runs off the UI thread; refreshList is @UiThread, so the adapter and views are
        // changed only on the UI thread.
        refreshList(stationNames);
    }

    @UiThread
    protected void refreshList(List<String> stationNames) {
        searchHistoryAdapter.clear();
        searchHistoryAdapter.addAll(stationNames);

        if (searchHistoryAdapter.getCount() > 0) {
            rlHistory.setVisibility(View.VISIBLE);
            // The footer may already be attached from an earlier load, and this check keeps it
            // from being added twice.
            if (lvHistory.getFooterViewsCount() == 0)
                lvHistory.addFooterView(llFooter);
        } else {
            // With no entries, the whole history section is hidden and the clear button is
            // detached.
            rlHistory.setVisibility(View.GONE);
            lvHistory.removeFooterView(llFooter);
        }
    }

    @Click({R.id.ivSearch, R.id.edtInput})
    protected void inputClick() {
        StationSearchActivity_.intent(activity).start();
    }

    private class HistoryItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Items are the stored station name strings, passed under the same "stationName" extra
            // that the nearby screen uses.
            String stationName = searchHistoryAdapter.getItem(position);
            Intent intent = StationDetailActivity_.intent(activity).get();
            intent.putExtra("stationName", stationName);
            startActivity(intent);
        }
    }

    private class ClearHistroyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clears the stored records, then reloads, which empties the list and hides the
            // section and footer.
            dbManager.clearStationSearchRecords();
            loadStationHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = App.getAppSharedPreferences();
        // The default false means a missing key does not reload; the list is already loaded by
        // init, so reloading here happens only when the flag is true. commit writes the reset at
        // once, so the next resume does not reload again.
        if (sharedPreferences.getBoolean(IS_NEED_TO_REFRESH, false)) {
            loadStationHistory();
            sharedPreferences.edit().putBoolean(IS_NEED_TO_REFRESH, false)
                    .commit();
        }
    }
}
