/*
 * Generic ArrayAdapter base that keeps the construction context and a LayoutInflater for
 * subclasses, plus showText toast helpers defaulting to the short duration.
 */
package cn.telvalix.lxy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Toast;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    protected Context context;
    protected LayoutInflater layoutInflater;

    public BaseArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        // Fetched from the passed context's system services, so any Context works here, not only
        // an activity.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
