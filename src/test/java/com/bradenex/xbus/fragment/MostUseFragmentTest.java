/*
 * Tests the 常用 tab: adding lines through the add screen, reordering them by drag, selecting and
 * deleting in the edit screen, removing by fling, and the live arrivals a tapped line shows. The
 * fragment is read from MainActivity's private field by reflection. Started screens are built from
 * the intents Robolectric records. resumed pauses and resumes the main screen so that the list
 * reloads. The arrival texts depend on the location at 车公庙 that TestSupport.setUp sets and on the
 * bus server's answers.
 */
package com.bradenex.xbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenex.xbus.App;
import com.bradenex.xbus.MainActivity;
import com.bradenex.xbus.MainActivity_;
import com.bradenex.xbus.MostUseAddActivity_;
import com.bradenex.xbus.MostUseEditActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.TestSupport;
import com.bradenex.xbus.bean.MostUseItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.manager.DatabaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MostUseFragmentTest {

    private ActivityController<MainActivity_> main;
    /**
     * Read by start from MainActivity's field, which gives direct access to the fragment's list,
     * adapter and listeners.
     */
    private MostUseFragment most;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        // The field is declared on MainActivity, not on the generated subclass, so it is looked up
        // there and made accessible.
        Field field = MainActivity.class.getDeclaredField("mostUseFragment_");
        field.setAccessible(true);
        most = (MostUseFragment) field.get(main.get());
        // Idling lets the fragment load its stored lines before the first read.
        TestSupport.idle(200);
    }

    private Intent started() {
        // Each call consumes the intent it returns, so a second call returns the next started
        // activity or null.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Back on the main screen (it resumes): the words the list shows. */
    private String resumed() throws Exception {
        main.pause().resume();
        TestSupport.idle(300);
        return TestSupport.words(most.lvMostUse);
    }

    /**
     * Names are read in stored order, so order checks cover the database and not just the view.
     */
    private static List<String> stored() {
        List<String> names = new ArrayList<String>();
        for (MostUseLine line : DatabaseManager.getInstance().getMostUseLines()) {
            names.add(line.getLineName());
        }
        return names;
    }

    /** Taps button, types into the add screen it opens and taps the result at row. */
    private void add(View button, String typed, int results, int row) throws Exception {
        button.performClick();
        MostUseAddActivity_ add = Robolectric.buildActivity(MostUseAddActivity_.class, started()).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.lvSearchResult);
        // The add screen shows 5 rows before anything is typed; waiting for them keeps the next
        // wait from being satisfied by that first list.
        TestSupport.waitFor(() -> list.getCount() == 5);
        ((EditText) add.findViewById(R.id.edtInput)).setText(typed);
        // Both the count and the laid-out children are awaited, because the click needs the row
        // view at that index.
        TestSupport.waitFor(() -> list.getCount() == results && list.getChildCount() == results);
        list.performItemClick(list.getChildAt(row), row, row);
        // Picking a result must close the add screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void linesAreAddedReorderedEditedAndRemoved() throws Exception {
        start();
        // The text of the empty-list header is read from resources, so the check follows the
        // string resource.
        String empty = main.get().getString(R.string.add_for_most_use_line);
        assertTrue(TestSupport.words(most.lvMostUse).contains(empty));

        // 车公庙 lists lines 1, 26 (real-time first) and M207; the empty-list header opens the screen.
        add(most.flAdd, "车公庙", 3, 1);
        assertFalse(resumed().contains(empty));
        // The header's own add button opens the same screen, and the lower-case m207 still finds
        // M207.
        add(most.headerView.findViewById(R.id.btnAdd), "m207", 1, 0);
        // The line added last is shown first, so M207 comes before 26.
        assertTrue(resumed().endsWith("M207\n26\n实时公交\n"));

        // Dragging the second row to the top.
        most.dropListener.drop(1, 0);
        TestSupport.idle(100);
        assertTrue(TestSupport.words(most.lvMostUse).endsWith("26\n实时公交\nM207\n"));
        assertEquals(Arrays.asList("26", "M207"), stored());

        // The edit screen: select all, select none, then select M207 and delete it.
        most.headerView.findViewById(R.id.btnEdit).performClick();
        MostUseEditActivity_ edit = Robolectric.buildActivity(MostUseEditActivity_.class, started()).setup().get();
        ListView rows = (ListView) edit.findViewById(R.id.lvMostUse);
        TextView all = (TextView) edit.findViewById(R.id.btnSelectAll);
        View delete = edit.findViewById(R.id.btnDelete);
        // Delete is disabled while nothing is selected.
        assertFalse(delete.isEnabled());
        all.performClick();
        TestSupport.idle(100);
        // After select-all, row 1 is checked and delete is enabled.
        assertTrue(delete.isEnabled() && ((CheckBox) rows.getChildAt(1).findViewById(R.id.cbSelect)).isChecked());
        assertEquals("全不选", all.getText().toString());
        all.performClick();
        assertFalse(delete.isEnabled());
        // With nothing selected, this selects only row 1, which is M207.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        delete.performClick();
        assertEquals(Arrays.asList("26"), stored());
        // Deleting keeps the edit screen open.
        assertFalse(edit.isFinishing());
        assertFalse(resumed().contains("M207"));

        // Flinging the last line away brings the empty-list header back.
        most.removeListener.remove(0);
        assertTrue(stored().isEmpty());
        TestSupport.idle(100);
        assertTrue(TestSupport.words(most.lvMostUse).contains(empty));

        // Reloaded while still empty, the list keeps one empty-list header.
        App.getAppSharedPreferences().edit().putBoolean(MostUseFragment.IS_NEED_TO_REFRESH_MOST_USE_LINE, true).commit();
        assertTrue(resumed().contains(empty));
        // A count of 2 means the reload added no further header beside the two already there.
        assertEquals(2, most.lvMostUse.getHeaderViewsCount());
    }

    @Test
    public void theAddScreenListsTheLastTypedQuery() throws Exception {
        // The add screen is built without an intent; it needs no extras.
        MostUseAddActivity_ add = Robolectric.buildActivity(MostUseAddActivity_.class).setup().get();
        ListView list = (ListView) add.findViewById(R.id.lvSearchResult);
        // The unfiltered list of 5 rows must be in place before background tasks are held.
        TestSupport.waitFor(() -> list.getCount() == 5);
        // From here, each background search is pushed onto a stack instead of run.
        TestSupport.holdBackground();
        ((EditText) add.findViewById(R.id.edtInput)).setText("m207");
        ((EditText) add.findViewById(R.id.edtInput)).setText("");
        // Popping runs the empty query first and the m207 query last, so the list must keep the
        // answer to the last typed text (5 rows) rather than the one that finished last (1 row).
        TestSupport.runHeldNewestFirst();
        TestSupport.idle(100);
        assertEquals(5, list.getCount());
    }

    @Test
    public void tappingALineShowsTheNearestStationAndNextBusEachWay() throws Exception {
        // Both lines are stored before the screen starts; 26, added last, becomes adapter item 0
        // and list child 1, after the header.
        DatabaseManager.getInstance().addMostUseLine(new MostUseLine().setLineName("10"));
        DatabaseManager.getInstance().addMostUseLine(new MostUseLine().setLineName("26"));
        start();
        // A tap on the header beside its buttons toggles no row.
        most.lvMostUse.performItemClick(most.headerView, 0, 0);
        // Line 10 stops nowhere near 车公庙: both directions say so.
        View far = most.lvMostUse.getChildAt(2);
        most.lvMostUse.performItemClick(far, 2, 1);
        // Three pieces after the split means the phrase appears twice, once for each direction.
        TestSupport.waitFor(() -> TestSupport.words(far).split("此线路不经过你当前位置").length == 3);

        View row = most.lvMostUse.getChildAt(1);
        most.lvMostUse.performItemClick(row, 1, 0);
        // Recycled for line 10 before line 26's answers come, the row shows none of them.
        View body = ((ViewGroup) row).getChildAt(0);
        most.mostUseAdapter.getView(1, body, most.lvMostUse);
        MostUseItem line26 = most.mostUseAdapter.getItem(0);
        TestSupport.waitFor(() -> line26.getMinReachTimeUp().startsWith("最近的车")
                && line26.getMinReachTimeDown().startsWith("最近的车"));
        assertFalse(TestSupport.words(row).contains("最近的车"));
        most.mostUseAdapter.getView(0, body, most.lvMostUse);
        TestSupport.waitFor(() -> TestSupport.words(row).split("最近的车").length == 3);
        assertTrue(TestSupport.words(row).endsWith("竹子林\n → \n车公庙\n → \n香蜜湖\n最近的车粤B20001离 车公庙 还有3站 约7分半\n"
                + "下行：\n香蜜湖\n → \n车公庙\n → \n竹子林\n最近的车粤B20011离 车公庙 还有3站 约6分\n"));

        // The up half of the row opens the line's detail with direction 1 and the waiting station.
        row.findViewById(R.id.rlUp).performClick();
        Intent up = started();
        assertEquals("com.bradenex.xbus.LineDetailActivity_", up.getComponent().getClassName());
        assertEquals("26", up.getStringExtra("lineName"));
        assertEquals("车公庙", up.getStringExtra("waitingStation"));
        assertEquals(1, up.getIntExtra("direction", 0));
        row.findViewById(R.id.rlDown).performClick();
        // The down half uses direction 2.
        assertEquals(2, started().getIntExtra("direction", 0));
    }
}
