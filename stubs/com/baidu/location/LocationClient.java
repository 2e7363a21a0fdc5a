// Stands in for Baidu location's LocationClient (com.baidu.location): on start() reports one fix from System properties "etravel.lat"/"etravel.lng" (default Shenzhen city centre) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable report = this::report;
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        locOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Posts one report of a position read from System properties, whereas the real client works
     * out the device's own position.
     */
    public void start() {
        main.post(report);
    }

    public void stop() {
        main.removeCallbacks(report);
    }

    private void report() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("etravel.lat", "22.5431")));
        location.setLongitude(Double.parseDouble(System.getProperty("etravel.lng", "114.0579")));
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
    }
}
