/*
 * Lists saved addresses and lets the user delete them in an edit mode. Loading queries
 * DatabaseManager on a background thread and fills the adapter on the UI thread. Edit mode marks
 * each AddressItem as editing, shows the bottom bar and lets row taps toggle selection. Delete
 * removes selected items from both the database and the adapter, then sets a shared-preferences
 * flag, keyed by TransferFragment, asking for the address count to refresh.
 */
package com.bradenex.xbus;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.bradenex.xbus.adapter.AddressAdapter;
import com.bradenex.xbus.bean.AddressItem;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.fragment.TransferFragment;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_favorite_address)
public class FavoriteAddressActivity extends BaseActivity {
    @ViewById
    protected Button btnBack;
    @ViewById
    protected Button btnDelete;
    @ViewById
    protected Button btnEditOrFinish;
    @ViewById
    protected Button btnSelectAll;
    @ViewById
    protected LinearLayout llBottom;
    @ViewById
    protected ListView lvAddress;
    private AddressAdapter addressAdapter;
    private final DatabaseManager dbManager = DatabaseManager.getInstance();
    private boolean isEditing = false;
    @ViewById
    protected TextView tvTitle;

    @AfterViews
    protected void init() {
        this.addressAdapter = new AddressAdapter(this.context, -1);
        this.lvAddress.setAdapter(this.addressAdapter);
        this.lvAddress.setOnItemClickListener(new AddressItemClick());
        loadAddress();
    }

    @Background
    protected void loadAddress() {
        List<AddressItem> items = this.dbManager.getAddressItems();
        refreshList(items);
    }

    @UiThread
    protected void refreshList(List<AddressItem> items) {
        // Replaces the whole list rather than merging, then enables select-all only if at least
        // one address arrived.
        this.addressAdapter.clear();
        this.addressAdapter.addAll(items);
        updateSelectAllEnable();
    }

    @Click(R.id.btnBack)
    protected void backClick() {
        finish();
    }

    @Click(R.id.btnEditOrFinish)
    protected void editOrFinishClick() {
        this.isEditing = !this.isEditing;
        updateSelectAllEnable();
        if (this.isEditing) {
            this.llBottom.setVisibility(View.VISIBLE);
            this.btnBack.setVisibility(View.GONE);
            this.btnEditOrFinish.setText(R.string.finish);
            this.tvTitle.setText(R.string.please_select_address_to_delete);
            for (int i = 0; i < this.addressAdapter.getCount(); i++) {
                AddressItem item = this.addressAdapter.getItem(i);
                item.setEditing(true);
            }
        } else {
            // Leaving edit mode resets the select-all label and clears both flags on every item,
            // so the next edit session starts with nothing selected.
            this.btnSelectAll.setText("全选");
            this.llBottom.setVisibility(View.GONE);
            this.btnBack.setVisibility(View.VISIBLE);
            this.btnEditOrFinish.setText(R.string.edit);
            this.tvTitle.setText(R.string.address_book);
            for (int i = 0; i < this.addressAdapter.getCount(); i++) {
                AddressItem item = this.addressAdapter.getItem(i);
                item.setEditing(false);
                item.setSelected(false);
            }
        }
        this.addressAdapter.notifyDataSetChanged();
        // Delete stays off after either toggle until a row tap or select-all selects something.
        this.btnDelete.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves edit mode; the activity finishes on a second back
        // press.
        if (this.isEditing) {
            editOrFinishClick();
        } else {
            super.onBackPressed();
        }
    }

    @Click(R.id.btnDelete)
    protected void deleteClick() {
        // Removing an item shifts the later items down one index, so i steps back to check the
        // same index again. For [A selected, B selected, C], A goes at 0, then B sits at 0 and
        // goes, and C at 0 is kept.
        for (int i = 0; i < this.addressAdapter.getCount(); i++) {
            AddressItem item = this.addressAdapter.getItem(i);
            if (item.isSelected()) {
                TransferSearchHistoryItem historyItem = new TransferSearchHistoryItem();
                historyItem.setName(item.getName()).setAddress(item.getAddress());
                this.dbManager.removeAddressRecord(historyItem);
                this.addressAdapter.remove(item);
                i--;
            }
        }
        this.btnDelete.setEnabled(false);
        updateSelectAllEnable();
        // Written with commit, so the flag is stored before this method returns.
        App.getAppSharedPreferences().edit().putBoolean(TransferFragment.IS_NEED_TO_REFRESH_ADDRESS_COUNT, true).commit();
    }

    @Click(R.id.btnSelectAll)
    protected void selectAllClick() {
        // The button's own label holds the state: if it still reads "全选", every item is selected
        // and the label switches; otherwise every item is cleared.
        if (this.btnSelectAll.getText().toString().equals("全选")) {
            selectAll("全不选", true);
        } else {
            selectAll("全选", false);
        }
    }

    private void selectAll(String btnSelectAllText, boolean isSelectAll) {
        for (int i = 0; i < this.addressAdapter.getCount(); i++) {
            AddressItem item = this.addressAdapter.getItem(i);
            item.setSelected(isSelectAll);
        }
        // Delete follows the new state directly; updateSelectAllEnable disables select-all for an
        // empty list, so selecting all always selects something.
        this.btnDelete.setEnabled(isSelectAll);
        this.btnSelectAll.setText(btnSelectAllText);
        this.addressAdapter.notifyDataSetChanged();
    }

    private void updateSelectAllEnable() {
        if (this.addressAdapter.getCount() > 0) {
            this.btnSelectAll.setEnabled(true);
        } else {
            this.btnSelectAll.setEnabled(false);
        }
    }

    private void updateDeleteEnable() {
        // Starts disabled and enables on the first selected item found, so an empty list or no
        // selection leaves delete off.
        this.btnDelete.setEnabled(false);
        for (int i = 0; i < this.addressAdapter.getCount(); i++) {
            AddressItem item = this.addressAdapter.getItem(i);
            if (item.isSelected()) {
                this.btnDelete.setEnabled(true);
                return;
            }
        }
    }

    private class AddressItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Outside edit mode a tap does nothing; inside, it flips the row's selection and
            // rechecks whether delete may be enabled.
            if (FavoriteAddressActivity.this.isEditing) {
                AddressItem item = FavoriteAddressActivity.this.addressAdapter.getItem(position);
                item.setSelected(!item.isSelected());
                FavoriteAddressActivity.this.addressAdapter.notifyDataSetChanged();
                FavoriteAddressActivity.this.updateDeleteEnable();
            }
        }
    }
}
