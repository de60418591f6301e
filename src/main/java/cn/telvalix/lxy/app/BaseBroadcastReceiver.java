/*
 * Receiver base class that keeps the context from its latest onReceive call and uses it for
 * showText toasts, with single-argument overloads defaulting to the short duration.
 */
package cn.telvalix.lxy.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class BaseBroadcastReceiver extends BroadcastReceiver {
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclass overrides must call super.onReceive first; until then context is null and
        // showText has no context to use.
        this.context = context;
    }

    protected void showText(CharSequence text, int duration) {
        Toast.makeText(this.context, text, duration).show();
    }

    protected void showText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    protected void showText(int resId, int duration) {
        Toast.makeText(this.context, resId, duration).show();
    }

    protected void showText(int resId) {
        showText(resId, Toast.LENGTH_SHORT);
    }
}
