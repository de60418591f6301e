/*
 * Wraps the bus service's HTTP endpoints behind a lazily created singleton and turns each reply
 * into plain string maps for the caller. Each Ion-based method posts form fields plus the fixed
 * user value, runs the returned bytes through AESEncryption.decrypt2 with AES_KEY, parses the
 * "data" array of the JSON object and reports through a DataListener. Failures reach onFailure as
 * NETWORK_ERROR for transport errors, NO_INFO for unparsable or empty data, or a status code taken
 * from the reply. The two version checks compare against versions read from the app's
 * SharedPreferences, and updateDatabase swaps a downloaded system database file into place.
 */
package com.bradenex.xbus.manager;

import cn.telvalix.lxy.util.LogUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.bradenex.xbus.App;
import com.bradenex.xbus.util.AESEncryption;
import com.bradenex.xbus.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络访问
 */
public class NetworkManager {

    /**
     * 使用SharedPreferences时使用的key之一，表示线路版本
     */
    public static final String USER_REAL_LINE_VERSION = "userRealLineVersion";
    /**
     * 使用SharedPreferences时使用的key之一，表示客户端的数据库版本
     */
    public static final String USER_DATABASE_VERSION = "userDatabaseVersion";

    /**
     * 到站时间返回时的可能状态：STATUS_NORMAL表示一切正常
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 到站时间返回时的可能状态：STATUS_NO_ALIVE_BUS表示线路当前没有活动的公交车
     */
    public static final int STATUS_NO_ALIVE_BUS = 1;
    /**
     * 到站时间返回时的可能状态：STATUS_INPUT_STATION_ERROR = 2表示输入的站点有误
     */
    public static final int STATUS_INPUT_STATION_ERROR = 2;
    /**
     * 到站时间返回时的可能状态：STATUS_INFO_INCORRECT = 3表示信息错误
     */
    public static final int STATUS_INFO_INCORRECT = 3;
    /**
     * 到站时间返回时的可能状态：STATUS_NOT_REACHTIME = 4表示未到达目标站时间
     */
    public static final int STATUS_NOT_REACHTIME = 4;
    /**
     * 没有得到有效信息（JSON解析错误或数据为空）
     */
    public static final int NO_INFO = 5;

    /**
     * 网络连接错误时返回这个
     */
    public static final int NETWORK_ERROR = -1;

    /**
     * 线路更新
     */
    private final String UPDATE_REAL_LINE = "0";

    /**
     * 数据库更新
     */
    private final String UPDATE_DATABASE = "1";

    /**
     * 默认的线路版本
     */
    private final String DEFAULT_USER_REAL_LINE_VERSION = "alivelinesV1.3";

    /**
     * 默认的数据库版本
     */
    private final String DEFAULT_USER_DATABASE_VERSION = "xbusdbV1.91";

    /**
     * 基本的URL
     */
    private final String BASE_URL =
            "http://bus-service.example/busservice3.0/0/elebussta/";

    /**
     * 用于获得'站点A--本站--站点B'
     */
    private final String GET_ONE_NEARBYSTA = BASE_URL + "get_one_nearbysta";

    /**
     * 用于获得到达本站时间最少的那一辆
     */
    private final String GET_MIN_REACHTIME = BASE_URL + "get_min_reachtime";

    /**
     * 用于获得到达本站的所有时间
     */
    private final String GET_ALL_REACHTIME = BASE_URL + "get_all_reachtime";

    /**
     * 用于得到最新的数据
     */
    private final String GET_NEW_DATAVERSION =
            BASE_URL + "get_new_dataversion";

    /**
     * 由地理位置得到附近的站点，GPS圈
     */
    private final String GET_NEARBYSTA_BYLOCATION =
            BASE_URL + "get_nearbysta_bylocation";

    /**
     * 交通状态信息的URL
     */
    private final String GET_TRAFFIC_CONDITION =
            BASE_URL + "get_traffic_condition";

    /**
     * 使用AES加密算法时加密的密钥
     */
    private final String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * 使用AES加密时body中用户名参数的值
     */
    private final String AES_USER = "tbus";

    /**
     * 其唯一实例
     */
    private static NetworkManager networkManager;

    /**
     * 用于下载数据库文件
     */
    private final FinalHttp http;

