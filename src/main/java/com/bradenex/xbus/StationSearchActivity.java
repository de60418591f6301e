/*
 * Filters station names as the user types and opens a station's detail screen on tap. Each edit
 * passes the text through StringUtil.toLowerCase and queries the database on a serial background
 * queue named "search". refreshList then replaces the adapter contents on the UI thread. A tap
 * records the station as searched and sets a flag so StationFragment refreshes.
 */
package com.bradenex.xbus;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvalix.lxy.app.BaseInputActivity;

import com.bradenex.xbus.adapter.StationAdapter;
import com.bradenex.xbus.fragment.StationFragment;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.util.StringUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_input)
public class StationSearchActivity extends BaseInputActivity
{
    @ViewById
    protected EditText edtInput;
    @ViewById
    protected Button btnCancel;
    @ViewById
    protected ListView lvSearchResult;
    protected DatabaseManager dbManager = DatabaseManager.getInstance();
    protected StationAdapter stationAdapter;

    @AfterViews
    protected void init()
    {
        dbManager = DatabaseManager.getInstance();
        edtInput.addTextChangedListener(new InputTextWatcher());
        stationAdapter = new StationAdapter(this, -1);
        lvSearchResult.setAdapter(stationAdapter);
        lvSearchResult.setOnItemClickListener(new SearchResultItemClick());
        // Fills the list with the result for empty text before anything is typed.
        searchStations("");
    }

    @Click(R.id.btnCancel)
    protected void cancelClick()
    {
        finish();
    }

    /**
     * The serial queue runs queries one at a time in call order, so the result of an earlier
     * keystroke cannot overwrite that of a later one.
     */
    @Background(serial = "search")
    protected void searchStations(String searchText)
    {
        List<String> result = dbManager.getStations(searchText);
        refreshList(result);
    }

    @UiThread
    protected void refreshList(List<String> result)
    {
        // Clearing before adding makes each result a full replacement of the list.
        stationAdapter.clear();
        stationAdapter.addAll(result);
    }

    private class InputTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            // The text is lowercased before the query, so the search matches station names
            // regardless of the letter case typed.
            String searchText = StringUtil.toLowerCase(editable.toString());
            searchStations(searchText);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
        }
    }

    private class SearchResultItemClick implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            String stationName = stationAdapter.getItem(position);
            Intent intent = StationDetailActivity_.intent(context).get();
            intent.putExtra("stationName", stationName);
            startActivity(intent);
            // The existence check keeps the same station from being recorded twice.
            if (!dbManager.isStationSearchRecordExist(stationName))
            {
                dbManager.addStationSearchRecord(stationName);
            }
            // The flag is set on every tap, even when the record already existed.
            App.getAppSharedPreferences().edit().putBoolean(StationFragment.IS_NEED_TO_REFRESH, true).commit();
        }
    }
}
