/*
 * Reduces the device's current network state to short strings for ad requests: a carrier name and
 * a speed label of "wifi", "4g", "3g", "edge" or "none". retrieveConnectionSpeed classifies the
 * active network through getConnectionType, which relies on getNetworkInfo. Only for a mobile
 * network does it ask TelephonyManager for the radio type, and only when the permission helper
 * from SDKDependencyProvider reports READ_PHONE_STATE as granted. isInternetAvailable reads the
 * active network on its own path and also accepts a network that is still connecting. The class
 * keeps no state, and caught failures fall back to "none", NO_CONNECTION or false.
 */
package com.zalnelia.sdk.ads.utils.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;

public class ConnectivityInfo {

    public static final String CONN_TYPE_WIRELESS = "wifi";
    public static final String CONN_TYPE_4G = "4g";
    public static final String CONN_TYPE_3G = "3g";
    public static final String CONN_TYPE_EDGE = "edge";
    public static final String CONN_TYPE_NONE = "none";

    /**
     * Internal codes returned by getConnectionType; ConnectivityManager's own TYPE_MOBILE and
     * TYPE_WIFI values are mapped onto these, so callers never see the platform numbers.
     */
    public static final int TYPE_MOBILE = 101;
    public static final int TYPE_WIFI = 102;
    public static final int NO_CONNECTION = 100;

    private int getConnectionType(Context context) {
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            // A network that exists but is not connected, or any type other than mobile or wifi
            // such as ethernet, falls through to NO_CONNECTION.
            if (networkInfo != null && networkInfo.isConnected()) {
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    return TYPE_MOBILE;
                }
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NO_CONNECTION;
    }

    /**
     * Returns null when the service is unavailable, there is no active network, or the lookup
     * throws, so callers must check for null.
     */
    private NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * Unlike getConnectionType, this also returns true while the network is still connecting; only
     * NullPointerException is caught here, so other exceptions reach the caller.
     */
    public boolean isInternetAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public String retrieveCarrier(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null or empty operator name maps to "none", as does any exception, such as a null
            // telephony service.
            if (telephonyManager.getNetworkOperatorName() == null || telephonyManager.getNetworkOperatorName().isEmpty()) {
                return CONN_TYPE_NONE;
            } else {
                return telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CONN_TYPE_NONE;
    }

    /**
     * Example: wifi gives "wifi"; mobile on LTE gives "4g"; mobile on EDGE gives "edge"; no
     * connection, a missing permission or an unlisted radio type keeps the starting value "none".
     */
    public String retrieveConnectionSpeed(Context context) {
        String connectionSpeed = CONN_TYPE_NONE;
        int networkType = getConnectionType(context);
        if (networkType == TYPE_WIFI) {
            connectionSpeed = CONN_TYPE_WIRELESS;
        } else if (networkType == TYPE_MOBILE) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The radio type is read only when READ_PHONE_STATE is granted; otherwise the
                // lookup is skipped and the label stays "none".
                if (SDKDependencyProvider.getZalneliaPermissionUtil().hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                    // There is no default branch, so any network type not listed here leaves
                    // connectionSpeed at "none".
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            connectionSpeed = CONN_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connectionSpeed = CONN_TYPE_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            connectionSpeed = CONN_TYPE_EDGE;
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return connectionSpeed;
    }
}
