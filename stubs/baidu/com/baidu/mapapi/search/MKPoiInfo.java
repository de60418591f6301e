// Stand-in for the Baidu map SDK's MKPoiInfo: ePoiType 0 a place, 1 a bus station, 2 a bus line.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
    public String name;
    public String address;
    public GeoPoint pt;
    public String uid;
    public int ePoiType;
}
