package cn.telvalix.lxy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;

/**
 * Adds a cached inflater and Toast helpers to an array adapter; context is the one passed in, not
 * the application.
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    protected Context context;
    protected LayoutInflater layoutInflater;

    public BaseArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    protected void showText(CharSequence text, int duration) {
        Toast.makeText(this.context, text, duration).show();
    }

    protected void showText(CharSequence text) {
        showText(text, 0);
    }

    protected void showText(int resId, int duration) {
        Toast.makeText(this.context, resId, duration).show();
    }

    protected void showText(int resId) {
        showText(resId, 0);
    }
}
