// Stand-in for the Baidu map SDK's MKRoute: a bus route (points, steps) or a walk (distance, index).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
    final ArrayList<ArrayList<GeoPoint>> arrayPoints = new ArrayList<ArrayList<GeoPoint>>();
    final ArrayList<MKStep> steps = new ArrayList<MKStep>();
    int distance;
    int index;

    public ArrayList<ArrayList<GeoPoint>> getArrayPoints() { return arrayPoints; }

    public int getNumSteps() { return steps.size(); }

    public MKStep getStep(int i) { return steps.get(i); }

    /** Metres. */
    public int getDistance() { return distance; }

    /** For a walk in a transit plan: -1 before the first ride, k after ride k. */
    public int getIndex() { return index; }
}
