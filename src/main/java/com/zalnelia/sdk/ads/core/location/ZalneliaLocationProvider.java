package com.zalnelia.sdk.ads.core.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.zalnelia.sdk.ads.utils.ZalneliaPermissionUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Uses FusedLocationProviderClient to obtain and cache the user's location.
 */
public class ZalneliaLocationProvider {

    public FusedLocationProviderClient fusedLocationClient;
    public ZalneliaPermissionUtil zalneliaPermissionUtil;
    public GoogleApiAvailability googleApiAvailability;
    public Context context;
    public Location userCurrentLocation;

    /// Constant to hold expiration duration in milliseconds
    public final int LOCATION_UPDATE_TIMEOUT = 10 * 1000;

    // used by start and stop location update methods to trigger location callback
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            if (locationResult == null) {
                return;
            }

            // Only the newest fix in the batch is cached; a null result leaves the old cached
            // value in place.
            Location location = locationResult.getLastLocation();

            if (location != null) {
                userCurrentLocation = location;
                // Updates stop after the first non-null fix, so the provider takes one location
                // per start call and doesn't keep streaming.
                stopLocationUpdates();
            }
        }
    };

    // Initialises the properties
    public ZalneliaLocationProvider(FusedLocationProviderClient fusedLocationClient, ZalneliaPermissionUtil zalneliaPermissionUtil, GoogleApiAvailability googleApiAvailability, Context context) {
        this.fusedLocationClient = fusedLocationClient;
        this.zalneliaPermissionUtil = zalneliaPermissionUtil;
        this.googleApiAvailability = googleApiAvailability;
        this.context = context;
    }

    /// Returns a boolean value determining whether location-based targeting is allowed
    private boolean canAccessLocationService() {
        // Both Play Services and a permission are required; if either is missing, neither load
        // method asks for a location.
        boolean isPlayServiceAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        boolean hasLocationPermission = hasLocationPermission();

        return (isPlayServiceAvailable && hasLocationPermission);
    }

    /// Checks for presence of any location permission
    private boolean hasLocationPermission() {
        // Coarse permission alone is enough, so a cached location may be only approximate.
        return zalneliaPermissionUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || zalneliaPermissionUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    // returns cached user location if available else returns null
    public Location getUserLocation() {
        return userCurrentLocation;
    }

    // loads the last known location into the cache
    public void loadLastKnownLocation() {
        if (canAccessLocationService()) {
            // The result arrives asynchronously, so getUserLocation may still return null or an
            // older value right after this call.
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        userCurrentLocation = location;
                    }
                }
            });
        }
    }

    public void startLocationUpdates() {
        if (canAccessLocationService()) {
            // With a 10000 ms expiration and a 5000 ms interval, at most about two fixes are
            // delivered before the request ends on its own.
            LocationRequest locationRequest = LocationRequest.create()
                    .setInterval(5 * 1000) // this controls how often the onLocationResult callback is triggered
                    .setFastestInterval(5 * 1000) // set a faster interval for updates on the location
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) // here we mean that the location doesn't need to be an exact position...
                    .setExpirationDuration(LOCATION_UPDATE_TIMEOUT); // timeout in ms

            // Looper.myLooper() is null on a thread without a looper, so the calling thread
            // decides where the callback runs.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

}
