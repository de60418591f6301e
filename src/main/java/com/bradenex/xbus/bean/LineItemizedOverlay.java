/*
 * Map overlay of LineOverlayItem markers that forwards taps to one optional OnTapListener. A
 * marker tap passes that item to the listener before the base handling and returns true. A tap
 * elsewhere on the map runs the base handling first, then passes null and returns false, so a
 * listener tells the two cases apart by checking for null.
 */
package com.bradenex.xbus.bean;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LineItemizedOverlay extends ItemizedOverlay<LineOverlayItem> {

	private OnTapListener onTapListener;

	public OnTapListener getOnTapListener() {
		return onTapListener;
	}

	public void setOnTapListener(OnTapListener onTapListener) {
		this.onTapListener = onTapListener;
	}

	public LineItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	protected boolean onTap(int index) {
		if (onTapListener != null) {
			onTapListener.onTap(getItem(index));
		}
		super.onTap(index);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		super.onTap(p, mapView);
		if (onTapListener != null) {
			onTapListener.onTap(null);
		}
		return false;
	}
	
	public static interface OnTapListener {
		void onTap(OverlayItem item);
	}
}
