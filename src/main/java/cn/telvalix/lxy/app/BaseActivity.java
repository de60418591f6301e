/*
 * Base activity that caches the fragment manager, resources, itself as a context and the layout
 * inflater in onCreate, then locks the screen to portrait; the showText overloads raise a toast,
 * and the one-argument forms use the short duration.
 */
package cn.telvalix.lxy.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {
    protected Context context;
    protected FragmentManager fragmentManager;
    protected LayoutInflater layoutInflater;
    protected Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses must call super.onCreate before using the protected fields, which stay null
        // until these assignments run.
        super.onCreate(savedInstanceState);
        this.fragmentManager = getSupportFragmentManager();
        this.resources = getResources();
        this.context = this;
        this.layoutInflater = getLayoutInflater();
        // Every subclass is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
