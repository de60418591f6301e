// Stand-in for the Baidu map SDK's MyLocationOverlay: the map draws nothing, so the user's position is not kept.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
    public MyLocationOverlay(MapView mapView) {}

    public void setData(LocationData data) {}
}
