// Stand-in for the Baidu map SDK's MKLine: one ride of a transit plan.
package com.baidu.mapapi.search;

public class MKLine {
    String title;
    MKPoiInfo getOnStop;
    MKPoiInfo getOffStop;
    int numViaStops;

    /** "NAME路". */
    public String getTitle() { return title; }

    public MKPoiInfo getGetOnStop() { return getOnStop; }

    public MKPoiInfo getGetOffStop() { return getOffStop; }

    /** 0: a bus. */
    public int getType() { return 0; }

    public int getNumViaStops() { return numViaStops; }
}
