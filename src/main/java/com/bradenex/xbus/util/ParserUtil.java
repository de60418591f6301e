/*
 * Turns raw arrival and distance values from the bus service into display strings.
 * parseReachtimeInfo rounds a seconds count to half minutes and prefixes the number of stops left;
 * parseArrivingInfo wraps that text with the vehicle code and station name.
 * parseReachTimeErrorInfo maps NetworkManager status codes to fixed messages, consulting
 * DatabaseManager for the line's service-time and real-time flags.
 */
package com.bradenex.xbus.util;

import com.bradenex.xbus.manager.DatabaseManager;
import com.bradenex.xbus.manager.NetworkManager;

public class ParserUtil {

    private static final String ALL_BUSES_PASSED = "车辆均已过站";
    private static final String NOT_REACHTIME_LINE = "非实时线路";
    private static final String TEMPORARILY_NO_ALIVE_BUS = "暂无活跃车辆";
    private static final String TEMPORARILY_NO_DATA = "暂无数据";
    private static final String NETWORK_ERROR_PLEASE_CHECK = "网络错误，请检查网络";
    private static final String NOW_IS_NOT_IN_SERVICE_TIME = "现在是非营运时间！";

    public static String parseReachtimeInfo(String stationNum, String reachTime) {
        String reachtimeInfo;
        String timeReach;
        // Both strings must be decimal integers, or parseInt throws NumberFormatException;
        // reachTime is split into minutes and leftover seconds.
        int numTime = Integer.parseInt(reachTime);
        int number = Integer.parseInt(stationNum);
        int minute = numTime / 60;
        int second = numTime % 60;
        // Rounds to the nearest half minute: 0 to 15 seconds rounds down, 16 to 45 gives a half,
        // 46 or more adds a minute. E.g. 150 gives 2 minutes 30 seconds, the half form; 170 gives
        // 2 minutes 50, shown as 3 minutes. Under 16 seconds total, the time text is empty.
        if (minute == 0 && (second <= 15)) {
            timeReach = "";
        } else if (minute == 0 && (second >= 16 && second <= 45)) {
            timeReach = "约半分";
        } else if (second <= 15) {
            timeReach = String.format("约%s分", minute);
        } else if (second >= 16 && second <= 45) {
            timeReach = String.format("约%s分半", minute);
        } else {
            timeReach = String.format("约%s分", (minute + 1));
        }
        // One stop away and under 105 seconds yields the fixed arriving text, which
        // parseArrivingInfo matches by equality.
        if (number == 1 && (numTime < 105)) {
            reachtimeInfo = "即将到达";
        } else if (number == 1 && (numTime >= 105)) {
            reachtimeInfo = String.format("还有1站 %s", timeReach);
        } else {
            reachtimeInfo = String.format("还有%s站 %s", stationNum, timeReach);
        }

        return reachtimeInfo;

    }

    /**
     * NETWORK_ERROR means a network error; STATUS_NO_ALIVE_BUS, STATUS_NOT_REACHTIME and NO_INFO
     * each combine with the line's service-time or real-time status from DatabaseManager; any other
     * code means all buses have passed, or out of service hours.
     */
    public static String parseReachTimeErrorInfo(int errorNo, String lineName) {
        if (errorNo == NetworkManager.NETWORK_ERROR) {
            return NETWORK_ERROR_PLEASE_CHECK;
        } else if (errorNo == NetworkManager.STATUS_NO_ALIVE_BUS) {
            if (DatabaseManager.getInstance().isServicetime(lineName)) {
                return TEMPORARILY_NO_ALIVE_BUS;
            } else {
                return NOW_IS_NOT_IN_SERVICE_TIME;
            }
        } else if (errorNo == NetworkManager.STATUS_NOT_REACHTIME) {
            // A line that is not real-time gives NOT_REACHTIME_LINE whatever the service time.
            if (DatabaseManager.getInstance().isRealtime(lineName)) {
                if (DatabaseManager.getInstance().isServicetime(lineName)) {
                    return TEMPORARILY_NO_DATA;
                } else {
                    return NOW_IS_NOT_IN_SERVICE_TIME;
                }
            } else {
                return NOT_REACHTIME_LINE;
            }
        } else if (errorNo == NetworkManager.NO_INFO) {
            if (!DatabaseManager.getInstance().isServicetime(lineName)) {
                return NOW_IS_NOT_IN_SERVICE_TIME;
            } else {
                return TEMPORARILY_NO_DATA;
            }
        } else {
            if (!DatabaseManager.getInstance().isServicetime(lineName)) {
                return NOW_IS_NOT_IN_SERVICE_TIME;
            } else {
                return ALL_BUSES_PASSED;
            }
        }
    }

    public static String parseArrivingInfo(int info, String ecode, String reachTime, String frname) {
        String arrivingInfo;
        // reachTime is expected to be parseReachtimeInfo's output; its arriving text picks the
        // shorter format.
        if ("即将到达".equals(reachTime)) {
            arrivingInfo = String.format("最近的车%s 即将到达  %s", ecode, frname);
        } else {
            arrivingInfo = String.format("最近的车%s离 %s %s", ecode, frname, reachTime);
        }
        return arrivingInfo;
    }

    public static String parseDistance(int distance) {
        String disStr;
        // Truncates to one decimal rather than rounding, e.g. 1999 gives km 1, kl 9, so 1.9; below
        // 1000 the metres are shown as they are.
        if (distance >= 1000) {
            int km = distance / 1000;
            int kl = distance % 1000 / 100;
            disStr = km + "." + kl + "公里";
        } else {
            String strDistance = String.valueOf(distance);
            disStr = distance + "米";
        }

        return disStr;
    }

}
