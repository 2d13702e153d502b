package com.jalvirex.account.v4.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Location for the account-opening page (message 60010): the device's position from the system
 * location service, with province and city from the geocoder. The listener gets one Location, or
 * null when no position can be had.
 */
public class LocationService {

    public interface LocationListener {
        void onReceiveLocation(Location location);
    }

    public static class Gps {
        private final double wgLon;
        private final double wgLat;

        Gps(double wgLon, double wgLat) {
            this.wgLon = wgLon;
            this.wgLat = wgLat;
        }

        public double getWgLon() {
            return wgLon;
        }

        public double getWgLat() {
            return wgLat;
        }
    }

    public static class Location {
        private final String code;
        private final String message;
        private final String province;
        private final String city;
        private final Gps gps;

        Location(String code, String message, String province, String city, Gps gps) {
            this.code = code;
            this.message = message;
            this.province = province;
            this.city = city;
            this.gps = gps;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public Gps getGps() {
            return gps;
        }
    }

    private static LocationService instance;

    private final Context context;
    private final LocationManager locationManager;
    private LocationListener listener;
    private android.location.LocationListener updates;

    private LocationService(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationService(context);
        }
        return instance;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (locationManager == null) {
            deliver(null);
            return;
        }
        try {
            android.location.Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                android.location.Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                deliver(last);
                return;
            }
            List<String> enabled = locationManager.getProviders(true);
            if (enabled.isEmpty()) {
                deliver(null);
                return;
            }
            updates = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    // one fix only: no more updates while its address is looked up
                    stopLocation();
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.requestLocationUpdates(enabled.get(0), 0, 0, updates, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    public void stopLocation() {
        if (updates != null && locationManager != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    private void deliver(final android.location.Location position) {
        final LocationListener l = listener;
        if (l == null) {
            return;
        }
        if (position == null) {
            l.onReceiveLocation(null);
            return;
        }
        // the geocoder may ask the network: it runs on its own thread, the listener hears on the main one
        new Thread() {
            @Override
            public void run() {
                String province = null;
                String city = null;
                try {
                    List<Address> addresses = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(position.getLatitude(), position.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        province = addresses.get(0).getAdminArea();
                        city = addresses.get(0).getLocality();
                    }
                } catch (Exception e) {
                    // no geocoder: the position alone goes back
                }
                final Location location = new Location("0", "", province, city,
                        new Gps(position.getLongitude(), position.getLatitude()));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onReceiveLocation(location);
                    }
                });
            }
        }.start();
    }
}
