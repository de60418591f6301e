// Stand-in for the Baidu map SDK's Graphic: a geometry with its symbol; the map draws nothing, so it keeps neither.
package com.baidu.mapapi.map;

public class Graphic {
    public Graphic(Geometry geometry, Symbol symbol) {}
}
