/*
 * Service base class that records itself as context in onCreate, returns null from onBind, and
 * offers showText toast helpers with a short-duration default.
 */
package cn.telvalix.lxy.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class BaseService extends Service {
    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind to this service, so it can only be started.
        return null;
    }

    protected void showText(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    protected void showText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    protected void showText(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    protected void showText(int resId) {
        showText(resId, Toast.LENGTH_SHORT);
    }
}
