// Stand-in for Umeng's UmengUpdateAgent: a local update service that has no update unless a test sets one.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The service's answer is the response handed to setServerResponse, taken as newer than the app,
 * or no update when there is none. Answers and dialogs arrive on the main thread.
 */
public class UmengUpdateAgent {

    private static UmengUpdateListener listener;
    private static UpdateResponse serverResponse;

    private UmengUpdateAgent() {
    }

    /** Test hook: the newer version the service offers from now on; null for none. */
    public static void setServerResponse(UpdateResponse response) {
        serverResponse = response;
    }

    /** The app asks for any network, which is all this stand-in has. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Quiet check: shows the update dialog when there is an update, nothing otherwise. */
    public static void update(Context context) {
        if (serverResponse != null) {
            showUpdateDialog(context, serverResponse);
        }
    }

    /** Check the user asked for: answers the listener with 0 and the response, or 1 and null. */
    public static void forceUpdate(Context context) {
        final UmengUpdateListener target = listener;
        final UpdateResponse response = serverResponse;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onUpdateReturned(response != null ? 0 : 1, response);
                }
            });
        }
    }

    /** Shows the dialog for a response: the app passes one only with status 0. */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("发现新版本 " + response.version)
                        .setMessage(response.updateLog)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
