package com.bradenex.xbus.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradenex.xbus.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shares one Baidu LocationClient and keeps the latest successful fix, which stays null until the
 * first one or after clearLocation.
 */
public class LocationManager {

	private static LocationManager locationManager;
	private final LocationClient locationClient;
	private final List<BDLocationListener> bdLocationListeners = new ArrayList<BDLocationListener>();
	private BDLocation location;

	private LocationManager(Context context) {

		locationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption locationOption = new LocationClientOption();
		locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Scans every 5000 ms, so the callback keeps firing while the client is started.
		locationOption.setScanSpan(5 * 1000);
		locationOption.setIsNeedAddress(true);
		locationOption.setNeedDeviceDirect(true);
		locationClient.setLocOption(locationOption);
		locationClient
				.registerLocationListener(new SimpleBDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation receivedLocation) {
						
						// A failed fix (no network or permission) keeps the last good one, and the
						// listeners wait for the next.
						int type = null == receivedLocation ? 0 : receivedLocation.getLocType();
						if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
								&& type != BDLocation.TypeCacheLocation)
							return;
						location = receivedLocation;
						// 通知所有等待的监听者，每个监听者只通知一次
						Iterator<BDLocationListener> iterator = bdLocationListeners.iterator();
						while (iterator.hasNext()) {
							BDLocationListener bdLocationListener = iterator.next();
							bdLocationListener.onReceiveLocation(receivedLocation);
							// Removing through the iterator avoids ConcurrentModificationException
							// while the list is drained.
							iterator.remove();
						}
					}

				});
	}
	
	/**
	 * Listeners are one-shot: each is removed right after the next fix it receives. One already
	 * waiting is not added again, and stop drops those still waiting.
	 */
	public void addBDLocationListener(BDLocationListener bdLocationListener) {
		
		if (!bdLocationListeners.contains(bdLocationListener))
			bdLocationListeners.add(bdLocationListener);
	}

	public BDLocation getLocation() {

		return location;
	}

	public void clearLocation() {

		location = null;
	}

	public boolean isLocatedSucceed() {

		return null != location;
	}

	public static LocationManager getInstance() {

		if (null == locationManager)
			locationManager = new LocationManager(App.getInstance());

		return locationManager;
	}

	/**
	 * The client's one callback is registered once, with the manager. The ArrayList is not
	 * synchronized against adds from other threads.
	 */
	public void requestLocation() {

		locationClient.start();
		locationClient.requestLocation();
	}

	public void stop() {

		locationClient.stop();
		bdLocationListeners.clear();
	}
}
