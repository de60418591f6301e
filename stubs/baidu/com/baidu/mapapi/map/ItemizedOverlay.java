// Stand-in for the Baidu map SDK's ItemizedOverlay: holds its markers; a tap is a call to onTap.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {}

    public void addItem(OverlayItem item) { items.add(item); }

    public void addItem(List<OverlayItem> list) { items.addAll(list); }

    public void removeItem(OverlayItem item) { items.remove(item); }

    public void removeAll() { items.clear(); }

    public OverlayItem getItem(int index) { return items.get(index); }

    public int size() { return items.size(); }

    /** A tap on the marker at index. */
    protected boolean onTap(int index) { return false; }

    /** A tap anywhere on the map. */
    public boolean onTap(GeoPoint point, MapView mapView) { return false; }
}
