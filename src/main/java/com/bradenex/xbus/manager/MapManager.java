/*
 * Holds a single Baidu BMapManager built on the application context and initialises it at most
 * once, with a listener whose callbacks ignore network and permission state.
 */
package com.bradenex.xbus.manager;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.bradenex.xbus.App;

public class MapManager {

	private static MapManager mapManager;
	private final BMapManager bMapManager;
	private boolean isInitSucceed = false;

	private MapManager() {

		bMapManager = new BMapManager(App.getInstance());
	}

	public BMapManager getBMapManager() {

		return bMapManager;
	}

	public static MapManager getInstance() {

		if (null == mapManager)
			mapManager = new MapManager();

		return mapManager;
	}

	public void init() {

		// A failed init leaves the flag false, so a later init call tries again; after one success
		// further calls do nothing.
		if (!isInitSucceed) {
			MKGeneralListener mkGeneralListener = new SimpleMKGeneralListener();
			isInitSucceed = bMapManager.init(mkGeneralListener);
		}
	}

	/**
	 * Both callbacks are empty, so network and permission errors reported by the SDK are dropped.
	 */
	public class SimpleMKGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {

		}

		@Override
		public void onGetPermissionState(int iError) {

		}

	}

	protected void showText(CharSequence text) {

		Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	protected void showText(int resId) {

		Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
