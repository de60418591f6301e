/*
 * Tests the transfer page of the search tab. It covers setting and clearing home and company,
 * searching for plans, swapping or changing the ends of a search, and managing the address book.
 * Each test opens the main screen on the search tab and then drives the screens that it starts.
 * Robolectric only records those screens, so start builds each one from its recorded intent, and
 * pick finishes a screen started for a result and hands the result back by hand. The expected
 * names, coordinates and plan figures come from the bus server and from the location that
 * TestSupport.setUp fixes before every test.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradenex.xbus.bean.TransferSearchHistoryItem;
import com.bradenex.xbus.fragment.TransferFragment;
import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 搜索 → 换乘: home and company, transit plans, the address book. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Set by openTransferPage and kept so that a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // Each test starts with fresh singletons, the bundled database and the 车公庙 location.
        TestSupport.setUp();
    }

    private void openTransferPage() throws Exception {
        // The search tab is clicked, then the looper idles for 300 ms so the tab's fragments exist
        // before their views are looked up.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
        main.findViewById(R.id.rbSearch).performClick();
        TestSupport.idle(300);
    }

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The target class is checked first, so a wrong screen fails here instead of later on a
        // missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the list's first row to start with the name; types the text first, if any. */
    private static View row(Activity activity, int listId, String typed, String name) throws Exception {
        // The adapter may be attached only after setup, so it is awaited before it is read.
        ListView list = activity.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        if (typed != null) {
            ((EditText) activity.findViewById(R.id.edtInput)).setText(typed);
        }
        // Each check builds a new row view from the adapter instead of reading a laid-out child,
        // so it works even when the list has not been laid out.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0
                && TestSupport.words(list.getAdapter().getView(0, null, list)).startsWith(name));
        // The returned view is another new one; clicking it fires only listeners set on the row
        // itself, not the list's item click listener.
        return list.getAdapter().getView(0, null, list);
    }

    /** Picks a place on the screen the activity started for a result, and returns it there. */
    private static void pick(Activity from, Class<? extends Activity> cls, String title, String typed, String name)
            throws Exception {
        // getNextStartedActivityForResult consumes the record, which holds the intent and request
        // code needed to return the result.
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        Activity screen = start(cls, forResult.intent);
        // A null title skips the check for screens that show no such title.
        if (title != null) {
            assertEquals(title, text(screen, R.id.tvTitle));
        }
        row(screen, R.id.lvInfo, typed, name).performClick();
        // Tapping a row must finish the screen; Robolectric does not deliver the result, so
        // receiveResult passes it back by hand.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(forResult.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    @Test
    public void homeAndCompanyAreSetShownStoredEditedAndCleared() throws Exception {
        openTransferPage();
        main.findViewById(R.id.btn_home).performClick();
        // 欢乐谷 is typed and its first match is picked as home; the page then shows the name with
        // its address.
        pick(main, SetAddressActivity_.class, "设置家庭地址", "欢乐谷", "欢乐谷");
        assertEquals("欢乐谷(南山区侨城西街)", text(main, R.id.tvHome));
        SharedPreferences preferences = App.getAppSharedPreferences();
        // The name is kept in the app's shared preferences, so it outlasts the page.
        assertEquals("欢乐谷", preferences.getString(TransferFragment.HOME_NAME, null));

        // The company comes from the history of picked places.
        main.findViewById(R.id.btn_company).performClick();
        pick(main, SetAddressActivity_.class, "设置公司地址", null, "欢乐谷");
        assertEquals("欢乐谷(南山区侨城西街)", text(main, R.id.tvCompany));
        // The longitude is stored as an int; getInt would throw if it had been written as another
        // type.
        assertEquals(113988000, preferences.getInt(TransferFragment.COMPANY_LONGITUDE, 0));

        // The edit checkbox opens the company popup that holds the clear button.
        main.findViewById(R.id.cbEditCompany).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llPopViewCompany).getVisibility());
        main.findViewById(R.id.btn_clear_coompany).performClick();
        assertEquals("", text(main, R.id.tvCompany));
        assertEquals("公司地址已清除", ShadowToast.getTextOfLatestToast());
        // Clearing removes the stored address, so the default null is read back.
        assertEquals(null, preferences.getString(TransferFragment.COMPANY_ADDRESS, null));
        assertEquals(View.GONE, main.findViewById(R.id.llPopViewCompany).getVisibility());

        // Editing home reuses the same pick screen as setting it, and the new pick replaces the
        // old home.
        main.findViewById(R.id.cbEditHome).performClick();
        main.findViewById(R.id.btn_edit_home).performClick();
        // 图书馆 is typed and the first match is 深圳图书馆, so the search matches part of a name.
        pick(main, SetAddressActivity_.class, "设置家庭地址", "图书馆", "深圳图书馆");
        assertEquals("深圳图书馆(福田区福中一路2001号)", text(main, R.id.tvHome));

        // Tapping home lists plans from here to there.
        main.findViewById(R.id.btn_home).performClick();
        // With a home set, the home button starts the plan list instead of the pick screen, and
        // passes the end point as extras.
        Intent plans = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferListActivity_.class.getName(), plans.getComponent().getClassName());
        assertEquals("深圳图书馆", plans.getStringExtra("endName"));
        assertEquals(22548000, plans.getIntExtra("endLatitude", 0));
        assertEquals(114064000, plans.getIntExtra("endLongitude", 0));
    }

    @Test
    public void plansToAStarredPlaceSwappedChangedAndDetailed() throws Exception {
        // Tapped before the first fix: the fix, when it comes, is announced once and kept.
        System.clearProperty("xbus.location");
        openTransferPage();
        main.findViewById(R.id.btn_start_transfer_search).performClick();
        System.setProperty("xbus.location", TestSupport.LOCATION);
        // requestLocation reads the restored property; the fix arrives on the main looper during
        // the idle.
        LocationManager.getInstance().requestLocation();
        TestSupport.idle(300);
        // shownToastCount counts every toast shown in this test, so a second toast from either the
        // tap or the fix fails here.
        assertEquals(1, ShadowToast.shownToastCount());
        // The second tap comes after the fix and opens the search screen.
        main.findViewById(R.id.btn_start_transfer_search).performClick();
        Activity search = start(TransferSearchActivity_.class, shadowOf(main).getNextStartedActivity());
        View place = row(search, R.id.lvInfo, "欢乐谷", "欢乐谷");
        // The star sits inside the row, so it adds the place to the address book without choosing
        // it as the destination.
        place.findViewById(R.id.btnFavorite).performClick();
        assertEquals("已添加到地址簿", ShadowToast.getTextOfLatestToast());
        // The database was fresh, so the count is exactly the one place just starred.
        assertEquals(1, DatabaseManager.getInstance().getAddressCount());
        // Tapping the row chooses the place, which stores it in the history and starts the plan
        // list.
        place.performClick();

        // Item 0 is the place just chosen, and it carries the address-book flag that the star set.
        TransferSearchHistoryItem history = DatabaseManager.getInstance().getTransferSearchHistoryItems().get(0);
        assertEquals("欢乐谷", history.getName());
        assertTrue(history.isInAddressBook());

        TransferListActivity_ list = start(TransferListActivity_.class, shadowOf(search).getNextStartedActivity());
        // The start is the user's own location, shown as 当前位置.
        assertEquals("当前位置", text(list, R.id.tvStart));
        assertEquals("欢乐谷", text(list, R.id.tvEnd));
        // Two plans tie: each is tagged least walk and least transfers.
        View plan = row(list, R.id.lvTransferList, null, "1路");
        // The figures are the plan's walking distance and whole-trip distance in km, as the
        // server's plan gives them.
        assertEquals("1路\n步行\n1.0\n公里\n全程\n6.4\n公里\n", TestSupport.words(plan));
        assertEquals(2, list.lvTransferList.getAdapter().getCount());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.ivLessWalk).getVisibility());
        assertEquals(View.VISIBLE, plan.findViewById(R.id.ivLessTransfer).getVisibility());

        // Swapping exchanges the two ends and fetches plans again, so the next row call waits for
        // those plans.
        list.btnChange.performClick();
        assertEquals("欢乐谷", text(list, R.id.tvStart));
        assertEquals("当前位置", text(list, R.id.tvEnd));
        row(list, R.id.lvTransferList, null, "1路");
        // Tapping the end starts the search screen for a result, which pick completes.
        list.tvEnd.performClick();
        pick(list, TransferSearchActivity_.class, null, "莲花山", "莲花山公园");
        assertEquals("莲花山公园", text(list, R.id.tvEnd));
        plan = row(list, R.id.lvTransferList, null, "26路");
        // Unlike the earlier search, which returned two plans, this one returns a single plan.
        assertEquals(1, list.lvTransferList.getAdapter().getCount());

        // performItemClick goes through the list's item listener, unlike the row clicks made in
        // pick.
        list.lvTransferList.performItemClick(plan, 0, 0);
        TransferDetailActivity_ detail = start(TransferDetailActivity_.class, shadowOf(list).getNextStartedActivity());
        // The detail window's words run from the header and summary through each step: start,
        // walk, ride with its boarding and alighting stops, walk, end.
        assertEquals("返回\n方案详情\n26路\n步行\n1.4\n公里\n全程\n11.1\n公里\n起点\n欢乐谷\n步行1049米\n"
                + "乘坐26路，经过5站\n上车站：\n世界之窗\n下车站：\n莲花北\n步行380米\n终点\n莲花山公园\n",
                TestSupport.words(detail.getWindow().getDecorView()));
        // Step 2 is the ride on 26路, and its title opens that line's detail.
        detail.lvPlan.getAdapter().getView(2, null, detail.lvPlan).findViewById(R.id.tvTitle).performClick();
        Intent line = shadowOf(detail).getNextStartedActivity();
        assertEquals(LineDetailActivity_.class.getName(), line.getComponent().getClassName());
        // The line name is passed without 路.
        assertEquals("26", line.getStringExtra("lineName"));
    }

    @Test
    public void addressBookEditsSelectsAndDeletesAndTheCountFollows() throws Exception {
        // The three places are stored before the page opens, so the count reads them when the page
        // starts.
        for (String name : new String[] {"欢乐谷", "华侨城", "深圳湾公园"}) {
            DatabaseManager.getInstance().addAddressRecord(
                    new TransferSearchHistoryItem().setName(name).setAddress("南山区").setInAddressBook(true));
        }
        openTransferPage();
        assertEquals("3", text(main, R.id.tvCount));
        main.findViewById(R.id.btn_favorite).performClick();
        FavoriteAddressActivity_ book = start(FavoriteAddressActivity_.class, shadowOf(main).getNextStartedActivity());
        // 深圳湾公园 was added last but comes first, so the book lists entries in reverse order of
        // adding.
        row(book, R.id.lvAddress, null, "深圳湾公园");
        ListView list = book.lvAddress;

        // Edit mode changes the title and shows the bottom bar with select-all and delete.
        book.btnEditOrFinish.performClick();
        assertEquals("请选择要删除的地址", text(book, R.id.tvTitle));
        assertEquals(View.VISIBLE, book.llBottom.getVisibility());
        // Delete stays disabled until at least one row is selected.
        assertFalse(book.btnDelete.isEnabled());
        book.btnSelectAll.performClick();
        assertEquals("全不选", book.btnSelectAll.getText().toString());
        assertTrue(book.btnDelete.isEnabled());
        // A second tap on select-all selects none, which disables delete again.
        book.btnSelectAll.performClick();
        assertFalse(book.btnDelete.isEnabled());
        // The item listener gets a null view, so it must work from the position alone; row 1 is
        // 华侨城.
        list.performItemClick(null, 1, 1);
        // A new row view is built from adapter data, so the checkbox reflects the selection stored
        // there.
        assertTrue(((android.widget.CheckBox) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.cbSelect)).isChecked());
        // Deleting removes 华侨城 from both the list and the database and leaves the other two in
        // their order.
        book.btnDelete.performClick();
        assertEquals("深圳湾公园\n南山区\n欢乐谷\n南山区\n", TestSupport.words(list.getAdapter().getView(0, null, list))
                + TestSupport.words(list.getAdapter().getView(1, null, list)));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, DatabaseManager.getInstance().getAddressCount());

        // Tapping the same button again leaves edit mode.
        book.btnEditOrFinish.performClick();
        assertEquals("地址簿", text(book, R.id.tvTitle));
        assertEquals(View.GONE, book.llBottom.getVisibility());
        // The count on the transfer page refreshes on resume, which pausing and resuming triggers.
        controller.pause().resume();
        assertEquals("2", text(main, R.id.tvCount));
    }
}
