/*
 * Plays a short sweep of a view across the title, then opens MainActivity. When the animation
 * starts, the bundled database is copied into the app's database path on a background thread.
 * After that, real-time line data is fetched and written into the database. Pressing back while
 * the animation runs cancels it and closes the screen without opening MainActivity.
 */
package com.bradenex.xbus;

import android.view.View;
import android.widget.TextView;

import cn.telvalix.lxy.app.BaseActivity;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.NetworkManager;
import com.bradenex.xbus.manager.SimpleDataListener;
import com.bradenex.xbus.util.FileUtil;

import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity
{
    /**
     * DELAY and DURATION are milliseconds: MainActivity opens about 600 + 1400 = 2000 ms after
     * start.
     */
    private final int DELAY = 600;
    private final int DURATION = 1400;
    @ViewById
    protected View view;
    @ViewById
    protected TextView tvTitle;
    private ObjectAnimator animator;

    /**
     * Starts the sweep the first time the window has focus, since tvTitle's bounds are used as the
     * animation range and are only read here; focus coming back later starts nothing again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && animator == null)
        {
            startAnimation();
        }
    }

    @Override
    public void onBackPressed()
    {
        if (animator != null && animator.isStarted())
        {
            // Listeners are removed before cancel because cancelling also fires onAnimationEnd,
            // which would otherwise open MainActivity.
            animator.removeAllListeners();
            animator.cancel();
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void startAnimation()
    {
        // The view moves from the title's left edge to its right edge, using bounds that are valid
        // only once layout has finished.
        animator = ObjectAnimator.ofFloat(view, "x", tvTitle.getLeft(), tvTitle.getRight());
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                copyDatabase();
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                MainActivity_.intent(context).start();
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }
        });
        animator.setStartDelay(DELAY);
        animator.setDuration(DURATION).start();
    }

    @Background
    protected void copyDatabase()
    {
        // The raw database is copied into the file path for DATABASE_SYSTEM, and only then is
        // updateRealLine started, so the network update writes into the copied database.
        FileUtil.copyFile(resources.openRawResource(R.raw.xbusdb), getDatabasePath(DatabaseManager.DATABASE_SYSTEM).getPath());
        updateRealLine();
    }

    @UiThread
    protected void updateRealLine()
    {
        // The request is made from the UI thread, and its answer is handed straight to
        // DatabaseManager.updateRealLine.
        NetworkManager.getInstance().updateRealLine(new SimpleDataListener<Map<String, String>>()
        {
            @Override
            public void onSuccess(Map<String, String> data)
            {
                DatabaseManager.getInstance().updateRealLine(data);
            }
        });
    }
}
