// Stand-in for the Baidu map SDK's GraphicsOverlay: keeps the graphics (route lines) set on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
    private final List<Graphic> graphics = new ArrayList<Graphic>();

    public GraphicsOverlay(MapView mapView) {}

    public long setData(Graphic graphic) {
        graphics.add(graphic);
        return graphics.size();
    }

    public void removeAll() { graphics.clear(); }

    public List<Graphic> getAllGraphics() { return graphics; }
}
