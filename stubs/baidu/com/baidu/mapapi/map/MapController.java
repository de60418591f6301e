// Stand-in for the Baidu map SDK's MapController: keeps the centre and the zoom level (3 to 19).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
    private GeoPoint center;
    private float zoom = 12;

    public void setCenter(GeoPoint point) { center = point; }

    public void animateTo(GeoPoint point) {
        if (point != null) center = point;
    }

    public void setZoom(float level) { zoom = Math.max(3, Math.min(19, level)); }

    public void zoomIn() { setZoom(zoom + 1); }

    public void zoomOut() { setZoom(zoom - 1); }

    public GeoPoint getCenter() { return center; }

    public float getZoomLevel() { return zoom; }
}
