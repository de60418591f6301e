/*
 * Listener base whose two location callbacks do nothing, so subclasses override only what they
 * need.
 */
package com.bradenex.xbus.manager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class SimpleBDLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {}

    @Override
    public void onReceivePoi(BDLocation location) {}

}
