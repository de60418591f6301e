// Stand-in for the Baidu location SDK's BDLocation: a fix in degrees, GCJ-02 (the project converts it to Baidu coordinates), and its type, coded as in the SDK.
package com.baidu.location;

public class BDLocation {
    /** Fixes: by GPS, from the cache, by network. */
    public static final int TypeGpsLocation = 61, TypeCacheLocation = 65, TypeNetWorkLocation = 161;
    /** A failed fix: no usable scan (no network or permission). */
    public static final int TypeCriteriaException = 62;
    private double latitude;
    private double longitude;
    private int locType;

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public int getLocType() { return locType; }

    public void setLocType(int locType) { this.locType = locType; }
}
