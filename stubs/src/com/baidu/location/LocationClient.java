// Stand-in for the Baidu location SDK's client: a device that hands Android LocationManager fixes to its
// listeners as BDLocation, on the main thread, every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final LocationManager manager;
    private final ArrayList<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean requested;
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            BDLocation b = new BDLocation();
            // Android's coordinates are handed on unchanged, whereas the Baidu SDK converts each
            // fix into the coordinate system chosen in the options.
            b.setLatitude(l.getLatitude());
            b.setLongitude(l.getLongitude());
            b.hasAltitude = l.hasAltitude();
            b.altitude = l.getAltitude();
            b.locType = LocationManager.GPS_PROVIDER.equals(l.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(l.getTime() > 0 ? l.getTime() : System.currentTimeMillis()));
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(b);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Device_Sensors uses GPS only, the other modes the network too; needs the location permission. */
    public void start() {
        if (requested) {
            return;
        }
        try {
            List<String> all = manager.getAllProviders();
            for (String p : option.mode == LocationClientOption.LocationMode.Device_Sensors
                    ? new String[]{LocationManager.GPS_PROVIDER}
                    : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (all.contains(p)) {
                    // Every scan span, including 0, asks for repeated updates here; in the Baidu
                    // SDK a span under 1000 ms gives a single fix.
                    manager.requestLocationUpdates(p, option.scanSpan, 0, fixes, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission", e);
            manager.removeUpdates(fixes);
            return;
        }
        requested = true;
        // Like the real service, which binds asynchronously: started only after start() has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                started = requested;
            }
        });
    }

    public void stop() {
        requested = false;
        started = false;
        manager.removeUpdates(fixes);
    }

    public boolean isStarted() {
        return started;
    }
}
