/*
 * Checks the DatabaseManager singleton against the database that TestSupport sets up before each
 * test. It covers the user's most-used lines and their drag reordering, the stations of a line in
 * riding order, and searches by line and by station name. It also covers the marking of real-time
 * lines from a server answer, the search histories and the address book. The two helpers reduce
 * results to plain name lists, so that whole orders can be compared at once.
 */
package com.bradenex.xbus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradenex.xbus.TestSupport;
import com.bradenex.xbus.bean.LineDetailItem;
import com.bradenex.xbus.bean.MostUseAddItem;
import com.bradenex.xbus.bean.MostUseLine;
import com.bradenex.xbus.bean.TransferSearchHistoryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Fetched after TestSupport.setUp, so each test works on the state that setUp prepares.
        db = DatabaseManager.getInstance();
    }

    private List<String> mostUseNames() {
        List<String> names = new ArrayList<String>();
        for (MostUseLine line : db.getMostUseLines()) {
            names.add(line.getLineName());
        }
        return names;
    }

    /**
     * Keeps only station entries and drops the spacer items that getStationsByLine puts between
     * stations.
     */
    private static List<String> stationNames(List<LineDetailItem> items) {
        List<String> names = new ArrayList<String>();
        for (LineDetailItem item : items) {
            if (item.isStation()) {
                names.add(item.getStationName());
            }
        }
        return names;
    }

    @Test
    public void mostUseLinesAreNewestFirstAndReorderByDrag() {
        for (String name : new String[] {"1", "26", "M207", "10"}) {
            db.addMostUseLine(new MostUseLine().setLineName(name));
        }
        // Adding 26 again neither duplicates nor moves it: the list stays four long with 26 in
        // third place, newest first otherwise.
        db.addMostUseLine(new MostUseLine().setLineName("26"));
        assertEquals(Arrays.asList("10", "M207", "26", "1"), mostUseNames());

        // Dragging the bottom row to the top, then the top row down two places.
        db.updatePosition("1", "10");
        assertEquals(Arrays.asList("1", "10", "M207", "26"), mostUseNames());
        // Moving 1 onto M207 then slides 10 and M207 up one place each: 10, M207, 1, 26.
        db.updatePosition("1", "M207");
        assertEquals(Arrays.asList("10", "M207", "1", "26"), mostUseNames());

        // Removal leaves the other lines in their order, and the bean needs only its line name for
        // this.
        db.removeMostUseLine(new MostUseLine().setLineName("M207"));
        assertEquals(Arrays.asList("10", "1", "26"), mostUseNames());
        assertTrue(db.isMostUseLine("1"));
        assertFalse(db.isMostUseLine("M207"));
    }

    @Test
    public void stationsOfBothDirectionsAndTheLoopLineInRidingOrder() {
        List<LineDetailItem> up = db.getStationsByLine("26", 1);
        List<LineDetailItem> down = db.getStationsByLine("26", 2);
        List<String> upNames = stationNames(up);
        assertEquals(Arrays.asList("蛇口港", "南山中心", "深圳大学", "科技园", "世界之窗", "竹子林",
                "车公庙", "香蜜湖", "景田", "莲花北"), upNames);
        List<String> reversed = new ArrayList<String>(stationNames(down));
        Collections.reverse(reversed);
        assertEquals(upNames, reversed);
        // Stations alternate with spacers; the first is the start and the last the end.
        assertEquals(2 * upNames.size() - 1, up.size());
        assertTrue(up.get(0).isStartStation());
        assertTrue(up.get(up.size() - 1).isEndStation());

        // Direction 2 of B698 is a loop, so 科技园 appears at both ends.
        assertEquals(Arrays.asList("科技园", "深圳大学", "南山中心", "海岸城", "后海", "科技园"),
                stationNames(db.getStationsByLine("B698", 2)));
        // The start of 26's direction 2 is 莲花北, the last station of direction 1.
        assertEquals("莲花北", db.getLine("26", 2).getStartStation());
    }

    @Test
    public void searchesByLineAndByChineseStationName() {
        // The lowercase query m2 must still find M207 first.
        assertEquals("M207", db.getLineItems("m2").get(0).getLineName());

        // One item comes back per line through the station, each naming that station.
        List<MostUseAddItem> items = db.getMostUseAddItems("车公庙");
        List<String> lines = new ArrayList<String>();
        for (MostUseAddItem item : items) {
            assertEquals("车公庙", item.getStationName());
            lines.add(item.getLineName());
        }
        assertEquals(3, lines.size());
        assertTrue(lines.containsAll(Arrays.asList("1", "26", "M207")));
        // Real-time lines come first.
        assertTrue(items.get(0).isAlive());
        // A partial name matches the stations containing it, in this order.
        assertEquals(Arrays.asList("华强路口", "华强北"), db.getStations("华强"));
        assertEquals(3, db.getLinesByStation("莲花北").size());
    }

    @Test
    public void realLinesFromTheServerAreMarked() {
        // The line is added before the update so the test can show that the update also marks the
        // stored most-used row as alive.
        db.addMostUseLine(new MostUseLine().setLineName("M207"));
        assertFalse(db.isRealtime("M207"));
        Map<String, String> map = new HashMap<String, String>();
        // lineNames is a list of quoted names joined by commas, the same shape as the server
        // answer checked in NetworkManagerTest.
        map.put("lineNames", "'M207','B698'");
        map.put("userRealLineVersion", "v2");
        db.updateRealLine(map);
        assertTrue(db.isRealtime("M207"));
        assertFalse(db.isRealtime("1"));
        assertTrue(db.getMostUseLines().get(0).isAlive());
    }

    @Test
    public void historiesAndTheAddressBook() {
        db.addLineSearchRecord("26");
        db.addLineSearchRecord("1");
        db.addStationSearchRecord("岗厦");
        // Line history is newest first.
        assertEquals(Arrays.asList("1", "26"), db.getSearchHistoryLineNames());
        assertTrue(db.isStationSearchRecordExist("岗厦"));
        // Clearing line history leaves station history alone.
        db.clearLineSearchRecords();
        assertTrue(db.getSearchHistoryLineNames().isEmpty());
        assertEquals(1, db.getSearchHistoryStationNames().size());

        TransferSearchHistoryItem park = new TransferSearchHistoryItem().setName("欢乐谷").setAddress("南山区");
        // A transfer search history entry on its own does not count toward the address book.
        db.addTransferSearchHistoryItem(park);
        assertEquals(0, db.getAddressCount());
        db.addAddressRecord(new TransferSearchHistoryItem().setName("欢乐谷").setAddress("南山区"));
        db.addAddressRecord(new TransferSearchHistoryItem().setName("华侨城").setAddress("南山区").setInAddressBook(true));
        assertEquals(2, db.getAddressCount());
        assertEquals(2, db.getTransferSearchHistoryItems().size());
        // park is a different object from the one added, so removal matches by content rather than
        // identity, leaving 华侨城 alone in the book.
        db.removeAddressRecord(park);
        assertEquals("华侨城", db.getAddressItems().get(0).getName());
        assertEquals(1, db.getAddressCount());
    }
}
