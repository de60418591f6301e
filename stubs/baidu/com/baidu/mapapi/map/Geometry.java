// Stand-in for the Baidu map SDK's Geometry: the map draws nothing, so a polyline keeps nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    public void setPolyLine(GeoPoint[] points) {}
}
