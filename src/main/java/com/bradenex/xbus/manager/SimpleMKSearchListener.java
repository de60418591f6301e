/*
 * Implements each MKSearchListener callback as an empty method. A subclass overrides only the
 * Baidu search results it handles, and the other results are dropped silently.
 */
package com.bradenex.xbus.manager;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKTransitRouteResult;

/**
 * No-op adapter so subclasses override only the search callbacks they need.
 */
public class SimpleMKSearchListener implements MKSearchListener {

    @Override
    public void onGetPoiResult(MKPoiResult result, int type, int iError) {}

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int iError) {}

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {}

}
