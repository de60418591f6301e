/*
 * Lists the lines that have arrival reminders, reusing the favorite-address layout and adapter.
 * The list is built on a background thread, and the screen closes when that build finds no rows.
 * In normal mode, tapping a row opens the line detail with its station, direction and name. Edit
 * mode, toggled by a button or by back, shows a bottom bar where rows can be selected and deleted.
 * Deleting restarts NotificationService and raises the flag that makes the most-used fragment
 * refresh its reminder count. A shared-preferences flag, checked in onResume, triggers a reload.
 */
package com.bradenex.xbus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.bradenex.xbus.adapter.AddressAdapter;
import com.bradenex.xbus.bean.AddressItem;
import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.bean.NotificationLineItem;
import com.bradenex.xbus.fragment.MostUseFragment;
import com.bradenex.xbus.manager.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_favorite_address)
public class NotificationLineActivity extends BaseActivity {
    /**
     * Shared-preferences key; when it is true on resume, the list reloads and the flag is reset to
     * false.
     */
    public static final String IS_NEED_TO_REFRESH_NOTIFICATION_LINE = "isNeedToRefreshNotificationLine";

    @ViewById
    protected Button btnBack, btnEditOrFinish, btnDelete, btnSelectAll;
    @ViewById
    protected TextView tvTitle;
    @ViewById(R.id.lvAddress)
    protected ListView lvNotificationLine;
    @ViewById
    protected LinearLayout llBottom;

    private AddressAdapter notificationLineAdapter;

    private final String SELECT_ALL = "全选", SELECT_NONE = "全不选";
    private final DatabaseManager dbManager = DatabaseManager.getInstance();
    /**
     * Decides whether a row tap toggles selection or opens the line detail, and whether back
     * leaves edit mode or closes the screen.
     */
    private boolean isEditing = false;

    @AfterViews
    protected void init() {
        tvTitle.setText(R.string.notify_line_list);
        notificationLineAdapter = new AddressAdapter(context, -1);
        lvNotificationLine.setAdapter(notificationLineAdapter);
        lvNotificationLine.setOnItemClickListener(new NotificationLineClick());
        loadNotificationLine();
    }

    /**
     * The database read runs off the UI thread, and refreshList then hands the rows back to the UI
     * thread.
     */
    @Background
    protected void loadNotificationLine() {
        List<NotificationLineItem> notificationLineItems = new ArrayList<NotificationLineItem>();
        List<NotificationLine> notificationLines = dbManager.getNotificationLines();
        for (NotificationLine notificationLine : notificationLines) {
            // Subtitle text; for example, waiting station A, a notify count of 2 and notify
            // station B give "候车站:A，提前2站(B)提醒".
            String address = String.format("候车站:%s，提前%s站(%s)提醒",
                    notificationLine.getWaitingStation(), notificationLine.getPreNotifyNum(), notificationLine.getPreNotifyStation());
            // Title in the form "lineName (startEndStation)".
            String name = String.format("%s (%s)", notificationLine.getLineName(), notificationLine.getStartEndStation());
            NotificationLineItem notificationLineItem = new NotificationLineItem();
            notificationLineItem.setWaitingStation(notificationLine.getWaitingStation())
                    .setLineName(notificationLine.getLineName()).setDirection(notificationLine.getDirection())
                    .setAddress(address).setName(name);
            notificationLineItems.add(notificationLineItem);
        }
        refreshList(notificationLineItems);
    }

    @UiThread
    protected void refreshList(List<NotificationLineItem> notificationLineItems) {
        notificationLineAdapter.clear();
        notificationLineAdapter.addAll(notificationLineItems);
        // A load that finds no rows closes the screen, so it is never shown empty after a load.
        if(notificationLineAdapter.getCount() == 0) {
            finish();
        }
        updateSelectAllEnable();
    }

    @Click(R.id.btnBack)
    protected void backClick() {
        finish();
    }

