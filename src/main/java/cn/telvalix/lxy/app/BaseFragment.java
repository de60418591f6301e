/*
 * Fragment base class that keeps the host activity from onAttach and shows toasts on it; the
 * one-argument showText forms use the short duration.
 */
package cn.telvalix.lxy.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null before the first attach, so showText only works once the fragment is
        // attached.
        this.activity = activity;
    }

    protected void showText(CharSequence text, int duration) {
        Toast.makeText(this.activity, text, duration).show();
    }

    protected void showText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    protected void showText(int resId, int duration) {
        Toast.makeText(this.activity, resId, duration).show();
    }

    protected void showText(int resId) {
        showText(resId, Toast.LENGTH_SHORT);
    }
}
