/*
 * Shows the bus lines that pass the station named in the "stationName" extra. The lines are
 * queried once in init and loaded into a MostUseAdapter. A tap on a row is passed to the adapter's
 * toggle.
 */
package com.bradenex.xbus;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.bradenex.xbus.adapter.MostUseAdapter;
import com.bradenex.xbus.bean.MostUseItem;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_station_detail)
public class StationDetailActivity extends BaseActivity
{
    private final DatabaseManager dbManager = DatabaseManager.getInstance();
    private String stationName;
    @ViewById
    protected Button btnBack;
    @ViewById
    protected TextView tvStationName;
    @ViewById
    protected ListView lvLine;
    private MostUseAdapter passLineAdapter;

    @AfterViews
    protected void init()
    {
        // The name is put into the extra by StationSearchActivity when a search result is tapped.
        stationName = getIntent().getStringExtra("stationName");
        tvStationName.setText(stationName);
        passLineAdapter = new MostUseAdapter(context, -1);
        lvLine.setAdapter(passLineAdapter);
        lvLine.setOnItemClickListener(new PassLineItemClick());
        // Unlike the search screens, this query runs on the UI thread directly inside init.
        List<MostUseItem> items = dbManager.getLinesByStation(stationName);
        passLineAdapter.addAll(items);
    }

    @Click(R.id.btnBack)
    protected void backClick()
    {
        finish();
    }

    private class PassLineItemClick implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // The adapter handles the row change itself, given the list, the tapped view and its
            // position.
            passLineAdapter.toggle(adapterView, view, position);
        }
    }
}
