/*
 * Robolectric tests of two main-screen behaviours: offering, downloading and swapping in a newer
 * database, and toasting connectivity changes. setUp builds a fresh main activity for each test
 * after TestSupport prepares the environment.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradenex.xbus.manager.DatabaseManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    @Test
    public void newerDatabaseIsOfferedDownloadedAndSwappedIn() throws Exception {
        // Marks in the installed file that differ from the server's real-time list.
        DatabaseManager.getInstance().updateRealLine(Collections.singletonMap("lineNames", "'10'"));
        // This precondition means that isRealtime("10") being false later proves the file was
        // replaced, not kept.
        assertTrue(DatabaseManager.getInstance().isRealtime("10"));

        // The offer dialog appears after background work, so the test waits for any dialog before
        // checking its title.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.found_new_database), shadowOf(dialog).getTitle().toString());
        // Accepting starts the download. Success shows as the database_update_succeed toast, which
        // the wait below watches for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String done = main.getString(R.string.database_update_succeed);
        TestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded database carries the server's real-time list.
        assertFalse(DatabaseManager.getInstance().isRealtime("10"));
        assertTrue(DatabaseManager.getInstance().isRealtime("M207") && DatabaseManager.getInstance().isRealtime("B698"));
        // userDatabaseVersion records the version of the file now in use.
        assertEquals("xbusdbV1.92", App.getAppSharedPreferences().getString("userDatabaseVersion", null));
    }

    @Test
    public void connectivityChangesAfterTheFirstBroadcastAreToasted() {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(down);
        broadcast();
        // The first broadcast shows no toast even though the network is down; only later
        // broadcasts are reported.
        assertEquals(0, ShadowToast.shownToastCount());

        broadcast();
        assertEquals(main.getString(R.string.your_network_error), ShadowToast.getTextOfLatestToast());
        // A null active network also counts as an error. The count of 2 shows that a second toast
        // was made rather than the first one repeated.
        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.your_network_error), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network toasts the success message.
        broadcast();
        assertEquals(main.getString(R.string.network_connect_successfully), ShadowToast.getTextOfLatestToast());
    }

    private void broadcast() {
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // assertions run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
