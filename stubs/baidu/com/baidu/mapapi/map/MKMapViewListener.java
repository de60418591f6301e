// Stand-in for the Baidu map SDK's MKMapViewListener (the project only passes null).
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
