// Stand-in for the Baidu map SDK's MyLocationOverlay: keeps the user's position shown on the map.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
    private LocationData data;

    public MyLocationOverlay(MapView mapView) {}

    public void setData(LocationData data) { this.data = data; }

    public LocationData getMyLocation() { return data; }
}
