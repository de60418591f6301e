/*
 * Hosts the four main tabs as fragments in one container and switches between them by hiding three
 * and showing one, so each tab keeps its state. On setup it also starts a location request,
 * listens for connectivity changes, runs an update check and asks the network manager whether a
 * newer bus database exists. If one does, a dialog lets the user download it, and the new version
 * is stored only after the download succeeds. Location and the connectivity receiver are shut down
 * again in onDestroy.
 */
package com.bradenex.xbus;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.telvalix.lxy.app.BaseActivity;

import com.umeng.update.UmengUpdateAgent;
import com.bradenex.xbus.fragment.MoreFragment_;
import com.bradenex.xbus.fragment.MostUseFragment_;
import com.bradenex.xbus.fragment.NearbyFragment_;
import com.bradenex.xbus.fragment.SearchFragment_;
import com.bradenex.xbus.manager.LocationManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SimpleDataListener;

import java.io.File;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewById
    protected RadioButton rbMore, rbMostUse, rbNearby, rbSearch;

    /**
     * Fresh instances used on first creation only; on recreation init replaces all four with the
     * fragments the fragment manager restored.
     */
    protected MostUseFragment_ mostUseFragment_ = new MostUseFragment_();
    protected SearchFragment_ searchFragment_ = new SearchFragment_();
    protected NearbyFragment_ nearbyFragment_ = new NearbyFragment_();
    protected MoreFragment_ moreFragment_ = new MoreFragment_();

    private final NetworkManager networkManager = NetworkManager.getInstance();
    /**
     * Registered in init and unregistered in onDestroy; the two calls must stay paired or the
     * second throws.
     */
    private final NetworkStateReceiver_ networkStateReceiver_ = new NetworkStateReceiver_();

    @AfterViews
    protected void init() {
        // 请求定位
        LocationManager.getInstance().requestLocation();

        // 初始化页面; a recreated activity takes back the four fragments the manager restored
        if (fragmentManager.findFragmentById(R.id.flContent) == null) {
            // All four fragments go into the same container exactly once, each with a tag that the
            // restore branch below looks up, and only the most-used tab starts visible.
            fragmentManager.beginTransaction()
                    .add(R.id.flContent, mostUseFragment_, "mostUse")
                    .add(R.id.flContent, searchFragment_, "search")
                    .add(R.id.flContent, nearbyFragment_, "nearby")
                    .add(R.id.flContent, moreFragment_, "more")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .hide(searchFragment_)
                    .hide(moreFragment_)
                    .hide(nearbyFragment_)
                    .show(mostUseFragment_)
                    .commit();
        } else {
            // Tags must match those used when adding; a mismatch would leave the field null and
            // make the tab click handlers fail on hide or show.
            mostUseFragment_ = (MostUseFragment_) fragmentManager.findFragmentByTag("mostUse");
            searchFragment_ = (SearchFragment_) fragmentManager.findFragmentByTag("search");
            nearbyFragment_ = (NearbyFragment_) fragmentManager.findFragmentByTag("nearby");
            moreFragment_ = (MoreFragment_) fragmentManager.findFragmentByTag("more");
        }

        // 网络状态监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering for this action delivers the current connectivity state right away, which is
        // why the receiver ignores its first broadcast.
        registerReceiver(networkStateReceiver_, intentFilter);

        // Starts Umeng's app-update check for this activity.
        UmengUpdateAgent.update(this);

        updateDatabase();
    }

    private void updateDatabase() {
        // onSuccess receives a map with at least "downloadAddress" and the database version key,
        // which updateDatabaseTask reads; nothing is shown when the check does not call onSuccess.
        networkManager.checkDatabase(new SimpleDataListener<Map<String, String>>() {
            @Override
            public void onSuccess(final Map<String, String> map) {
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_launcher).setTitle(R.string.found_new_database)
                        .setMessage(R.string.update_or_not)
                        .setPositiveButton(R.string.conform, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateDatabaseTask(map);
                            }
                        })
                        .setNeutralButton(R.string.cancel, null).create();
                // Forces the user to choose a button, so the download starts only through an
                // explicit confirm.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Reads the download address and the new version from the check result, then downloads. The
     * version goes into shared preferences only inside onSuccess, so a failed download leaves the
     * old version recorded.
     */
    protected void updateDatabaseTask(Map<String, String> map) {
        String downloadAddress = map.get("downloadAddress");
        Log.e("downloadAddress", "" + downloadAddress);
        // Captured as final so the download callback can store it later.
        final String latelyVersion = map.get(NetworkManager.USER_DATABASE_VERSION);

        networkManager.updateDatabase(downloadAddress, new SimpleDataListener<File>() {
            @Override
            public void onSuccess(File data) {
                App.getAppSharedPreferences().edit()
                        .putString(NetworkManager.USER_DATABASE_VERSION, latelyVersion).commit();
                showText(R.string.database_update_succeed, Toast.LENGTH_LONG);
            }
        });
    }

    @Click(R.id.rbMostUse)
    protected void MostUseClick() {
        // Each tab handler repeats the same pattern: hide the other three and show its own. A new
        // tab must be added to every handler's hide list, or two fragments will be visible at
        // once.
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .hide(searchFragment_)
                .hide(moreFragment_)
                .hide(nearbyFragment_)
                .show(mostUseFragment_)
                .commit();
    }

    @Click(R.id.rbSearch)
    protected void searchClick() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .hide(mostUseFragment_)
                .hide(moreFragment_)
                .hide(nearbyFragment_)
                .show(searchFragment_)
                .commit();
    }

    @Click(R.id.rbNearby)
    protected void nearbyClick() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .hide(mostUseFragment_)
                .hide(searchFragment_)
                .hide(moreFragment_)
                .show(nearbyFragment_)
                .commit();
    }

    @Click(R.id.rbMore)
    protected void moreClick() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .hide(mostUseFragment_)
                .hide(searchFragment_)
                .hide(nearbyFragment_)
                .show(moreFragment_)
                .commit();
    }

    /**
     * Restored fragments come back shown, so the tab checked before the recreation is shown again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // super has already restored each radio button's checked state. Clicking a checked
        // RadioButton keeps it checked and still fires its @Click handler, which then hides the
        // other three restored fragments.
        for (RadioButton radioButton : new RadioButton[] {rbMostUse, rbSearch, rbNearby, rbMore}) {
            if (radioButton.isChecked()) {
                radioButton.performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates requested in init before the receiver is released.
        LocationManager.getInstance().stop();
        unregisterReceiver(networkStateReceiver_);
        super.onDestroy();
    }
}