    @Click(R.id.btnEditOrFinish)
    protected void editOrFinishClick() {
        // Select-all is refreshed on every toggle, in both directions.
        isEditing = !isEditing;
        updateSelectAllEnable();

        if(isEditing) {
            llBottom.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
            btnEditOrFinish.setText(R.string.finish);
            tvTitle.setText(R.string.please_select_line_to_delete);
            // Each row is marked as editing so the adapter can draw it in selection mode.
            for(int i=0; i<notificationLineAdapter.getCount(); ++i) {
                AddressItem notificationLineItem = notificationLineAdapter.getItem(i);
                notificationLineItem.setEditing(true);
            }
        } else {
            btnSelectAll.setText(SELECT_ALL);
            llBottom.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnEditOrFinish.setText(R.string.edit);
            tvTitle.setText(R.string.notify_line_list);
            for(int i=0; i<notificationLineAdapter.getCount(); ++i) {
                AddressItem notificationLineItem = notificationLineAdapter.getItem(i);
                notificationLineItem.setEditing(false);
                // Leaving edit mode also clears every selection, so a later edit starts with
                // nothing selected.
                notificationLineItem.setSelected(false);
            }
        }

        notificationLineAdapter.notifyDataSetChanged();
        // Entering edit mode starts with no selection and leaving clears it, so delete is disabled
        // either way.
        btnDelete.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode through the same path as the finish button.
        if(isEditing) {
            editOrFinishClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = App.getAppSharedPreferences();
        if(sharedPreferences.getBoolean(IS_NEED_TO_REFRESH_NOTIFICATION_LINE, false)) {
            loadNotificationLine();
            // Reset only after starting the reload, so one raised flag causes exactly one reload.
            sharedPreferences.edit().putBoolean(IS_NEED_TO_REFRESH_NOTIFICATION_LINE, false).commit();
        }
    }

    @Click(R.id.btnDelete)
    protected void deleteClick() {
        // Rows are removed in place instead of reloaded, so unlike a load, this path never closes
        // the screen when the list becomes empty.
        for (int i=0; i<notificationLineAdapter.getCount(); ++i) {
            // The cast relies on every row having been added by loadNotificationLine.
            NotificationLineItem notificationLineItem = (NotificationLineItem) notificationLineAdapter.getItem(i);
            if( notificationLineItem.isSelected() ) {
                dbManager.removeNotificationLine(notificationLineItem.getLineName());
                notificationLineAdapter.remove(notificationLineItem);
                // Removing shifts later rows left, so the index steps back to recheck the same
                // slot. With [a, b, c] and a and b selected: at i=0, a is removed, i returns to 0,
                // then b is removed.
                --i;
            }
        }
        // NotificationService is started once, after every selected row has been deleted from the
        // database.
        NotificationService_.intent(context).start();
        btnDelete.setEnabled(false);
        updateSelectAllEnable();
        App.getAppSharedPreferences().edit()
                .putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_NOTIFY_NUM, true).commit();
    }

    @Click(R.id.btnSelectAll)
    protected void selectAllClick() {
        if(btnSelectAll.getText().toString().equals(SELECT_ALL))
            selectAll(SELECT_NONE, true);
        else
            selectAll(SELECT_ALL, false);
    }

    private void selectAll(String SELECT, boolean isSelect) {
        for (int i=0; i<notificationLineAdapter.getCount(); ++i) {
            AddressItem notificationLineItem = notificationLineAdapter.getItem(i);
            notificationLineItem.setSelected(isSelect);
        }
        btnDelete.setEnabled(isSelect);
        btnSelectAll.setText(SELECT);
        notificationLineAdapter.notifyDataSetChanged();
    }

    /**
     * 更新全选按钮的状态
     */
    private void updateSelectAllEnable() {
        // Select-all is enabled only while the list has rows.
        if(notificationLineAdapter.getCount()>0)
            btnSelectAll.setEnabled(true);
        else
            btnSelectAll.setEnabled(false);
    }

    /**
     * 更新删除按钮的状态
     */
    private void updateDeleteEnable() {
        // Starts disabled and turns on at the first selected row it finds.
        btnDelete.setEnabled(false);
        for (int i=0; i<notificationLineAdapter.getCount(); ++i) {
            AddressItem notificationLineItem = notificationLineAdapter.getItem(i);
            if( notificationLineItem.isSelected() ) {
                btnDelete.setEnabled(true);
                break;
            }
        }
    }

    private class NotificationLineClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the same cast as deleteClick; in normal mode the row's waiting station,
            // direction and line name are passed to the detail screen as extras.
            NotificationLineItem notificationLineItem = (NotificationLineItem) notificationLineAdapter.getItem(position);
            if(isEditing) {
                notificationLineItem.setSelected(!notificationLineItem.isSelected());
                notificationLineAdapter.notifyDataSetChanged();
                updateDeleteEnable();
            } else {
                Intent intent = LineDetailActivity_.intent(context).get();
                intent.putExtra(LineDetailActivity.WAITING_STATION, notificationLineItem.getWaitingStation());
                intent.putExtra(LineDetailActivity.DIRECTION, notificationLineItem.getDirection());
                intent.putExtra(LineDetailActivity.LINE_NAME, notificationLineItem.getLineName());
                startActivity(intent);
            }
        }
    }
}
