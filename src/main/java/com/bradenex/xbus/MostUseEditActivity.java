/*
 * Edit screen for the most-used lines, where the user selects rows and deletes them. The list is
 * built from the database as unselected items, and tapping a row toggles its selection. After
 * every change the delete button is enabled only while at least one row is selected, and
 * select-all is enabled only while the list has rows. Deleting removes the selected lines by name,
 * reloads the list, raises the refresh flag for the most-used fragment, and closes the screen once
 * nothing is left.
 */
package com.bradenex.xbus;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.telvalix.lxy.app.BaseActivity;

import com.bradenex.xbus.adapter.MostUseEditAdapter;
import com.bradenex.xbus.bean.MostUseEditItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.fragment.MostUseFragment;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_most_use_edit)
public class MostUseEditActivity extends BaseActivity {
    @ViewById
    protected ListView lvMostUse;
    @ViewById
    protected Button btnDelete, btnSelectAll, btnFinish;

    private MostUseEditAdapter mostUseEditAdapter;

    /**
     * The button's text doubles as its state: while it reads SELECT_ALL a press selects
     * everything, and otherwise a press clears the selection.
     */
    private final String SELECT_ALL = "全选", SELECT_NONE = "全不选";

    private final DatabaseManager dbManager = DatabaseManager.getInstance();

    @AfterViews
    protected void init() {
        mostUseEditAdapter = new MostUseEditAdapter(context, -1);
        lvMostUse.setAdapter(mostUseEditAdapter);
        lvMostUse.setOnItemClickListener(new MostUseItemClick());
        loadMostUseLines();
        updateDeleteEnable();
        updateSelectAllEnable();
    }

    /**
     * Rebuilds the list from the database, so every item starts unselected again and select-all
     * selects.
     */
    protected void loadMostUseLines() {
        List<MostUseLine> mostUseLines = dbManager.getMostUseLines();
        List<MostUseEditItem> mostUseEditItems = new ArrayList<MostUseEditItem>();
        for (MostUseLine mostUseLine : mostUseLines) {
            MostUseEditItem mostUseEditItem = new MostUseEditItem();
            mostUseEditItem.setLineName(mostUseLine.getLineName());
            mostUseEditItems.add(mostUseEditItem);
        }
        mostUseEditAdapter.clear();
        mostUseEditAdapter.addAll(mostUseEditItems);
        btnSelectAll.setText(SELECT_ALL);
    }

    @Click(R.id.btnFinish)
    protected void finishClick() {
        finish();
    }

    @Click(R.id.btnSelectAll)
    protected void selectAllClick() {
        // State is read from the button text, so any code that changes that text must keep it
        // equal to one of these two constants.
        if (btnSelectAll.getText().toString().equals(SELECT_ALL))
            selectAll(SELECT_NONE, true);
        else
            selectAll(SELECT_ALL, false);
    }

    /**
     * Sets every row to isSelect and switches the button label to SELECT. Delete is enabled
     * exactly when selecting, which holds because select-all is disabled on an empty list.
     */
    private void selectAll(String SELECT, boolean isSelect) {
        for (int i = 0; i < mostUseEditAdapter.getCount(); ++i) {
            MostUseEditItem mostUseEditItem = mostUseEditAdapter.getItem(i);
            mostUseEditItem.setSelected(isSelect);
        }
        btnDelete.setEnabled(isSelect);
        btnSelectAll.setText(SELECT);
        mostUseEditAdapter.notifyDataSetChanged();
    }

    @Click(R.id.btnDelete)
    protected void deleteClick() {
        // Only the line name is filled in on the MostUseLine passed to removal, so lines are
        // matched by name.
        for (int i = 0; i < mostUseEditAdapter.getCount(); ++i) {
            MostUseEditItem mostUseEditItem = mostUseEditAdapter.getItem(i);
            if (mostUseEditItem.isSelected()) {
                MostUseLine mostUseLine = new MostUseLine();
                mostUseLine.setLineName(mostUseEditItem.getLineName());
                dbManager.removeMostUseLine(mostUseLine);
            }
        }
        // The reload resets every selection and the select-all label, so the enable updates below
        // start from a clean state.
        loadMostUseLines();
        // finish() does not return, so the flag and button updates below still run on a closing
        // screen.
        if (mostUseEditAdapter.getCount() == 0)
            finish();
        // Raised on every delete so the most-used fragment rebuilds its list.
        App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_MOST_USE_LINE, true).commit();
        updateDeleteEnable();
        updateSelectAllEnable();
    }

    private class MostUseItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MostUseEditItem mostUseEditItem = mostUseEditAdapter.getItem(position);
            // Only one row changes, so delete must be rechecked across all rows rather than set
            // from this row alone.
            mostUseEditItem.setSelected(!mostUseEditItem.isSelected());
            mostUseEditAdapter.notifyDataSetChanged();
            updateDeleteEnable();
            updateSelectAllEnable();
        }
    }

    /**
     * 更新删除按钮的状态
     */
    private void updateDeleteEnable() {
        // Starts disabled and stops at the first selected row, e.g. rows [off, on, off] enable it
        // at index 1.
        btnDelete.setEnabled(false);
        for (int i = 0; i < mostUseEditAdapter.getCount(); ++i) {
            MostUseEditItem mostUseEditItem = mostUseEditAdapter.getItem(i);
            if (mostUseEditItem.isSelected()) {
                btnDelete.setEnabled(true);
                break;
            }
        }
    }

    /**
     * 更新全选按钮的状态
     */
    private void updateSelectAllEnable() {
        // An empty list disables select-all, which keeps selectAll from enabling delete with
        // nothing to delete.
        if (mostUseEditAdapter.getCount() == 0)
            btnSelectAll.setEnabled(false);
        else
            btnSelectAll.setEnabled(true);
    }
}
