/*
 * Broadcast receiver that shows a toast when connectivity changes. It ignores the first broadcast
 * after it is registered, and afterwards reports success when an active network is available and
 * an error otherwise.
 */
package com.bradenex.xbus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.telvalix.lxy.app.BaseBroadcastReceiver;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.SystemService;

@EReceiver
public class NetworkStateReceiver extends BaseBroadcastReceiver {
    @SystemService
    protected ConnectivityManager connectivityManager;

    /**
     * Per instance, so each registration skips its first broadcast, the one carrying the state at
     * registration time.
     */
    private boolean isFirstTime = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (isFirstTime) {
                isFirstTime = false;
            }
            else {
                // A null result means there is no active network, so it counts as an error.
                if(networkInfo != null && networkInfo.isAvailable())
                    showText(R.string.network_connect_successfully);
                else
                    showText(R.string.your_network_error);
            }
        }
    }
}
