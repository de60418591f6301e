// Stand-in for the Baidu map SDK's Geometry: keeps the points of a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    private GeoPoint[] points;

    public void setPolyLine(GeoPoint[] points) { this.points = points; }

    public GeoPoint[] getPoints() { return points; }
}
