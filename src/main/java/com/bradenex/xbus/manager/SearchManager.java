/*
 * Runs Baidu map searches for the city in CITY_SHENZHEN through one shared MKSearch: transit route
 * plans, a line's uid found by a POI search on its name, and a line's path and station points from
 * a bus-line search. Each search method re-initialises that MKSearch with its own listener before
 * starting, then hands results back through a listener the caller supplies. For transit results
 * the expected order is transitSearch, then calculateWalkDistance once per plan, then
 * calculateLessInfo. These calls share the per-plan distance and line-count lists and their
 * minimums, which transitSearch resets. convertDistance and buildLine turn metres and point lists
 * into display values and a map polyline.
 */
package com.bradenex.xbus.manager;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.bean.Distance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchManager {

    public static final int SEARCH_SUCCEED = 0;
    /**
     * Passed as errorNo to DataListener.onFailure whenever a line search yields nothing usable.
     */
    public static final int SEARCH_FAILED = -1;
    private final String CITY_SHENZHEN = "深圳";

    private static SearchManager searchManager;

    private final String MILE = "米";
    private final String KILOMETER = "公里";

    private final BMapManager bMapManager;
    private final MKSearch mkSearch;

    /**
     * Latest transit result, stored by the search callback; null until the first transit search
     * answers.
     */
    private MKTransitRouteResult result;

    /**
     * 符合空间最近条件的方案集合
     */
    private final List<Integer> minWalkDistancePositions;

    /**
     * 符合换乘最少条件的方案集合
     */
    private final List<Integer> minTransferNumPositions;

    /**
     * Parallel lists: index i holds the summed distance and getNumLines of the i-th plan passed to
     * calculateWalkDistance since the last transitSearch.
     */
    private final List<Integer> walkDistances;
    private final List<Integer> transferNums;

    /**
     * Both start at Integer.MAX_VALUE so the first plan measured always becomes the minimum.
     */
    private int minWalkDistance;
    private int minTransferNum;

    private SearchManager() {
        // map manager
        this.bMapManager = MapManager.getInstance().getBMapManager();

        this.mkSearch = new MKSearch();

        this.minWalkDistancePositions = new ArrayList<Integer>();
        this.minTransferNumPositions = new ArrayList<Integer>();
        this.walkDistances = new ArrayList<Integer>();
        this.transferNums = new ArrayList<Integer>();

        this.minWalkDistance = Integer.MAX_VALUE;
        this.minTransferNum = Integer.MAX_VALUE;
    }

    public MKTransitRouteResult getResult() {
        return result;
    }


    public List<Integer> getMinWalkDistancePositions() {
        return minWalkDistancePositions;
    }

    public List<Integer> getMinTransferNumPositions() {
        return minTransferNumPositions;
    }

    /**
     * Lazily created on first call; later calls return the same instance and its shared search
     * state.
     */
    public static SearchManager getInstance() {
        if (searchManager == null) {
            searchManager = new SearchManager();
        }
        return searchManager;
    }

    /**
     * State is cleared before the search starts, so plans from an earlier search cannot mix with
     * this one's positions; a null listener still runs the search and stores the result.
     */
    public void transitSearch(MKPlanNode startNode, MKPlanNode endNode, final MKSearchListener mkSearchListener) {

        // 清空上次花费最小的
        this.walkDistances.clear();
        this.transferNums.clear();
        this.minWalkDistancePositions.clear();
        this.minTransferNumPositions.clear();
        this.minWalkDistance = Integer.MAX_VALUE;
        this.minTransferNum = Integer.MAX_VALUE;

        mkSearch.init(bMapManager, new SimpleMKSearchListener() {
            @Override
            public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
                // Stored before forwarding, so the caller's listener can already read it through
                // getResult.
                SearchManager.this.result = result;
                if (mkSearchListener != null) {
                    mkSearchListener.onGetTransitRouteResult(result, iError);
                }
            }
        });
        mkSearch.transitSearch(CITY_SHENZHEN, startNode, endNode);
    }

    /**
     * Under 1000 the value stays in metres; otherwise it is shown in kilometres with one decimal,
     * e.g. 1234 gives 1.234, round(12.34) = 12, so 1.2.
     */
    public Distance convertDistance(int distance) {
        Distance ret = new Distance();
        if (distance < 1000) {
            ret.setValue(Integer.toString(distance))
                    .setUnit(MILE);
        } else {
            float kms = (float) distance * 1f / 1000;
            // 保留一位小数点
            ret.setValue(Float.toString(Math.round(kms * 10) * 1f / 10))
                    .setUnit(KILOMETER);
        }
        return ret;
    }

    /**
     * 计算走路总距离
     */
    public Distance calculateWalkDistance(MKTransitRoutePlan plan) {
        int walkDistance = 0;
        // Sums getDistance over every route of the plan, e.g. routes of 200 and 350 give 550.
        for (int j = 0; j < plan.getNumRoute(); j++) {
            MKRoute route = plan.getRoute(j);
            walkDistance += route.getDistance();
        }
        // Both lists grow together, one entry per call, keeping their indexes aligned with the
        // order plans were passed in.
        walkDistances.add(walkDistance);
        transferNums.add(plan.getNumLines());

        // 计算最短距离
        if (walkDistance < minWalkDistance) {
            minWalkDistance = walkDistance;
        }

        // 计算需要最少的换乘
        if (plan.getNumLines() < minTransferNum) {
            minTransferNum = plan.getNumLines();
        }

        return convertDistance(walkDistance);
    }

    /**
     * 计算较佳的出行方式
     */
    public void calculateLessInfo() {
        // Must run after every plan has gone through calculateWalkDistance, since it compares
        // against the final minimums; ties add every matching index, e.g. distances 500, 300, 300
        // give positions 1 and 2.
        for (int i = 0; i < walkDistances.size(); i++) {
            Integer walkDistance = walkDistances.get(i);
            Integer transferNum = transferNums.get(i);
            // The Integer is unboxed against the int field, so this compares values, not
            // references.
            if (walkDistance == minWalkDistance) {
                minWalkDistancePositions.add(i);
            }
            if (transferNum == minTransferNum) {
                minTransferNumPositions.add(i);
            }
        }

    }

    /**
     * Copies the points into an array for the polyline and draws it with a fixed RGBA colour and a
     * line width of 5.
     */
    public Graphic buildLine(List<GeoPoint> points) {
        Geometry lineGeometry = new Geometry();
        // 设置坐标
        GeoPoint[] linePoints = new GeoPoint[points.size()];
        linePoints = points.toArray(linePoints);
        lineGeometry.setPolyLine(linePoints);

        // 设置样式
        Symbol lineSymbol = new Symbol();
        Symbol.Color lineColor = lineSymbol.new Color();
        lineColor.red = 0;
        lineColor.green = 195;
        lineColor.blue = 165;
        lineColor.alpha = 200;
        lineSymbol.setLineSymbol(lineColor, 5);

        // 生成Graphic对象
        return new Graphic(lineGeometry, lineSymbol);
    }

    /**
     * 线路名搜索线路Uid
     */
    public void searchLineUid(String lineName, final DataListener<String> dataListener) {
        // With a null listener no search is started at all.
        if (dataListener != null) {
            mkSearch.init(bMapManager, new SimpleMKSearchListener() {
                @Override
                public void onGetPoiResult(MKPoiResult res, int type, int error) {
                    if (error != 0 || res == null) {
                        dataListener.onFailure(null, SEARCH_FAILED, null);
                    } else {
                        List<MKPoiInfo> mkPoiInfos = res.getAllPoi();
                        MKPoiInfo linePoiInfo = null;
                        // Takes the first POI whose ePoiType equals 2; if none matches, the
                        // failure callback runs.
                        for (int i = 0; i < mkPoiInfos.size(); i++) {
                            if (mkPoiInfos.get(i).ePoiType == 2) {
                                linePoiInfo = mkPoiInfos.get(i);
                                break;
                            }
                        }
                        if (linePoiInfo != null) {
                            dataListener.onSuccess(linePoiInfo.uid);
                        } else {
                            dataListener.onFailure(null, SEARCH_FAILED, null);
                        }
                    }
                }
            });
            mkSearch.poiSearchInCity(CITY_SHENZHEN, lineName);
        }
    }

    /**
     * 线路Uid搜索线路信息
     *
     * @param lineUid
     * @param dataListener {@code data}为两个键值对，key分别为linePoints(类型为ArrayList<GeoPoint>)，
     *                     stationPointMap(类型为Map<String, GeoPoint>，String是站点的名字)
     */
    public void searchLineInfo(String lineUid, final DataListener<Map<String, Object>> dataListener) {
        // With a null listener no search is started.
        if (dataListener != null) {
            mkSearch.init(bMapManager, new SimpleMKSearchListener() {
                @Override
                public void onGetBusDetailResult(MKBusLineResult result, int iError) {
                    if (iError == 0 && result != null) {
                        MKRoute route = result.getBusRoute();
                        // An empty point list counts as failure; otherwise only the first entry of
                        // getArrayPoints is stored as linePoints.
                        if (route.getArrayPoints().size() != 0) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("linePoints", route.getArrayPoints().get(0));

                            Map<String, GeoPoint> stationPointMap = new HashMap<String, GeoPoint>();
                            int stepsNum = route.getNumSteps();
                            for (int i = 0; i < stepsNum; i++) {
                                MKStep step = route.getStep(i);
                                String stationName = step.getContent();
                                GeoPoint point = step.getPoint();
                                // Keyed by step content, so two steps with the same name keep only
                                // the later point.
                                stationPointMap.put(stationName, point);
                            }
                            data.put("stationPointMap", stationPointMap);
                            dataListener.onSuccess(data);
                        } else {
                            dataListener.onFailure(null, SEARCH_FAILED, null);
                        }
                    } else {
                        dataListener.onFailure(null, SEARCH_FAILED, null);
                    }
                }
            });
            mkSearch.busLineSearch(CITY_SHENZHEN, lineUid);
        }
    }

}
