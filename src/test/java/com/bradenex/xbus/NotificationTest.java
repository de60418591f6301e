/*
 * Robolectric tests of arrival reminders. They cover setting reminders from line detail screens,
 * counting and listing them on the main and reminder screens, posting a notification and dropping
 * the reminder when a bus gets close enough, and deleting reminders. Helpers read the stored
 * reminders and the posted tickers as sorted sets, so order never matters. After each test the
 * line detail screens are paused through LineDetailActivityTest, and the service's private timer
 * is cancelled by reflection, so no polling carries into the next test.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bradenex.xbus.bean.NotificationLine;
import com.bradenex.xbus.manager.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Context app;
    private ShadowNotificationManager notifications;
    /**
     * Kept so stopPolling can reach the timer of a service started through startService; null when
     * none was.
     */
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopPolling() throws Exception {
        // opened is static, so a new LineDetailActivityTest also pauses the screens opened by this
        // class's tests.
        new LineDetailActivityTest().pauseAll();
        if (service == null) return;
        Field timer = NotificationService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        ((Timer) timer.get(service)).cancel();
    }

    private void startService(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        service = Robolectric.buildService(NotificationService_.class, intent).create().startCommand(0, 1).get();
    }

    private static TreeSet<String> reminders() {
        TreeSet<String> lines = new TreeSet<String>();
        for (NotificationLine line : DatabaseManager.getInstance().getNotificationLines()) {
            lines.add(line.getLineName());
        }
        return lines;
    }

    private TreeSet<String> tickers() {
        TreeSet<String> tickers = new TreeSet<String>();
        for (Notification n : notifications.getAllNotifications()) {
            tickers.add(n.tickerText.toString());
        }
        return tickers;
    }

    private static void remindOn(LineDetailActivity_ d) throws Exception {
        d.findViewById(R.id.btnNotify).performClick();
        // Turning a reminder on shows one station ahead by default; waiting for it means later
        // clicks act on a reminder already in place.
        TestSupport.waitFor(() -> TestSupport.words(d.tvNotifyInfo).equals("提前1站\n"));
    }

    @Test
    public void remindersAreSetCountedListedPostedAndDeleted() throws Exception {
        // Line 26: the reminder at the middle station (世界之窗), one station ahead.
        LineDetailActivity_ d26 = LineDetailActivityTest.open("26");
        remindOn(d26);
        assertEquals("已开启到站提醒，长按站点可更改候车站", ShadowToast.getTextOfLatestToast());
        // Line 1: on, then a long press on 竹子林 and two stations ahead.
        LineDetailActivity_ d1 = LineDetailActivityTest.open("1");
        remindOn(d1);
        // The long press on row 16 makes 竹子林 the waiting station, as the listing below confirms.
        d1.lvLineDetail.getOnItemLongClickListener().onItemLongClick(d1.lvLineDetail, LineDetailActivityTest.row(d1, 16), 16, 16);
        d1.findViewById(R.id.llNotifyInfo).performClick();
        // Item 1 of the dialog is two stations ahead, as the text checked next shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("提前2站", d1.tvNotifyInfo.getText().toString());

        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        View badge = main.get().findViewById(R.id.btnNotifyNum);
        // The badge counts the two stored reminders.
        assertEquals("2\n", TestSupport.words(badge));
        badge.performClick();
        ActivityController<NotificationLineActivity_> list = Robolectric.buildActivity(NotificationLineActivity_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ListView rows = list.get().lvNotificationLine;
        TestSupport.waitFor(() -> rows.getCount() == 2);
        // Each row gives the line and its end stations, the waiting station, and the station the
        // chosen number of stops ahead of it.
        assertEquals("1 (罗湖火车站-世界之窗)\n候车站:竹子林，提前2站(会展中心)提醒\n26 (蛇口港-莲花北)\n候车站:世界之窗，提前1站(科技园)提醒\n",
                TestSupport.words(rows));

        // The bus of line 26 is one station from 世界之窗: notified, and the reminder dropped.
        Intent started = shadowOf(d1).getNextStartedService();
        assertEquals(NotificationService_.class.getName(), started.getComponent().getClassName());
        startService(started);
        TestSupport.waitFor(() -> notifications.size() == 1);
        assertEquals("[先行公交提醒你：26路:车粤B20001 已到达科技园]", tickers().toString());
        assertEquals("[1]", reminders().toString());

        // Resuming the list reloads it, and it now holds one reminder.
        list.pause().resume();
        TestSupport.waitFor(() -> rows.getCount() == 1);
        list.get().btnEditOrFinish.performClick();
        // In edit mode a row click selects the row, and delete removes it from both the list and
        // the database.
        rows.performItemClick(null, 0, 0);
        list.get().btnDelete.performClick();
        assertEquals(0, rows.getCount());
        assertEquals("[]", reminders().toString());
        main.pause().resume();
        // With no reminders left the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
    }

    private static void save(String lineName, String waitingStation, int preNotifyNum) {
        DatabaseManager.getInstance().addNotificationLine(new NotificationLine().setLineName(lineName)
                .setDirection(1).setWaitingStation(waitingStation).setPreNotifyNum(preNotifyNum));
    }

    @Test
    public void aReminderFiresOnlyWhenItsBusIsThatClose() throws Exception {
        save("1", "车公庙", 1);      // the nearest bus is two stations away
        save("M207", "景田", 2);     // two stations away, between 上梅林 and 莲花北
        save("26", "科技园", 1);     // the bus is at the station
        save("B698", "深圳大学", 5); // every bus has passed
        save("10", "华强北", 5);     // no real-time line
        // A service started directly checks all five saved reminders.
        startService(new Intent(app, NotificationService_.class));
        TestSupport.waitFor(() -> notifications.size() == 2);
        // Exactly two qualify. The idle gives any further notification time to appear, so the set
        // of two can be taken as final.
        TestSupport.idle(500);
        assertEquals(new TreeSet<String>(Arrays.asList("先行公交提醒你：26路:车粤B20001 已到达科技园",
                "先行公交提醒你：M207路:车粤B30001 已经过上梅林")), tickers());
        // Only the two notified reminders are removed. Those whose bus is too far, whose buses
        // have all passed, or whose line has no real-time data remain.
        assertEquals("[1, 10, B698]", reminders().toString());
    }

    @Test
    public void aDestroyedServiceNoLongerPolls() throws Exception {
        save("26", "科技园", 1);
        // The service is destroyed right after its first start command.
        Robolectric.buildService(NotificationService_.class).create().startCommand(0, 1).destroy();
        // Idling 2.5 s gives any leftover scheduled check a chance to run. None does, so nothing
        // is posted and the reminder stays.
        TestSupport.idle(2500);
        assertEquals(0, notifications.size());
        assertEquals("[26]", reminders().toString());
    }

    @Test
    public void aReminderWhoseStationLeftTheLineIsDropped() throws Exception {
        save("26", "旧站", 1);
        LineDetailActivity_ d = LineDetailActivityTest.open("26");
        TestSupport.idle(100);
        // Opening the line drops the reminder, shows the already_close_notify toast and hides the
        // notify info.
        assertEquals(d.getString(R.string.already_close_notify), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", reminders().toString());
        assertEquals(View.GONE, d.tvNotifyInfo.getVisibility());
        remindOn(d);
        assertEquals("[26]", reminders().toString());
    }
}
