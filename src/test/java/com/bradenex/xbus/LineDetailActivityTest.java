/*
 * Robolectric tests that drive the line detail screen through its list, map and buttons. They
 * check arrival tips, waiting-station changes, road-condition colours, the direction switch, the
 * frequent-line toggle and the map markers. open starts the screen the way line search does and
 * waits for the first arrival tip. Every controller it or a test creates goes into opened, so
 * pauseAll can stop the screens after each test. Rows are read by calling the adapter's getView
 * directly rather than through the ListView's children.
 */
package com.bradenex.xbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.Overlay;
import com.bradenex.xbus.bean.LineItemizedOverlay;
import com.bradenex.xbus.bean.LineOverlayItem;
import com.bradenex.xbus.manager.DatabaseManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineDetailActivityTest {

    /**
     * Static so that open, which NotificationTest also calls, can register its controllers here;
     * cleared after each test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Pausing stops the screens' 10 s polling, which would outlive the test. */
    @After
    public void pauseAll() {
        for (ActivityController<?> c : opened) c.pause();
        opened.clear();
    }

    /** Line detail opened as the line search opens it, once the first arrival times are shown. */
    static LineDetailActivity_ open(String lineName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity_.class)
                .putExtra("lineName", lineName).putExtra("direction", 1).putExtra("waitingStation", "");
        ActivityController<LineDetailActivity_> c = Robolectric.buildActivity(LineDetailActivity_.class, intent).setup();
        opened.add(c);
        LineDetailActivity_ a = c.get();
        // Waiting for a tip starting with 最近 keeps later assertions from racing the screen's
        // background load of arrival times.
        TestSupport.waitFor(() -> tip(a).startsWith("最近"));
        return a;
    }

    static String tip(LineDetailActivity_ a) {
        return a.tvTipBoard.getText().toString();
    }

    static View row(LineDetailActivity_ a, int position) {
        // Passing null as convertView asks for a new row instead of a recycled one, so positions
        // outside the visible part of the list can be inspected too.
        return a.lineDetailAdapter.getView(position, null, a.lvLineDetail);
    }

    private static int lineImage(LineDetailActivity_ a, int position) {
        // The Robolectric shadow gives the drawable resource the segment image was made from,
        // which tells which colour the segment is drawn in.
        return shadowOf(((ImageView) row(a, position).findViewById(R.id.ivLine)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lineDetailShowsBusesAndFollowsTheUser() throws Exception {
        LineDetailActivity_ a = open("1");
        String words = TestSupport.words(a.getWindow().getDecorView());
        assertTrue(words, words.contains("罗湖火车站\n→\n世界之窗\n票价：\n2元\n运营时间：\n06:30-23:00\n"));
        // No waiting station given: the middle station; the bus at 国贸 is the nearest one.
        assertEquals("最近的车粤B10001离 华强路口 还有3站 约7分半", tip(a));
        assertEquals(19, a.lineDetailAdapter.getCount());
        assertEquals("国贸\n还有3站 约7分半\n", TestSupport.words(row(a, 2)));
        assertEquals(View.VISIBLE, row(a, 8).findViewById(R.id.ivWaitingStation).getVisibility());

        // Tapping 车公庙 waits there: the bus between 岗厦 and 会展中心 is now the nearest.
        a.lvLineDetail.performItemClick(row(a, 14), 14, 14);
        // The new waiting station takes effect asynchronously, hence the wait for the tip to name
        // 車公庙 before the bus is checked.
        TestSupport.waitFor(() -> tip(a).contains("车公庙"));
        assertEquals("最近的车粤B10002离 车公庙 还有2站 约3分半", tip(a));
        assertEquals("还有2站 约3分半", ((TextView) row(a, 11).findViewById(R.id.tvReachTime)).getText());

        // Road conditions colour the segments (road.1.1 = 1,1,2,3,...).
        a.findViewById(R.id.btnRoadCondition).performClick();
        assertEquals("已开启实时路况", ShadowToast.getTextOfLatestToast());
        // The colours follow road.1.1 in the test data. Waiting on row 7 first makes sure the road
        // data has arrived before rows 5 and 1 are checked.
        TestSupport.waitFor(() -> lineImage(a, 7) == R.drawable.line_mid_red);
        assertEquals(R.drawable.line_mid_yellow, lineImage(a, 5));
        assertEquals(R.drawable.line_mid_green2, lineImage(a, 1));

        // The other direction keeps the waiting station; the only bus has passed it.
        a.findViewById(R.id.btnChangeDirection).performClick();
        // The switch is asynchronous, so the test waits for the exact tip that says every bus has
        // passed the station.
        TestSupport.waitFor(() -> tip(a).equals("车辆都已经过你的候车站"));
        // After the switch the start station is the former end station, 世界之窗.
        assertEquals("世界之窗", a.tvStartStation.getText().toString());
        assertEquals(View.VISIBLE, row(a, 4).findViewById(R.id.ivWaitingStation).getVisibility());

        a.findViewById(R.id.llAddOrCancelMostUse).performClick();
        assertEquals("已添加到常用线路", ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseManager.getInstance().isMostUseLine("1"));
        a.findViewById(R.id.llAddOrCancelMostUse).performClick();
        assertFalse(DatabaseManager.getInstance().isMostUseLine("1"));
    }

    @Test
    public void leavingBeforeTheStationsLoadAndComingBackPollsAgain() throws Exception {
        // Only lineName is passed here, unlike in open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity_.class).putExtra("lineName", "1");
        // Background work is held back and the screen is paused before it runs. The held work is
        // then released and the screen resumed, and the screen must still reach an arrival tip.
        TestSupport.holdBackground();
        ActivityController<LineDetailActivity_> c = Robolectric.buildActivity(LineDetailActivity_.class, intent).setup();
        opened.add(c);
        c.pause();
        TestSupport.runHeldNewestFirst();
        TestSupport.idle(100);
        c.resume();
        TestSupport.waitFor(() -> tip(c.get()).startsWith("最近"));
    }

    /** The marker of the station, or the bus, named; tapped when tap is set. */
    private static LineOverlayItem marker(LineItemizedOverlay m, String name, boolean tap) throws Exception {
        // Items of type 1 are matched by bus id and all others by snippet, so one name finds
        // either a bus or a station.
        for (int i = 0; i < m.size(); i++) {
            LineOverlayItem item = (LineOverlayItem) m.getItem(i);
            if (name.equals(item.getType() == 1 ? item.getBus().getBusId() : item.getSnippet())) {
                if (tap) {
                    // onTap is looked up by reflection and made accessible, so the overlay's own
                    // tap handling runs for that index.
                    Method onTap = LineItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
                    onTap.setAccessible(true);
                    onTap.invoke(m, i);
                }
                return item;
            }
        }
        // Returns null when no marker has the name.
        return null;
    }

    @Test
    public void mapModeDrawsTheLineAndItsMarkers() throws Exception {
        LineDetailActivity_ a = open("1");
        a.findViewById(R.id.btnMapOrList).performClick();
        assertEquals(View.VISIBLE, a.rlMap.getVisibility());
        LineItemizedOverlay m = null;
        // Each graphics overlay is waited on until it holds one graphic; the remaining overlay is
        // the one holding the markers.
        for (Overlay o : a.mapView.getOverlays()) {
            if (o instanceof GraphicsOverlay) {
                TestSupport.waitFor(() -> ((GraphicsOverlay) o).getAllGraphics().size() == 1);
            } else {
                m = (LineItemizedOverlay) o;
            }
        }
        // Ten stations and the two buses; the popup is on the bus nearest the waiting station.
        assertEquals(12, m.size());
        assertEquals("开往 世界之窗\n最近的车粤B10001离 华强路口 还有3站 约7分半\n", TestSupport.words(a.mapView));

        marker(m, "车公庙", true);
        assertEquals("车公庙\n设为候车站\n", TestSupport.words(a.stationPopView));
        a.stationPopView.findViewById(R.id.btnSetWaitingStation).performClick();
        TestSupport.waitFor(() -> tip(a).contains("车公庙"));
        assertEquals(View.GONE, a.stationPopView.getVisibility());
        assertEquals("最近的车粤B10002离 车公庙 还有2站 约3分半", a.tvBusPopReachTime.getText().toString());
        // stationRedMarker is a private field of LineDetailActivity. It is read by reflection to
        // check that the new waiting station's marker now uses it.
        Field red = LineDetailActivity.class.getDeclaredField("stationRedMarker");
        red.setAccessible(true);
        assertEquals(red.get(a), marker(m, "车公庙", false).getMarker());

        marker(m, "粤B10001", true);
        // Tapping a bus makes the popup report that bus, 粤B10001, against the current waiting
        // station, 車公庙.
        assertEquals("最近的车粤B10001离 车公庙 还有6站 约15分", a.tvBusPopReachTime.getText().toString());
    }
}
