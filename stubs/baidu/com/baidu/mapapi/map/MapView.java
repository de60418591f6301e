// Stand-in for the Baidu map SDK's MapView: a FrameLayout that draws no map; it keeps its controller, overlays and popups.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapController controller = new MapController();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MapController getController() { return controller; }

    public List<Overlay> getOverlays() { return overlays; }

    public void refresh() {}

    public void setTraffic(boolean on) {}

    public void setBuiltInZoomControls(boolean on) {}

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {}

    public void onPause() {}

    public void onResume() {}

    public void destroy() {}

    /** Places a child (a popup) at a map point, offset by x, y pixels. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        public int x;
        public int y;
        public GeoPoint point;

        /**
         * Laid out by alignment alone; point, x and y are unused here, unlike the SDK.
         */
        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height, alignment);
            this.point = point;
        }
    }
}
