/*
 * Drives the app's first start under Robolectric. The test deletes the database that
 * TestSupport.setUp installed and checks that a failed copy leaves no file behind. The launcher
 * screen must then reinstall the database, mark the real-time lines and start the main screen. The
 * intent the launcher starts is passed to the main screen, where the test checks the four tab
 * labels, which fragments start visible and what a recreation restores. Every wait goes through
 * TestSupport, which pumps the main looper so that background work and server answers arrive
 * before the assertions.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashInstallsTheDatabaseMarksRealtimeLinesAndOpensTheFourTabs() throws Exception {
        // setUp copies the bundled database into place, so the delete must succeed; removing the
        // file makes the launcher screen do the install itself.
        File db = TestSupport.setUp().getDatabasePath(DatabaseManager.DATABASE_SYSTEM);
        assertTrue(db.delete());
        // An install broken off by a read error leaves no file, so the next start installs again.
        FileUtil.copyFile(new InputStream() {
            @Override
            public int read() throws IOException {
                // The stream throws on its first read, so the copy fails before any byte arrives.
                throw new IOException("read error");
            }
        }, db.getPath());
        assertFalse(db.exists());

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        // Setup grants no window focus, so the test reports focus by hand to trigger the work that
        // focus starts.
        splash.onWindowFocusChanged(true);
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null intent is
        // kept here instead of being fetched again.
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity_.class.getName(), next[0].getComponent().getClassName());
        // Focus coming back (a shade pulled down and up) starts no second sweep or main screen.
        splash.onWindowFocusChanged(false);
        splash.onWindowFocusChanged(true);
        // This gives any second sweep 2.5 s of looper time to start an activity, so the null below
        // means that none was started.
        TestSupport.idle(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The install ran during the first sweep: the deleted file is back and is not empty.
        assertTrue(db.length() > 0);
        DatabaseManager manager = DatabaseManager.getInstance();
        // Real-time marks depend on server answers that can land after the main screen has been
        // started, so the test waits for them instead of asserting at once.
        TestSupport.waitFor(() -> manager.isRealtime("M207") && manager.isRealtime("B698"));
        // A line that is not real-time must stay unmarked, so the check above cannot pass by
        // marking every line.
        assertFalse(manager.isRealtime("10"));

        // the launcher screen leaves no history, so Back from the main screen leaves the app
        int flags = splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags;
        assertTrue((flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

        // Building from the launcher's intent gives the main screen exactly the extras the
        // launcher sent.
        ActivityController<MainActivity_> controller =
                Robolectric.buildActivity(MainActivity_.class, next[0]).setup();
        MainActivity_ main = controller.get();
        String tabs = "";
        // The labels are joined in tab order, so a missing or misordered tab changes the joined
        // string.
        for (int id : new int[] {R.id.rbMostUse, R.id.rbSearch, R.id.rbNearby, R.id.rbMore}) {
            tabs += ((TextView) main.findViewById(id)).getText();
        }
        assertEquals("常用搜索附近更多", tabs);
        assertTrue(main.mostUseFragment_.isVisible());
        assertTrue(main.moreFragment_.isHidden());

        // Recreated (a configuration change): the same four tabs, the one checked before shown.
        main.findViewById(R.id.rbNearby).performClick();
        // recreate replaces the activity instance, so main must be reassigned before any more
        // views are read.
        main = controller.recreate().get();
        // Four children in the content frame means the restored fragments were reused and not
        // added a second time beside new ones.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.flContent)).getChildCount());
        assertTrue(main.nearbyFragment_.isVisible());
        assertTrue(main.mostUseFragment_.isHidden() && main.searchFragment_.isHidden() && main.moreFragment_.isHidden());
        // Running the lifecycle to its end releases the recreated activity before the next test.
        controller.pause().stop().destroy();
    }
}