    /**
     * 系统数据库文件的路径
     */
    private final String DATABASE_PATH = App.getInstance().getDatabasePath(DatabaseManager.DATABASE_SYSTEM).getPath();

    /**
     * 单例模式
     */
    private NetworkManager() {
        // The FinalHttp client serves only the file download in updateDatabase; every other
        // request goes through Ion.
        http = new FinalHttp();
    }

    /**
     * getInstance(获得其唯一实例)
     */
    public static NetworkManager getInstance() {
        // Lazy creation: the first call builds the instance, which also resolves DATABASE_PATH
        // through App.getInstance() at that moment, and later calls return the same object.
        if (networkManager == null) {
            networkManager = new NetworkManager();
        }
        return networkManager;
    }

    /**
     * 用户输入目的地A，自动匹配得到有可能的线路预选项：站点A--"本站"--站点B
     */
    public void getOneNearBySta(String currentLongitude, String currentLatitude, String lineName, int directionType, final DataListener<List<Map<String, String>>> dataListener) {
        // A null listener makes the method return without sending any request, because the result
        // would have nowhere to go.
        if (dataListener != null) {
            // The form body carries the position, line name and direction as text, plus AES_USER,
            // which every request in this class sends under "user".
            Ion.with(App.getInstance()).load(GET_ONE_NEARBYSTA)
                    .setBodyParameter("curlng", currentLongitude)
                    .setBodyParameter("curlat", currentLatitude)
                    .setBodyParameter("line_name", lineName)
                    .setBodyParameter("direction_type", Integer.toString(directionType))
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    // Ion reports a transport failure through e. The error is only logged, and the
                    // listener gets NETWORK_ERROR with a null throwable and a null message.
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        // The body must pass through decrypt2 with AES_KEY before it can be read
                        // as JSON. new String then decodes the bytes with the platform default
                        // charset.
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            // Each element of data yields one map with preStaName, staName and
                            // nextStaName. A missing key or a non-object element throws
                            // JSONException, and the whole reply becomes NO_INFO. An empty array
                            // still reaches onSuccess with an empty list.
                            JSONArray dataJsonArray = new JSONObject(resultStr).getJSONArray("data");
                            List<Map<String, String>> list
                                    = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < dataJsonArray.length(); ++i) {
                                JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                                String preStaName = jsonObject.getString("preStaName");
                                String nextStaName = jsonObject.getString("nextStaName");
                                String staName = jsonObject.getString("staName");
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("preStaName", preStaName);
                                map.put("nextStaName", nextStaName);
                                map.put("staName", staName);
                                list.add(map);
                            }
                            dataListener.onSuccess(list);
                        } catch (JSONException e2) {
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 指定某一条线路，得到用户正在等候的某一辆车
     *
     * @param dataListener DataListener<Map<String, String>>的键值对为
     *                     preStaName<String, String>
     *                     timeCost<String, String>
     *                     staNum<String, String>
     *                     curStaName<String, String>
     *                     endStaName<String, String>
     *                     busId<String, String>
     */
    public void getMinReachTime(String stationName, String lineName, int directionType, final DataListener<Map<String, String>> dataListener) {
        if (dataListener != null) {
            // Unlike getOneNearBySta, no coordinates are sent, so the stop is identified by its
            // name, line and direction alone.
            Ion.with(App.getInstance()).load(GET_MIN_REACHTIME)
                    .setBodyParameter("station_name", stationName)
                    .setBodyParameter("line_name", lineName)
                    .setBodyParameter("direction_type", Integer.toString(directionType))
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            JSONArray dataJsonArray = new JSONObject(resultStr).getJSONArray("data");
                            // Only the first element of data is used. If the array is empty,
                            // getJSONObject(0) throws JSONException, which ends in the NO_INFO
                            // branch.
                            JSONObject jsonObject = dataJsonArray.getJSONObject(0);
                            int statusNum = jsonObject.getInt("statusNum");
                            // statusNum decides the outcome. STATUS_NORMAL (0) yields the
                            // six-field map. Any other value, such as STATUS_NO_ALIVE_BUS (1), is
                            // passed to onFailure unchanged as the error code, so callers must
                            // handle server codes as well as NETWORK_ERROR and NO_INFO.
                            if (statusNum == STATUS_NORMAL) {
                                String preStaName = jsonObject.getString("preStaName");
                                String timeCost = jsonObject.getString("timeCost");
                                String staNum = jsonObject.getString("staNum");
                                String curStaName = jsonObject.getString("curStaName");
                                String endStaName = jsonObject.getString("endStaName");
                                String busId = jsonObject.getString("busId");
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("preStaName", preStaName);
                                map.put("timeCost", timeCost);
                                map.put("staNum", staNum);
                                map.put("curStaName", curStaName);
                                map.put("endStaName", endStaName);
                                map.put("busId", busId);
                                dataListener.onSuccess(map);
                            } else {
                                dataListener.onFailure(null, statusNum, null);
                            }
                        } catch (JSONException e2) {
                            // JSONException also covers a missing field inside an entry whose
                            // status is normal, so a partly filled reply fails as a whole rather
                            // than giving a map with gaps.
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 指定某一条线路，得到所有到用户站点的时间
     *
     * @param dataListener DataListener<List<Map<String, String>>>的键值对为
     *                     timeCost<String, String>
     *                     staNum<String, String>
     *                     curStaName<String, String>
     *                     busId<String, String>
     *                     busLat<String, String>
     *                     busLng<String, String>
     */
    public void getAllReachtime(String stationName, String lineName, int directionType, final DataListener<List<Map<String, String>>> dataListener) {
        if (dataListener != null) {
            // Sends the same fields as getMinReachTime, but the whole data array is read instead
            // of only its first element.
            Ion.with(App.getInstance()).load(GET_ALL_REACHTIME)
                    .setBodyParameter("station_name", stationName)
                    .setBodyParameter("line_name", lineName)
                    .setBodyParameter("direction_type", Integer.toString(directionType))
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            JSONObject resultJsonObject = new JSONObject(resultStr);
                            JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                            List<Map<String, String>> list =
                                    new ArrayList<Map<String, String>>();
                            // Entries are handled in order, and each normal one adds a six-field
                            // map. The list is delivered only after the whole array has been read.
                            for (int i = 0; i < dataJsonArray.length(); ++i) {
                                JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                                int statusNum = jsonObject.getInt("statusNum");
                                if (statusNum == STATUS_NORMAL) {
                                    String timeCost = jsonObject.getString("timeCost");
                                    String staNum = jsonObject.getString("staNum");
                                    String curStaName = jsonObject.getString("curStaName");
                                    String busId = jsonObject.getString("busId");
                                    String busLat = jsonObject.getString("busLat");
                                    String busLng = jsonObject.getString("busLng");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("timeCost", timeCost);
                                    map.put("staNum", staNum);
                                    map.put("curStaName", curStaName);
                                    map.put("busId", busId);
                                    map.put("busLat", busLat);
                                    map.put("busLng", busLng);
                                    list.add(map);
                                } else if (statusNum != STATUS_INFO_INCORRECT) {
                                    dataListener.onFailure(null, statusNum, null);
                                    return;
                                }
                            }
                            // Reached when every entry was normal or skipped. An empty array, or
                            // one holding only STATUS_INFO_INCORRECT entries, still succeeds with
                            // an empty list.
                            dataListener.onSuccess(list);
                        } catch (JSONException e2) {
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 查看用户客户端运行的是否为最新的线路
     */
    public void updateRealLine(final DataListener<Map<String, String>> dataListener) {
        // The stored line version is read before the request. It falls back to
        // DEFAULT_USER_REAL_LINE_VERSION when nothing was saved, and the reply is later compared
        // with this same value. Unlike checkDatabase, it is read even when dataListener is null.
        final String userRealLineVersion = App.getAppSharedPreferences().getString(USER_REAL_LINE_VERSION, DEFAULT_USER_REAL_LINE_VERSION);
        if (dataListener != null) {
            // check_num UPDATE_REAL_LINE ("0") selects the line-version check. checkDatabase posts
            // UPDATE_DATABASE ("1") to the same get_new_dataversion URL.
            Ion.with(App.getInstance()).load(GET_NEW_DATAVERSION)
                    .setBodyParameter("check_num", UPDATE_REAL_LINE)
                    .setBodyParameter("user_version", userRealLineVersion)
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            JSONArray dataJsonArray = new JSONObject(resultStr).getJSONArray("data");
                            // The code treats data[0] as the latest version and every later
                            // element as a line name.
                            String latelyVersion = dataJsonArray.getString(0);
                            // When the versions are equal, neither onSuccess nor onFailure is
                            // called, so an up-to-date client gets no callback at all. Any
                            // difference, in either direction, counts as an update, because the
                            // strings are compared only for equality.
                            if (!latelyVersion.equals(userRealLineVersion)) {
                                StringBuilder lineNamesBuilder = new StringBuilder();
                                for (int i = 1; i < dataJsonArray.length(); ++i) {
                                    String lineName = dataJsonArray.getString(i);
                                    // Each name is wrapped in single quotes, with any inner quote
                                    // doubled, and followed by a comma. For example, ["7", "A'B"]
                                    // builds '7','A''B', before the trailing comma is cut below.
                                    lineNamesBuilder.append(String.format("'%s',", lineName.replace("'", "''")));
                                }
                                String lineNames = lineNamesBuilder.toString();
                                // 去掉末尾多余的逗号
                                if (lineNames.length() > 0) {
                                    // If the reply holds no names after the version, lineNames
                                    // stays empty, this step is skipped, and the map carries an
                                    // empty string.
                                    lineNames = lineNames.substring(0, lineNames.length() - 1);
                                }
                                Map<String, String> map = new HashMap<String, String>();
                                // The new version goes under USER_REAL_LINE_VERSION, the same key
                                // the preference uses. Nothing here writes the preference, so
                                // saving it is left to the caller.
                                map.put(USER_REAL_LINE_VERSION, latelyVersion);
                                map.put("lineNames", lineNames);
                                dataListener.onSuccess(map);
                            }
                        } catch (JSONException e2) {
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 查看用户客户端运行的是否为最新的数据库
     *
     * @param dataListener DataListener<Map<String, String>>的键值对为
     *                     USER_DATABASE_VERSION<String, String>
     *                     downloadAddress<String, String>
     */
    public void checkDatabase(final DataListener<Map<String, String>> dataListener) {
        if (dataListener != null) {
            // Read only when a listener is present. DEFAULT_USER_DATABASE_VERSION is used until a
            // version has been saved under USER_DATABASE_VERSION.
            final String userDatabaseVersion = App.getAppSharedPreferences().getString(USER_DATABASE_VERSION, DEFAULT_USER_DATABASE_VERSION);
            Ion.with(App.getInstance()).load(GET_NEW_DATAVERSION)
                    .setBodyParameter("check_num", UPDATE_DATABASE)
                    .setBodyParameter("user_version", userDatabaseVersion)
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            JSONArray dataJsonArray = new JSONObject(resultStr).getJSONArray("data");
                            String latelyVersion = dataJsonArray.getString(0);
                            // Same rule as updateRealLine: a matching version gives no callback,
                            // and any other version string counts as newer.
                            if (!latelyVersion.equals(userDatabaseVersion)) {
                                // data[1] must be present whenever the version differs. If it is
                                // missing, getString throws and the reply is reported as NO_INFO,
                                // even though a new version was announced.
                                String downloadAddress = dataJsonArray.getString(1);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put(USER_DATABASE_VERSION, latelyVersion);
                                map.put("downloadAddress", downloadAddress);
                                dataListener.onSuccess(map);
                            }
                        } catch (JSONException e2) {
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新本地的数据库文件
     */
    public void updateDatabase(String downloadAddress, final DataListener<File> dataListener) {
        // Any leftover temp file from an earlier attempt is deleted first, so the download writes
        // to an empty target at DATABASE_PATH plus "temp", next to the live database.
        FileUtil.delete(new File(DATABASE_PATH + "temp"));
        // The download starts even when dataListener is null. The swap below still happens; only
        // the notifications are skipped.
        http.download(downloadAddress, DATABASE_PATH + "temp", false, new AjaxCallBack<File>() {

            @Override
            public void onSuccess(File result) {
                // The live file is replaced only after a successful download: the old database is
                // deleted and the temp file is renamed to its path. A failed download leaves the
                // current database untouched.
                FileUtil.delete(new File(DATABASE_PATH));
                FileUtil.renameTo(new File(DATABASE_PATH + "temp"), DATABASE_PATH);
                if (dataListener != null) {
                    dataListener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (dataListener != null) {
                    // Download errors are mapped to NETWORK_ERROR whatever errorNo FinalHttp
                    // reports, but the throwable and message are passed on, unlike the Ion
                    // methods, which pass null for both.
                    dataListener.onFailure(t, NETWORK_ERROR, strMsg);
                }
            }
        });
    }

    /**
     * 获得正在你周围一定范围内的站点
     *
     * @param dataListener 键值对是staId<String, String>
     *                     staLat<String, String>
     *                     staLng<String, String>
     *                     staName<String, String>
     */
    public void getNearbyStaByLocation(double curlng, double curlat, float radius, final DataListener<List<Map<String, String>>> dataListener) {
        // Coordinates and radius are sent as Java decimal text. For example, a radius of 500f
        // becomes "500.0" and a longitude of 120.5 becomes "120.5".
        if (dataListener != null) {
            Ion.with(App.getInstance()).load(GET_NEARBYSTA_BYLOCATION)
                    .setBodyParameter("curlng", Double.toString(curlng))
                    .setBodyParameter("curlat", Double.toString(curlat))
                    .setBodyParameter("radius", Float.toString(radius))
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        try {
                            JSONArray dataJsonArray = new JSONObject(resultStr).getJSONArray("data");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            // An empty data array counts as a failure with NO_INFO.
                            // getOneNearBySta and getAllReachtime instead deliver an empty list in
                            // that case.
                            if (dataJsonArray.length() > 0) {
                                for (int i = 0; i < dataJsonArray.length(); ++i) {
                                    JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                                    // All four values are kept as the strings getString returns,
                                    // so callers must parse staLat and staLng into numbers
                                    // themselves.
                                    String staId = jsonObject.getString("staId");
                                    String staLat = jsonObject.getString("staLat");
                                    String staLng = jsonObject.getString("staLng");
                                    String staName = jsonObject.getString("staName");
                                    Map<String, String> stationMap = new HashMap<String, String>();
                                    stationMap.put("staId", staId);
                                    stationMap.put("staLat", staLat);
                                    stationMap.put("staLng", staLng);
                                    stationMap.put("staName", staName);
                                    list.add(stationMap);
                                }
                                dataListener.onSuccess(list);
                            } else {
                                dataListener.onFailure(null, NO_INFO, null);
                            }
                        } catch (JSONException e2) {
                            LogUtil.e(e2.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获得交通状况
     *
     * @param dataListener 键值对是roadCondition<String, String>
     */
    public void getTrafficCondition(String lineName, int directionType, final DataListener<List<Map<String, String>>> dataListener) {
        if (dataListener != null) {
            // The line key joins the name, a literal "_0" and the direction. lineName "K1" with
            // directionType 1 gives "K1_01". Because the 0 is fixed text, a direction of 12 would
            // give "K1_012".
            final String line = String.format("%s_0%s", lineName, directionType);
            Ion.with(App.getInstance()).load(GET_TRAFFIC_CONDITION)
                    .setBodyParameter("line", line)
                    .setBodyParameter("user", AES_USER)
                    .asByteArray().setCallback(new FutureCallback<byte[]>() {
                @Override
                public void onCompleted(Exception e, byte[] result) {
                    if (e != null) {
                        LogUtil.e(e.getMessage());
                        dataListener.onFailure(null, NETWORK_ERROR, null);
                    } else {
                        result = AESEncryption.decrypt2(result, AES_KEY);
                        String resultStr = new String(result);
                        JSONObject resultJsonObject;
                        try {
                            resultJsonObject = new JSONObject(resultStr);
                            JSONArray dataJsonArray = resultJsonObject.getJSONArray("data");
                            // As in getNearbyStaByLocation, an empty array is a NO_INFO failure
                            // rather than an empty success.
                            if (dataJsonArray.length() != 0) {
                                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < dataJsonArray.length(); ++i) {
                                    JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                                    // Only roadCondition is taken from each element. Each list
                                    // entry is a single-key map, kept in the order of the data
                                    // array.
                                    String roadCondition = jsonObject.getString("roadCondition");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("roadCondition", roadCondition);
                                    list.add(map);
                                }
                                dataListener.onSuccess(list);
                            } else {
                                dataListener.onFailure(null, NO_INFO, null);
                            }
                        } catch (JSONException e1) {
                            LogUtil.e(e1.getMessage());
                            dataListener.onFailure(null, NO_INFO, null);
                        }
                    }
                }
            });
        }
    }
}
