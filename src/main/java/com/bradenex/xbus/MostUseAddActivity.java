/*
 * Search screen for picking a line to add to the most-used list. Every text change runs a database
 * query on a serial background queue, and the result replaces the list contents on the UI thread.
 * Tapping a result stores it as a most-used line, raises a shared-preferences flag so the
 * most-used fragment reloads, and closes the screen.
 */
package com.bradenex.xbus;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvalix.lxy.app.BaseInputActivity;

import com.bradenex.xbus.adapter.MostUseAddAdapter;
import com.bradenex.xbus.bean.MostUseAddItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.fragment.MostUseFragment;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_most_use_add)
public class MostUseAddActivity extends BaseInputActivity {
    @ViewById
    protected EditText edtInput;
    @ViewById
    protected ListView lvSearchResult;
    @ViewById
    protected Button btnCancel;

    protected MostUseAddAdapter mostUseAddAdapter;

    protected DatabaseManager dbManager = DatabaseManager.getInstance();

    @AfterViews
    protected void init() {
        edtInput.addTextChangedListener(new InputTextWatcher());
        mostUseAddAdapter = new MostUseAddAdapter(this, -1);
        lvSearchResult.setAdapter(mostUseAddAdapter);
        lvSearchResult.setOnItemClickListener(new MostUseAddItemClick());

        // Runs the query once with empty text so the list is filled before the user types
        // anything.
        searchLines("");
    }

    @Click(R.id.btnCancel)
    protected void cancelClick() {
        finish();
    }

    /**
     * Runs off the UI thread; the shared serial key queues every search behind the one before it.
     */
    @Background(serial = "search")
    protected void searchLines(String searchText) {
        List<MostUseAddItem> mostUseAddItems = dbManager.getMostUseAddItems(searchText);
        // Queries started by fast typing run one after another, so the newest result comes last.
        refreshList(mostUseAddItems);
    }

    @UiThread
    protected void refreshList(List<MostUseAddItem> mostUseAddItems) {
        // Clearing before adding replaces the whole list, so a shorter result never leaves stale
        // rows behind.
        mostUseAddAdapter.clear();
        mostUseAddAdapter.addAll(mostUseAddItems);
    }

    private class MostUseAddItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MostUseLine mostUseLine = new MostUseLine();
            MostUseAddItem mostUseAddItem = mostUseAddAdapter.getItem(position);
            // Only the line name and the alive flag are carried over from the search row.
            mostUseLine.setLineName(mostUseAddItem.getLineName()).setAlive(mostUseAddItem.isAlive());
            dbManager.addMostUseLine(mostUseLine);
            // Set before finishing so the most-used fragment sees it and reloads when it comes
            // back into view.
            App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_MOST_USE_LINE, true).commit();
            finish();
        }
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit, including deletions, so clearing the field runs the empty-text
            // query again.
            searchLines(s.toString());
        }
    }
}
