/*
 * Checks ParserUtil's texts: reach-time phrases built from a stop count and seconds, the arriving
 * sentence, error texts by status code and line, and distances.
 */
package com.bradenex.xbus.util;

import static org.junit.Assert.assertEquals;

import com.bradenex.xbus.TestSupport;
import com.bradenex.xbus.manager.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserUtilTest {

    @Test
    public void arrivalTextsRoundToHalfMinutes() {
        // One stop left: arriving below 105 s, a time from 105 s on.
        assertEquals("即将到达", ParserUtil.parseReachtimeInfo("1", "104"));
        // 105 s is 1.75 min, shown as 1分半. The others round to half minutes with quarters going
        // down: 45 s gives 半分 and 135 s gives 2分. 166 s, about 2.77 min, gives 3分, and 15 s leaves
        // nothing after the stop count.
        assertEquals("还有1站 约1分半", ParserUtil.parseReachtimeInfo("1", "105"));
        assertEquals("还有3站 ", ParserUtil.parseReachtimeInfo("3", "15"));
        assertEquals("还有2站 约半分", ParserUtil.parseReachtimeInfo("2", "45"));
        assertEquals("还有4站 约2分", ParserUtil.parseReachtimeInfo("4", "135"));
        assertEquals("还有5站 约3分", ParserUtil.parseReachtimeInfo("5", "166"));

        // For an arriving bus the phrase comes before the station; otherwise 离 and the station
        // come before the phrase.
        assertEquals("最近的车粤B1 即将到达  车公庙", ParserUtil.parseArrivingInfo(0, "粤B1", "即将到达", "车公庙"));
        assertEquals("最近的车粤B1离 车公庙 还有5站 约3分",
                ParserUtil.parseArrivingInfo(0, "粤B1", "还有5站 约3分", "车公庙"));
    }

    @Test
    public void errorTextsFollowStatusRealtimeAndServiceTime() throws Exception {
        TestSupport.setUp();
        String off = "现在是非营运时间！";
        // 26 is real-time in the bundled database; whether it runs now depends on the clock.
        boolean on = DatabaseManager.getInstance().isServicetime("26");
        // Status -1 is a network error whatever the line.
        assertEquals("网络错误，请检查网络", ParserUtil.parseReachTimeErrorInfo(-1, "26"));
        assertEquals(on ? "暂无活跃车辆" : off, ParserUtil.parseReachTimeErrorInfo(1, "26"));
        assertEquals(on ? "暂无数据" : off, ParserUtil.parseReachTimeErrorInfo(4, "26"));
        assertEquals("非实时线路", ParserUtil.parseReachTimeErrorInfo(4, "10"));
        assertEquals(on ? "暂无数据" : off, ParserUtil.parseReachTimeErrorInfo(5, "26"));
        assertEquals(on ? "车辆均已过站" : off, ParserUtil.parseReachTimeErrorInfo(3, "26"));
        // A line the database lacks is never in service.
        for (int status : new int[] {1, 5, 3}) {
            assertEquals(off, ParserUtil.parseReachTimeErrorInfo(status, "X9"));
        }
    }

    @Test
    public void distancesInMetresOrTruncatedKilometres() {
        // Unlike SearchManager.convertDistance, kilometres are cut rather than rounded, so 1999
        // gives 1.9.
        assertEquals("999米", ParserUtil.parseDistance(999));
        assertEquals("1.0公里", ParserUtil.parseDistance(1000));
        assertEquals("1.9公里", ParserUtil.parseDistance(1999));
    }
}
