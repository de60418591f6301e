// Stand-in for the Baidu map SDK's BMapManager: init always succeeds; it keeps the app's Context.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    private final Context context;

    public BMapManager(Context context) { this.context = context; }

    public boolean init(MKGeneralListener listener) { return true; }

    public Context getContext() { return context; }
}
