/*
 * Tests SearchManager's distance formatting, its tally of walking distance and transfers across
 * transit plans, and its line search. plan builds a transit plan from a line count and the walking
 * distance of each route, so calculateWalkDistance can be fed fixed numbers. calculateLessInfo
 * then picks the positions with the least walk and with the fewest lines. A real transitSearch
 * between two points shows that a new search clears these tallies.
 */
package com.bradenex.xbus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.TestSupport;
import com.bradenex.xbus.bean.Distance;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    private static String text(Distance distance) {
        return distance.getValue() + distance.getUnit();
    }

    /**
     * An anonymous MKTransitRoutePlan with only the line count, route count and route distances
     * overridden.
     */
    private static MKTransitRoutePlan plan(final int lines, final int... walks) {
        return new MKTransitRoutePlan() {
            @Override
            public int getNumLines() {
                return lines;
            }

            @Override
            public int getNumRoute() {
                return walks.length;
            }

            @Override
            public MKRoute getRoute(final int i) {
                return new MKRoute() {
                    @Override
                    public int getDistance() {
                        return walks[i];
                    }
                };
            }
        };
    }

    private static MKPlanNode node(int latitude, int longitude) {
        MKPlanNode node = new MKPlanNode();
        node.pt = new GeoPoint(latitude, longitude);
        return node;
    }

    @Test
    public void distancesInMetresOrKilometresAndTheLeastWalkAndTransferPlans() throws Exception {
        TestSupport.setUp();
        SearchManager manager = SearchManager.getInstance();
        // Below 1000 the value stays in metres; from 1000 on it is kilometres to one decimal,
        // rounded half up, so 1249 gives 1.2, 1250 gives 1.3 and 12960 gives 13.0.
        assertEquals("0米", text(manager.convertDistance(0)));
        assertEquals("999米", text(manager.convertDistance(999)));
        assertEquals("1.0公里", text(manager.convertDistance(1000)));
        assertEquals("1.2公里", text(manager.convertDistance(1249)));
        assertEquals("1.3公里", text(manager.convertDistance(1250)));
        assertEquals("13.0公里", text(manager.convertDistance(12960)));

        // Walks add up per plan; ties share the tag.
        assertEquals("500米", text(manager.calculateWalkDistance(plan(2, 300, 200))));
        assertEquals("800米", text(manager.calculateWalkDistance(plan(1, 700, 100))));
        assertEquals("500米", text(manager.calculateWalkDistance(plan(3, 250, 0, 250))));
        assertEquals("1.2公里", text(manager.calculateWalkDistance(plan(1, 1200))));
        manager.calculateLessInfo();
        assertEquals(Arrays.asList(0, 2), manager.getMinWalkDistancePositions());
        assertEquals(Arrays.asList(1, 3), manager.getMinTransferNumPositions());

        // A new search starts the totals over.
        manager.transitSearch(node(22540600, 114031500), node(22546000, 113988000), null);
        TestSupport.waitFor(() -> manager.getResult() != null);
        assertEquals(2, manager.getResult().getNumPlan());
        assertTrue(manager.getMinWalkDistancePositions().isEmpty());
        // Only plan 1 is tallied, yet it is reported as position 0, because positions count
        // tallied plans in call order rather than plan numbers.
        manager.calculateWalkDistance(manager.getResult().getPlan(1));
        manager.calculateLessInfo();
        assertEquals(Arrays.asList(0), manager.getMinWalkDistancePositions());
        assertEquals(Arrays.asList(0), manager.getMinTransferNumPositions());

        // A line search that finds places but no bus line fails.
        NetworkManagerTest.Answer<String> line = new NetworkManagerTest.Answer<String>();
        // Reuses NetworkManagerTest's Answer to wait for the failure callback.
        manager.searchLineUid("车公庙", line);
        assertEquals(SearchManager.SEARCH_FAILED, (int) line.await().error);
    }
}
