// Stand-in for the Baidu map SDK's GraphicsOverlay: keeps the graphics (route lines) set on it.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
    private final List<Graphic> graphics = new ArrayList<Graphic>();

    public GraphicsOverlay(MapView mapView) {}

    public void setData(Graphic graphic) { graphics.add(graphic); }

    public void removeAll() { graphics.clear(); }

    public List<Graphic> getAllGraphics() { return graphics; }
}
