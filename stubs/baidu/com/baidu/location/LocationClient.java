// Stand-in for the Baidu location SDK's LocationClient, a device: it reports the position in the system property xbus.location ("latitude,longitude", Baidu coordinates), a failed fix while it is unset.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** "latitude,longitude" in degrees, Baidu (BD-09) coordinates, read at each start and requestLocation. */
    private static final String PROPERTY = "xbus.location";
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {}

    public void setLocOption(LocationClientOption option) {}

    public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

    /**
     * Reports once; options are ignored, so there is no repeat at the scan span, unlike the SDK.
     */
    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() { started = false; }

    /** Reports a fix unless the client is stopped. */
    public void requestLocation() {
        if (started) report();
    }

    /**
     * Posts the property's position to the listeners, as a GPS fix. The fix is given in GCJ-02, as
     * the project converts it with CoordinateConvert.fromGcjToBaidu: the inverse BD-09 -> GCJ-02
     * formula. Without the property, as the SDK without a position, it posts a failed fix.
     */
    private void report() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            BDLocation failed = new BDLocation();
            failed.setLocType(BDLocation.TypeCriteriaException);
            post(failed);
            return;
        }
        String[] v = value.split(",");
        double x = Double.parseDouble(v[1].trim()) - 0.0065, y = Double.parseDouble(v[0].trim()) - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        final BDLocation location = new BDLocation();
        location.setLatitude(z * Math.sin(theta));
        location.setLongitude(z * Math.cos(theta));
        location.setLocType(BDLocation.TypeGpsLocation);
        post(location);
    }

    private void post(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }
}
