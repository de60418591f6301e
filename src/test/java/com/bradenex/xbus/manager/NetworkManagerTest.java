/*
 * Exercises NetworkManager's callback requests: bus reach times, checks of the real-time line and
 * database versions, traffic, and nearby stations. Each request gets an Answer, which counts and
 * stores the onSuccess or onFailure call. Its await polls until a call arrives, so every result is
 * read only after the asynchronous reply. Two tests send Ion's default instance through a proxy,
 * one at a closed port and one at a local HTTP server, and call TestSupport.setUp in finally to
 * restore the setup for later tests.
 */
package com.bradenex.xbus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradenex.xbus.App;
import com.bradenex.xbus.TestSupport;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private Application app;
    private NetworkManager net;

    /** Records the answer of one request. */
    static class Answer<T> implements DataListener<T> {
        T data;
        /**
         * Integer rather than int, so it stays null until a failure arrives; tests cast it back to
         * int to compare with the status constants.
         */
        Integer error;
        /**
         * Counts both kinds of callback, so a test can check that no further call came.
         */
        int calls;

        public void onSuccess(T d) {
            data = d;
            calls++;
        }

        public void onFailure(Throwable e, int errorNo, String strMsg) {
            error = errorNo;
            calls++;
        }

        /**
         * Waits on calls rather than on data, so a failure also ends the wait; it returns itself
         * so the result can be read in one expression.
         */
        Answer<T> await() throws Exception {
            TestSupport.waitFor(() -> calls > 0);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        net = NetworkManager.getInstance();
    }

    /**
     * Asks for the nearest bus to the station on the given line and direction and blocks until the
     * answer arrives.
     */
    private Answer<Map<String, String>> min(String station, String line, int direction) throws Exception {
        Answer<Map<String, String>> a = new Answer<Map<String, String>>();
        net.getMinReachTime(station, line, direction, a);
        return a.await();
    }

    @Test
    public void minReachTimeGivesTheNextBusOrTheServerStatus() throws Exception {
        // 26 towards 蛇口港 has buses at 莲花北>景田 and at 竹子林; the nearer one is one stop away.
        Map<String, String> bus = min("世界之窗", "26", 2).data;
        assertEquals("粤B20012", bus.get("busId"));
        assertEquals("1", bus.get("staNum"));
        assertEquals("150", bus.get("timeCost"));
        assertEquals("竹子林", bus.get("curStaName"));
        assertEquals("竹子林", bus.get("preStaName"));
        assertEquals("蛇口港", bus.get("endStaName"));

        // Each of these cases fails with its own status code instead of returning data.
        assertEquals(NetworkManager.STATUS_NO_ALIVE_BUS, (int) min("后海", "B698", 2).error);
        assertEquals(NetworkManager.STATUS_INPUT_STATION_ERROR, (int) min("东门", "26", 1).error);
        // Line 1's only bus towards 罗湖火车站 has passed its first station.
        assertEquals(NetworkManager.STATUS_INFO_INCORRECT, (int) min("世界之窗", "1", 2).error);
        assertEquals(NetworkManager.STATUS_NOT_REACHTIME, (int) min("东门", "10", 1).error);
    }

    @Test
    public void allReachTimesIncludePassedBusesOrFail() throws Exception {
        Answer<List<Map<String, String>>> all = new Answer<List<Map<String, String>>>();
        // Unlike min, this returns every bus, passed ones too: the second bus, 粤B20012, has a stop
        // count of -2 and still carries its position.
        net.getAllReachtime("香蜜湖", "26", 2, all);
        List<Map<String, String>> buses = all.await().data;
        assertEquals(2, buses.size());
        assertEquals("2", buses.get(0).get("staNum"));
        assertEquals("莲花北>景田", buses.get(0).get("curStaName"));
        assertEquals("-2", buses.get(1).get("staNum"));
        assertEquals("粤B20012", buses.get(1).get("busId"));
        assertTrue(Double.parseDouble(buses.get(1).get("busLat")) > 22);

        all = new Answer<List<Map<String, String>>>();
        net.getAllReachtime("东门", "10", 1, all);
        assertEquals(NetworkManager.STATUS_NOT_REACHTIME, (int) all.await().error);
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Binding port 0 picks a free port, and closing it leaves a port that refuses connections,
        // so every request through the proxy fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Ion.getDefault(app).configure().proxy("127.0.0.1", closed.getLocalPort());
        try {
            assertEquals(NetworkManager.NETWORK_ERROR, (int) min("世界之窗", "26", 2).error);
        } finally {
            TestSupport.setUp();
        }
    }

    @Test
    public void anAnswerWithAnEmptyDataArrayIsNoInfo() throws Exception {
        // A server whose every reply holds no data (unencrypted, which the app reads as it came).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body has a data key holding an empty array, which must map to NO_INFO rather
            // than to success.
            byte[] body = "{\"data\":[]}".getBytes("UTF-8");
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Pointing Ion's proxy at this server sends every request to it.
        Ion.getDefault(app).configure().proxy("127.0.0.1", server.getAddress().getPort());
        try {
            assertEquals(NetworkManager.NO_INFO, (int) min("世界之窗", "26", 2).error);
        } finally {
            server.stop(0);
            TestSupport.setUp();
        }
    }

    @Test
    public void versionChecksCallBackOnlyWhenTheServerHasANewerOne() throws Exception {
        Answer<Map<String, String>> lines = new Answer<Map<String, String>>();
        // With no versions stored, the server's versions count as newer, so both checks answer
        // with data.
        net.updateRealLine(lines);
        assertEquals("alivelinesV1.4", lines.await().data.get(NetworkManager.USER_REAL_LINE_VERSION));
        assertEquals("'1','26','M207','B698'", lines.data.get("lineNames"));
        Answer<Map<String, String>> db = new Answer<Map<String, String>>();
        net.checkDatabase(db);
        assertEquals("xbusdbV1.92", db.await().data.get(NetworkManager.USER_DATABASE_VERSION));
        assertTrue(db.data.get("downloadAddress").endsWith("/xbusdb.db"));

        // Storing the same versions the server reports makes them current; commit writes them
        // before the second round of checks.
        App.getAppSharedPreferences().edit().putString(NetworkManager.USER_REAL_LINE_VERSION, "alivelinesV1.4")
                .putString(NetworkManager.USER_DATABASE_VERSION, "xbusdbV1.92").commit();
        net.updateRealLine(lines);
        net.checkDatabase(db);
        // No callback is expected here, so the test cannot await; it idles 1500 ms and then checks
        // that each reused Answer still has only its first call.
        TestSupport.idle(1500);
        assertEquals(1, lines.calls);
        assertEquals(1, db.calls);
    }

    @Test
    public void trafficAndNearbyStationsWithoutDataAreNoInfo() throws Exception {
        Answer<List<Map<String, String>>> road = new Answer<List<Map<String, String>>>();
        net.getTrafficCondition("26", 1, road);
        // There are nine entries for 26 direction 1, one fewer than its ten stations, and entry 1
        // has roadCondition 2.
        assertEquals(9, road.await().data.size());
        assertEquals("2", road.data.get(1).get("roadCondition"));
        road = new Answer<List<Map<String, String>>>();
        net.getTrafficCondition("10", 1, road);
        assertEquals(NetworkManager.NO_INFO, (int) road.await().error);

        Answer<List<Map<String, String>>> near = new Answer<List<Map<String, String>>>();
        net.getNearbyStaByLocation(0, 0, 0.75f, near);
        assertEquals(NetworkManager.NO_INFO, (int) near.await().error);
    }
}
