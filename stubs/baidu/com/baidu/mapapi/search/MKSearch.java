// Stand-in for the Baidu map SDK's MKSearch (a map server): answers on the main looper from the installed bus database and /shenzhen.properties.
package com.baidu.mapapi.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MKSearch {
    private static final int NOT_FOUND = 100;
    /** The longest walk to or from a station, in metres. */
    private static final double NEAR = 1500;
    private static final String STOPS = "select s.name from line_station ls join station s on s.station_id = ls.station_id"
            + " where ls.line_id = ? order by ls.rowid";
    private static Map<String, String> data;

    private BMapManager manager;
    private MKSearchListener listener;

    /** The listener set last gets every answer, as the SDK does. */
    public void init(BMapManager manager, MKSearchListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    /** Places and stations whose names contain the key, and the line whose name is the key. */
    public void poiSearchInCity(String city, String key) {
        // City is ignored here: the search runs over the one installed bus database and the data
        // file, where the SDK sends the query to its server and scopes it to that city.
        MKPoiResult result = null;
        try (SQLiteDatabase db = open()) {
            ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
            for (Map.Entry<String, String> e : data().entrySet()) {
                if (e.getKey().startsWith("place.") && e.getKey().substring(6).contains(key)) {
                    String name = e.getKey().substring(6);
                    String[] v = e.getValue().split(",", 3);
                    pois.add(poi(name, v.length > 2 ? v[2] : "", point(e.getValue()), "place:" + name, 0));
                }
            }
            for (String name : strings(db, "select name from station order by station_id")) {
                if (name.contains(key)) {
                    List<String> lines = strings(db, "select l.name || '路' from line l join line_station ls on ls.line_id = l.line_id"
                            + " join station s on s.station_id = ls.station_id where s.name = ? group by l.name order by min(l.line_id)", name);
                    pois.add(poi(name, TextUtils.join(";", lines), pointOf(name), "station:" + name, 1));
                }
            }
            for (String ends : strings(db, "select start_station || '-' || end_station from line where name = ? order by direction limit 1", key)) {
                pois.add(poi(key + "路", ends, null, "line:" + key, 2));
            }
            if (!pois.isEmpty()) result = new MKPoiResult(pois);
        } catch (Exception e) {
            Log.w("MKSearch", "poi search failed", e);
        }
        final MKPoiResult r = result;
        post(() -> listener.onGetPoiResult(r, 0, r == null ? NOT_FOUND : 0));
    }

    /** uid "line:NAME": the stations of the line's direction 1 in riding order. */
    public void busLineSearch(String city, String uid) {
        // City is ignored here as well, and only a uid of the form "line:NAME" can find a line;
        // any other uid yields a null result with NOT_FOUND.
        MKBusLineResult result = null;
        try (SQLiteDatabase db = open()) {
            List<String> ids = strings(db, "select line_id from line where name = ? order by direction limit 1",
                    uid.startsWith("line:") ? uid.substring(5) : "");
            if (!ids.isEmpty()) {
                MKRoute route = new MKRoute();
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                for (String name : strings(db, STOPS, ids.get(0))) {
                    GeoPoint p = pointOf(name);
                    if (p != null) {
                        points.add(p);
                        route.steps.add(new MKStep(name, p));
                    }
                }
                route.arrayPoints.add(points);
                if (!points.isEmpty()) result = new MKBusLineResult(route);
            }
        } catch (Exception e) {
            Log.w("MKSearch", "bus line search failed", e);
        }
        final MKBusLineResult r = result;
        post(() -> listener.onGetBusDetailResult(r, r == null ? NOT_FOUND : 0));
    }

    /** One plan per line that serves both ends: walk, ride one line, walk; shortest first. */
    public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        // Only plans that ride a single line are built here, with no transfers, and city is
        // ignored; the SDK's transit search can also return plans that change between lines.
        MKTransitRouteResult result = null;
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("select line_id, name from line order by line_id", null)) {
            Map<String, MKTransitRoutePlan> best = new LinkedHashMap<String, MKTransitRoutePlan>();
            while (c.moveToNext()) {
                MKTransitRoutePlan plan = plan(strings(db, STOPS, c.getString(0)), c.getString(1), start.pt, end.pt);
                MKTransitRoutePlan old = best.get(c.getString(1));
                if (plan != null && (old == null || walk(plan) < walk(old))) best.put(c.getString(1), plan);
            }
            List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>(best.values());
            Collections.sort(plans, new Comparator<MKTransitRoutePlan>() {
                @Override
                public int compare(MKTransitRoutePlan a, MKTransitRoutePlan b) {
                    return a.distance - b.distance;
                }
            });
            if (!plans.isEmpty()) result = new MKTransitRouteResult(plans);
        } catch (Exception e) {
            Log.w("MKSearch", "transit search failed", e);
        }
        final MKTransitRouteResult r = result;
        post(() -> listener.onGetTransitRouteResult(r, r == null ? NOT_FOUND : 0));
    }

    /** The ride on these stops (riding order) with the least walking, or null. */
    private static MKTransitRoutePlan plan(List<String> stops, String lineName, GeoPoint from, GeoPoint to) {
        List<String> names = new ArrayList<String>();
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (String name : stops) {
            GeoPoint p = pointOf(name);
            if (p != null) {
                names.add(name);
                points.add(p);
            }
        }
        int on = -1, off = -1;
        double walkTo = 0, walkFrom = 0, ride = 0;
        for (int i = 0; i < points.size(); i++) {
            double a = DistanceUtil.getDistance(from, points.get(i));
            if (a > NEAR) continue;
            double rode = 0;
            for (int j = i + 1; j < points.size(); j++) {
                rode += DistanceUtil.getDistance(points.get(j - 1), points.get(j));
                double b = DistanceUtil.getDistance(points.get(j), to);
                if (b <= NEAR && (on < 0 || a + b < walkTo + walkFrom)) {
                    on = i;
                    off = j;
                    walkTo = a;
                    walkFrom = b;
                    ride = rode;
                }
            }
        }
        if (on < 0) return null;
        MKLine line = new MKLine();
        line.title = lineName + "路";
        line.getOnStop = poi(names.get(on), null, points.get(on), "station:" + names.get(on), 1);
        line.getOffStop = poi(names.get(off), null, points.get(off), "station:" + names.get(off), 1);
        line.numViaStops = off - on;
        MKTransitRoutePlan plan = new MKTransitRoutePlan();
        plan.lines.add(line);
        plan.routes.add(walk(-1, walkTo));
        plan.routes.add(walk(0, walkFrom));
        plan.content = line.title;
        plan.distance = walk(plan) + (int) Math.round(ride);
        return plan;
    }

    private static MKRoute walk(int index, double metres) {
        MKRoute route = new MKRoute();
        route.index = index;
        route.distance = (int) Math.round(metres);
        return route;
    }

    private static int walk(MKTransitRoutePlan plan) {
        return plan.routes.get(0).distance + plan.routes.get(1).distance;
    }

    private static MKPoiInfo poi(String name, String address, GeoPoint pt, String uid, int type) {
        MKPoiInfo poi = new MKPoiInfo();
        poi.name = name;
        poi.address = address;
        poi.pt = pt;
        poi.uid = uid;
        poi.ePoiType = type;
        return poi;
    }

    private static GeoPoint pointOf(String station) {
        return point(data().get("station." + station));
    }

    /** "lat,lng[,...]" in degrees. */
    private static GeoPoint point(String value) {
        if (value == null) return null;
        String[] v = value.split(",");
        return new GeoPoint((int) Math.round(Double.parseDouble(v[0].trim()) * 1e6), (int) Math.round(Double.parseDouble(v[1].trim()) * 1e6));
    }

    private static List<String> strings(SQLiteDatabase db, String sql, String... args) {
        List<String> out = new ArrayList<String>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(manager.getContext().getDatabasePath("xbusdb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** The data file's entries in file order. */
    private static synchronized Map<String, String> data() {
        if (data == null) {
            final Map<String, String> entries = new LinkedHashMap<String, String>();
            Properties properties = new Properties() {
                @Override
                public synchronized Object put(Object key, Object value) {
                    entries.put((String) key, (String) value);
                    return super.put(key, value);
                }
            };
            try (InputStream in = MKSearch.class.getResourceAsStream("/shenzhen.properties")) {
                if (in == null) throw new IllegalStateException("shenzhen.properties is not on the classpath");
                properties.load(new InputStreamReader(in, "UTF-8"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            data = entries;
        }
        return data;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) answer.run();
        });
    }
}
