/*
 * Application base class adding toast helpers: each showText overload builds a toast on the
 * application context, and the single-argument forms use the short duration.
 */
package cn.telvalix.lxy.app;

import android.app.Application;
import android.widget.Toast;

public class BaseApplication extends Application {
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
