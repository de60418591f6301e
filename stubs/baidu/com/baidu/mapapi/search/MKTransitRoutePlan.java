// Stand-in for the Baidu map SDK's MKTransitRoutePlan: walks and rides from start to end.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
    final ArrayList<MKLine> lines = new ArrayList<MKLine>();
    final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
    String content;
    int distance;

    public int getNumLines() { return lines.size(); }

    public MKLine getLine(int i) { return lines.get(i); }

    public int getNumRoute() { return routes.size(); }

    public MKRoute getRoute(int i) { return routes.get(i); }

    /** The line titles joined by '_'. */
    public String getContent() { return content; }

    /** Metres in all, walks included. */
    public int getDistance() { return distance; }
}
