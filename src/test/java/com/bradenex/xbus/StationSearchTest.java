/*
 * Follows a station search from start to finish, beginning on the main screen's search tab. The
 * test opens the station page and types into the search screen. It then opens a found station's
 * detail and taps a line for its live buses. Finally it returns to find the station in the
 * history, reopen it and clear it. Each screen is built from the intent the previous one started,
 * because Robolectric records started activities instead of launching them. The expected lines,
 * stop counts and times depend on the location at 车公庙 and the bundled database that
 * TestSupport.setUp provides.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenex.xbus.manager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the singletons and the database start fresh in this test's
        // data folder.
        TestSupport.setUp();
    }

    @Test
    public void aFoundStationShowsItsLinesLiveAndStaysInTheHistory() throws Exception {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        main.get().findViewById(R.id.rbSearch).performClick();
        main.get().findViewById(R.id.rbStation).performClick();
        TestSupport.idle(300);
        // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>", so this
        // looks up the pager's page at position 1.
        View page = main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpSearch + ":1").getView();
        View history = page.findViewById(R.id.rlHistory);
        // A fresh database holds no search history, so the history block starts hidden.
        assertEquals(View.GONE, history.getVisibility());

        page.findViewById(R.id.ivSearch).performClick();
        StationSearchActivity_ search = Robolectric.buildActivity(StationSearchActivity_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView results = (ListView) search.findViewById(R.id.lvSearchResult);
        // The list fills before any text is typed; 26 rows is its length for an empty query with
        // the bundled database.
        TestSupport.waitFor(() -> results.getCount() == 26);
        ((EditText) search.findViewById(R.id.edtInput)).setText("车");
        // Filtering finishes asynchronously, so the test waits until both stations containing 车
        // are laid out as child rows.
        TestSupport.waitFor(() -> results.getChildCount() == 2);
        assertEquals("罗湖火车站\n车公庙\n", TestSupport.words(results));
        // Child 1 is 车公庙, the second of the two matches read above.
        results.performItemClick(results.getChildAt(1), 1, 1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("车公庙", intent.getStringExtra("stationName"));

        // The detail lists the lines through 车公庙; tapping 26 shows its buses near the user.
        StationDetailActivity_ detail = Robolectric.buildActivity(StationDetailActivity_.class, intent).setup().get();
        assertEquals("车公庙", ((TextView) detail.findViewById(R.id.tvStationName)).getText().toString());
        ListView lines = (ListView) detail.findViewById(R.id.lvLine);
        // A short idle lets the list lay out its rows before their words are read.
        TestSupport.idle(100);
        // Each real-time line is followed by its 实时公交 label; M207 shows no label on this screen.
        assertEquals("1\n实时公交\n26\n实时公交\nM207\n", TestSupport.words(lines));
        View row = lines.getChildAt(1);
        lines.performItemClick(row, 1, 1);
        // The bus and its stop count come from the server's answer for 车公庙, the location that
        // TestSupport sets.
        TestSupport.waitFor(() -> TestSupport.words(row).contains("最近的车粤B20011离 车公庙 还有3站 约6分"));

        // Back on the search page its history lists the station and opens it again.
        main.pause().resume();
        TestSupport.waitFor(() -> history.getVisibility() == View.VISIBLE);
        ListView stations = (ListView) page.findViewById(R.id.lvHistory);
        TestSupport.idle(100);
        // Only the first row is checked; it is the station just opened.
        assertTrue(TestSupport.words(stations).startsWith("车公庙\n"));
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        // A history row opens the detail screen directly and skips the search screen.
        intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StationDetailActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("车公庙", intent.getStringExtra("stationName"));

        // Clearing is checked both in the view and in DatabaseManager, so the hidden block and the
        // stored names must agree.
        page.findViewById(R.id.btnClearHistory).performClick();
        TestSupport.waitFor(() -> history.getVisibility() == View.GONE);
        assertTrue(DatabaseManager.getInstance().getSearchHistoryStationNames().isEmpty());
    }
}
