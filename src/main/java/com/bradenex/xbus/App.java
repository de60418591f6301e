/*
 * Application class that publishes itself as a static singleton, sets LogUtil's tag and debug
 * flag, opens a private preferences file and reports the installed version name.
 */
package com.bradenex.xbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.telvalix.lxy.app.BaseApplication;
import cn.telvalix.lxy.util.LogUtil;

public class App extends BaseApplication {
    private static App app;
    private static final String DEFAULT_VERSION_NAME = "1.0";
    private static SharedPreferences sharedPreferences;
    public static final String TAG = "XBus";

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getAppSharedPreferences return null until this method has run.
        app = this;
        LogUtil.setTag(TAG);
        LogUtil.setDebug(BuildConfig.DEBUG);
        // The file is named after TAG.
        sharedPreferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static App getInstance() {
        return app;
    }

    public static SharedPreferences getAppSharedPreferences() {
        return sharedPreferences;
    }

    public static String getVersionName() {
        PackageManager packageManager = app.getPackageManager();
        String version = DEFAULT_VERSION_NAME;
        try {
            // Flags 0 asks for the basic package info; if the lookup throws NameNotFoundException,
            // the fallback "1.0" is returned.
            PackageInfo packInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }
}
