/*
 * Drives the nearby-stations screen of the main activity end to end under Robolectric, with the
 * location read from the xbus.location system property. A first activity is opened while no fix
 * exists and then destroyed. A second one is switched to the nearby tab, and the test waits for
 * its list, then checks the rows and the map markers and opens station details from both. It then
 * exercises zoom and locate and feeds a new fix and a failed one through LocationManager. Last, it
 * checks that the destroyed screen never received any of this.
 */
package com.bradenex.xbus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bradenex.xbus.MainActivity_;
import com.bradenex.xbus.R;
import com.bradenex.xbus.StationDetailActivity_;
import com.bradenex.xbus.TestSupport;
import com.bradenex.xbus.bean.StationInfoItem;
import com.bradenex.xbus.manager.LocationManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NearbyFragmentTest {

    @Test
    public void nearbyStationsAsMarkersAndListWithZoomAndLocate() throws Exception {
        TestSupport.setUp();
        // Opened before any fix and closed again, the screen is left alone by a later fix.
        System.clearProperty("xbus.location");
        // setup() runs create, start and resume; the list and map controller are kept so the last
        // two assertions can show that nothing reached this screen after it was destroyed.
        ActivityController<MainActivity_> closed = Robolectric.buildActivity(MainActivity_.class).setup();
        ListView closedList = closed.get().findViewById(R.id.lvStations);
        MapController closedMap = ((MapView) closed.get().findViewById(R.id.mapView)).getController();
        TestSupport.idle(100);
        closed.pause().stop().destroy();
        // The property is set only after the destroy, so every fix comes after that screen is
        // gone.
        System.setProperty("xbus.location", TestSupport.LOCATION);

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.rbNearby).performClick();
        ListView list = main.findViewById(R.id.lvStations);
        // Stations load asynchronously after the tab switch, so the test polls until the adapter
        // has rows rather than reading it at once.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);

        // Within 750 m of 车公庙: itself and 香蜜湖, nearest first, in the list and on the map.
        main.findViewById(R.id.rbtnList).performClick();
        View stations = main.findViewById(R.id.rlStations);
        assertEquals(View.VISIBLE, stations.getVisibility());
        StringBuilder rows = new StringBuilder();
        // Each row gives a name line and a distance line, so the joined string pins both the order
        // and the distances.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(TestSupport.words(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("车公庙\n距离你0米\n香蜜湖\n距离你749米\n", rows.toString());
        // Position 1 is the second row, 香蜜湖, which must start the detail screen with that name as
        // the stationName extra.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StationDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("香蜜湖", detail.getStringExtra("stationName"));

        main.findViewById(R.id.rbtnMap).performClick();
        assertEquals(View.GONE, stations.getVisibility());
        MapView map = main.findViewById(R.id.mapView);
        // The last ItemizedOverlay on the map is taken as the marker layer; it must hold one
        // marker per listed station.
        ItemizedOverlay<?> markers = null;
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof ItemizedOverlay) {
                markers = (ItemizedOverlay<?>) overlay;
            }
        }
        assertEquals(2, markers.size());
        // onTap(int) is not public, so it is called by reflection to simulate touching the first
        // marker, 车公庙, which fills the info panel.
        Method tap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
        tap.setAccessible(true);
        tap.invoke(markers, 0);
        View info = main.findViewById(R.id.rlStationInfo);
        assertEquals("车公庙\n距离你0米\n", TestSupport.words(info));
        info.performClick();
        assertEquals("车公庙", shadowOf(main).getNextStartedActivity().getStringExtra("stationName"));

        MapController controller = map.getController();
        // Each zoom button moves one level: plus gives 17 and two minus clicks give 15, so the map
        // starts at 16.
        main.findViewById(R.id.ivPlus).performClick();
        assertEquals(17f, controller.getZoomLevel(), 0);
        main.findViewById(R.id.ivMinus).performClick();
        main.findViewById(R.id.ivMinus).performClick();
        assertEquals(15f, controller.getZoomLevel(), 0);
        // The map is moved away first so that locate has a visible effect; the centre must come
        // back to within 10 E6 units of the first fix.
        controller.setCenter(new GeoPoint(22598754, 113997331));
        main.findViewById(R.id.ivLocate).performClick();
        GeoPoint centre = controller.getCenter();
        assertTrue(centre.toString(), Math.abs(centre.getLatitudeE6() - 22540600) < 10
                && Math.abs(centre.getLongitudeE6() - 114031500) < 10);

        // After a new fix at 老街, 刷新 lists the stations near it, measured from it.
        System.setProperty("xbus.location", "22.5505,114.1230");
        // requestLocation reads the new property value, and the short idle lets the request finish
        // before refresh is pressed.
        LocationManager.getInstance().requestLocation();
        TestSupport.idle(100);
        main.findViewById(R.id.rbtnRefresh).performClick();
        // Refresh reloads asynchronously, so the test waits until 老街 heads the list.
        TestSupport.waitFor(() -> "老街".equals(((StationInfoItem) list.getAdapter().getItem(0))
                .getStationName()));
        rows.setLength(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(TestSupport.words(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("老街\n距离你116米\n东门\n距离你350米\n", rows.toString());

        // A failed fix keeps the last good one.
        System.clearProperty("xbus.location");
        LocationManager.getInstance().requestLocation();
        TestSupport.idle(100);
        // With the property cleared the request fails, so locate must centre on the last good fix,
        // 22.5505, 114.1230, which is 22550500 and 114123000 in E6 units.
        main.findViewById(R.id.ivLocate).performClick();
        centre = controller.getCenter();
        assertTrue(centre.toString(), Math.abs(centre.getLatitudeE6() - 22550500) < 10
                && Math.abs(centre.getLongitudeE6() - 114123000) < 10);

        // The destroyed screen got no rows, and its map latitude matches neither fix.
        assertEquals(0, closedList.getAdapter().getCount());
        assertEquals(22598754, closedMap.getCenter().getLatitudeE6());
    }
}
