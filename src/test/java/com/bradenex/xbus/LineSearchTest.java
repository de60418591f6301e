package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LineSearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * The same extras are expected from a search result and from a history row, so both paths must
     * open the detail screen the same way.
     */
    private static void assertOpensLine26(Intent intent) {
        assertEquals(LineDetailActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("26", intent.getStringExtra("lineName"));
        assertEquals(1, intent.getIntExtra("direction", 0));
        assertEquals("", intent.getStringExtra("waitingStation"));
    }

    @Test
    public void aFoundLineOpensItsDetailAndStaysInTheHistory() throws Exception {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        main.get().findViewById(R.id.rbSearch).performClick();
        main.get().findViewById(R.id.rbLine).performClick();
        TestSupport.idle(300);
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the fragment at position 2 of vpSearch.
        View page = main.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpSearch + ":2").getView();
        View history = page.findViewById(R.id.rlHistory);
        assertEquals(View.GONE, history.getVisibility());

        page.findViewById(R.id.edtInput).performClick();
        // Tapping the input field only records the start of LineSearchActivity, because
        // Robolectric does not launch it; the test builds the activity from that intent itself.
        LineSearchActivity_ search = Robolectric.buildActivity(LineSearchActivity_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ListView results = (ListView) search.findViewById(R.id.lvSearchResult);
        TestSupport.waitFor(() -> results.getCount() == 5);
        ((EditText) search.findViewById(R.id.edtInput)).setText("2");
        // getChildCount counts laid-out rows; after typing 2, two remain.
        TestSupport.waitFor(() -> results.getChildCount() == 2);
        // Only 26 is a real-time line in the bundled database.
        assertEquals("26\n实时公交\nM207\n", TestSupport.words(results));
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertOpensLine26(shadowOf(search).getNextStartedActivity());

        // Back on the search page its history lists the line and opens it again.
        main.pause().resume();
        TestSupport.waitFor(() -> history.getVisibility() == View.VISIBLE);
        ListView lines = (ListView) page.findViewById(R.id.lvHistory);
        TestSupport.idle(100);
        assertTrue(TestSupport.words(lines).startsWith("26\n"));
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        assertOpensLine26(shadowOf(main.get()).getNextStartedActivity());

        page.findViewById(R.id.btnClearHistory).performClick();
        TestSupport.waitFor(() -> history.getVisibility() == View.GONE);
        // Clearing empties the stored line names as well as hiding the panel.
        assertTrue(com.bradenex.xbus.manager.DatabaseManager.getInstance().getSearchHistoryLineNames().isEmpty());
    }
}
