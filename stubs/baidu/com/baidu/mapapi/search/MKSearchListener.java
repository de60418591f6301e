// Stand-in for the Baidu map SDK's MKSearchListener: the search callbacks the project uses.
package com.baidu.mapapi.search;

public interface MKSearchListener {
    void onGetPoiResult(MKPoiResult result, int type, int iError);

    void onGetBusDetailResult(MKBusLineResult result, int iError);

    void onGetTransitRouteResult(MKTransitRouteResult result, int iError);
}
