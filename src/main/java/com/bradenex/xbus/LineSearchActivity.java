/*
 * Line search screen: each text change in edtInput is lowercased and queried against
 * DatabaseManager on a serial background thread, and the results replace the list on the UI
 * thread. Tapping a result opens the line detail screen, records the line in search history if it
 * is new, and raises a refresh flag for LineFragment.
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

import com.bradenex.xbus.adapter.LineAdapter;
import com.bradenex.xbus.bean.LineItem;
import com.bradenex.xbus.fragment.LineFragment;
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
public class LineSearchActivity extends BaseInputActivity {
    @ViewById
    protected Button btnCancel;
    @ViewById
    protected EditText edtInput;
    protected LineAdapter lineAdapter;
    @ViewById
    protected ListView lvSearchResult;
    protected DatabaseManager dbManager = DatabaseManager.getInstance();

    @AfterViews
    protected void init() {
        this.dbManager = DatabaseManager.getInstance();
        this.edtInput.addTextChangedListener(new InputTextWatcher());
        this.lineAdapter = new LineAdapter(this, -1);
        this.lvSearchResult.setAdapter(this.lineAdapter);
        this.lvSearchResult.setOnItemClickListener(new SearchResultItemClick());
        // An empty query fills the list before the user types anything.
        searchLines("");
    }

    @Click(R.id.btnCancel)
    protected void cancelClick() {
        finish();
    }

    /**
     * Calls that share the serial key "search" run one after another on the background executor,
     * not in parallel.
     */
    @Background(serial = "search")
    protected void searchLines(String lineName) {
        List<LineItem> items = this.dbManager.getLineItems(lineName);
        refreshList(items);
    }

    @UiThread
    protected void refreshList(List<LineItem> items) {
        // Clears before adding, so each result set replaces the previous one.
        this.lineAdapter.clear();
        this.lineAdapter.addAll(items);
    }

    private class SearchResultItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String lineName = LineSearchActivity.this.lineAdapter.getItem(position).getLineName();
            // The intent comes from the generated LineDetailActivity_ builder; direction 1 and an
            // empty waiting station are sent as the starting values.
            Intent intent = LineDetailActivity_.intent(LineSearchActivity.this.context).get();
            intent.putExtra(LineDetailActivity.LINE_NAME, lineName);
            intent.putExtra(LineDetailActivity.DIRECTION, 1);
            intent.putExtra(LineDetailActivity.WAITING_STATION, "");
            LineSearchActivity.this.startActivity(intent);
            // The existence check keeps a line from being stored twice in the search history.
            if (!LineSearchActivity.this.dbManager.isLineSearchRecordExist(lineName)) {
                LineSearchActivity.this.dbManager.addLineSearchRecord(lineName);
            }
            // Set even when the record already existed, so the flag is raised for every opened
            // result.
            App.getAppSharedPreferences().edit().putBoolean(LineFragment.IS_NEED_TO_REFRESH, true).commit();
        }
    }

    private class InputTextWatcher implements TextWatcher {

        /**
         * Both empty callbacks are required by TextWatcher; only afterTextChanged does any work.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String lineName = StringUtil.toLowerCase(s.toString());
            // Each edit starts a new background query; they run in order, so the newest is shown.
            LineSearchActivity.this.searchLines(lineName);
        }
    }
}
