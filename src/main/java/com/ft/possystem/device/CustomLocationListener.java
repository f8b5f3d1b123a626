/*
 * Delivers one location fix to a LocationCallBack, passing longitude before latitude, then
 * unregisters from the LocationManager so later fixes are not delivered. A null location reports
 * onFail and keeps the listener registered.
 */
package com.ft.possystem.device;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class CustomLocationListener implements LocationListener {
    private LocationManager mLocationManager;
    private LocationCallBack mLocationCallBack;
    public static final String TAG = "CustomLocationListener";
    public CustomLocationListener(LocationManager locationManager, LocationCallBack locationCallBack) {
        this.mLocationManager = locationManager;
        this.mLocationCallBack = locationCallBack;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged: ");
        if (location != null) {
            if (mLocationCallBack != null) {
                mLocationCallBack.onSuccess(location.getLongitude(), location.getLatitude());
            }
            if(mLocationManager != null) {
                // Passing this removes only this listener's registration, which makes it one-shot;
                // status and provider events below are ignored.
                mLocationManager.removeUpdates(this);
            }
        } else {
            if (mLocationCallBack != null) {
                mLocationCallBack.onFail("location == null");
            }
        }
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
}
