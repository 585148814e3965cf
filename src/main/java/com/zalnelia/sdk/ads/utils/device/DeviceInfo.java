/*
 * Gathers device, app and install attributes into one mutable holder for ad requests.
 * retrievePackageName and retrieveDeviceSpecs fill their fields at once. retrieveAdvertisingId,
 * retrieveDeviceSizes and retrieveRefererUrl return RxJava Observables built with fromCallable, so
 * their work runs only when subscribed, on whichever scheduler the subscription uses. Each of them
 * emits an empty string, and results reach the fields through the setters rather than the emitted
 * value. The install referrer is cached in SharedPreferences after its first successful lookup.
 * Each retrieval method wraps its work in a catch that prints the exception, so a failed step
 * leaves its fields at earlier or default values.
 */
package com.zalnelia.sdk.ads.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class DeviceInfo {
    public String os;
    public String osVersion;
    public String advertisingId;
    public String packageName;
    public String deviceManufacturer;
    public String deviceModel;
    public String referrerUrl;
    public int deviceHeight;
    public int deviceWidth;
    /**
     * Set by retrieveDeviceSpecs to 5 for large or larger screens and 4 otherwise; stays 0 until
     * that runs.
     */
    public int deviceType;
    /**
     * API level from Build.VERSION.SDK_INT, written directly by retrievePackageName because there
     * is no setter for it.
     */
    public int sdkVersion;
    public String vastVersion;
    public String vastMinDuration;
    public String vastMaxDuration;
    public String vastFormatType;
    /**
     * Density bucket label such as "XHDPI", or null when the screen's dpi matches none of the
     * cases in retrieveDeviceSizes.
     */
    public String deviceDensity;
    public float deviceDensityValue;

    public DeviceInfo() {
    }

    /**
     * Reads the shared SDK settings on each call, so the result follows the current COPPA flag:
     * when it is on, an empty string replaces the stored id; otherwise the stored id is returned,
     * which is null before retrieval succeeds.
     */
    public String getAdvertisingId() {
        if (!InternalZalneliaAds.getInstance().getSettings().isCOPPACompliant()) {
            return advertisingId;
        }
        return "";
    }

    public String getDeviceDensity() {
        return deviceDensity;
    }

    public float getDeviceDensityValue() {
        return deviceDensityValue;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReferrerUrl() {
        return referrerUrl;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getVastFormatType() {
        return vastFormatType;
    }

    public String getVastMaxDuration() {
        return vastMaxDuration;
    }

    public String getVastMinDuration() {
        return vastMinDuration;
    }

    public String getVastVersion() {
        return vastVersion;
    }

    /**
     * Masks the screen size bits and compares them with LARGE, so large and xlarge screens count
     * as tablets while small and normal ones do not.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * getAdvertisingIdInfo blocks while it asks Google Play services, so subscribe on a background
     * scheduler; on failure advertisingId keeps its previous value.
     */
    public Observable<String> retrieveAdvertisingId(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    String advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    LoggingUtilAds.d("Retrieved Advertising Id: " + advertiserId);
                    setAdvertisingId(advertiserId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }

    public Observable<String> retrieveDeviceSizes(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    setDeviceWidth(displayMetrics.widthPixels);
                    setDeviceHeight(displayMetrics.heightPixels);
                    LoggingUtilAds.d("Retrieved Device Width: " + displayMetrics.widthPixels);
                    LoggingUtilAds.d("Retrieved Device Height: " + displayMetrics.heightPixels);

                    String densityConstant = null;
                    int densityDpi = displayMetrics.densityDpi;
                    float densityValue = displayMetrics.density;
                    // Several dpi values share one bucket: 280 and 320 give "XHDPI", while 360,
                    // 400, 420 and 480 give "XXHDPI"; a dpi with no case, for example 440, leaves
                    // the label null.
                    switch (densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            densityConstant = "LDPI";
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            densityConstant = "MDPI";
                            break;
                        case DisplayMetrics.DENSITY_TV:
                        case DisplayMetrics.DENSITY_HIGH:
                            densityConstant = "HDPI";
                            break;
                        case DisplayMetrics.DENSITY_280:
                        case DisplayMetrics.DENSITY_XHIGH:
                            densityConstant = "XHDPI";
                            break;
                        case DisplayMetrics.DENSITY_360:
                        case DisplayMetrics.DENSITY_400:
                        case DisplayMetrics.DENSITY_420:
                        case DisplayMetrics.DENSITY_XXHIGH:
                            densityConstant = "XXHDPI";
                            break;
                        case DisplayMetrics.DENSITY_560:
                        case DisplayMetrics.DENSITY_XXXHIGH:
                            densityConstant = "XXXHDPI";
                            break;
                    }
                    // The raw density factor is stored next to the label even when the label is
                    // null, so consumers still have a usable value.
                    setDeviceDensity(densityConstant);
                    setDeviceDensityValue(densityValue);
                    LoggingUtilAds.d("Retrieved Device Density: " + densityConstant);
                    LoggingUtilAds.d("Retrieved Device Density Value: " + densityValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }

    /**
     * Fills manufacturer and model from Build, fixed VAST request values (version "4.0", durations
     * "1" to "45", format "mp4") and the device type.
     */
    public void retrieveDeviceSpecs(final Context context) {
        try {
            setDeviceManufacturer(Build.MANUFACTURER);
            setDeviceModel(Build.MODEL);
            setVastVersion("4.0");
            setVastMinDuration("1");
            setVastMaxDuration("45");
            // Return mp4 concrete format as default.
            setVastFormatType("mp4");
            // The other fields are already set, so if isTablet throws, only deviceType keeps its
            // previous value.
            if (isTablet(context)) {
                setDeviceType(5);
            } else {
                setDeviceType(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides the package name, this also sets the OS name, the OS release string and sdkVersion.
     */
    public void retrievePackageName(final Context context) {
        try {
            setOs("android");
            setOsVersion(Build.VERSION.RELEASE);
            setPackageName(context.getPackageName());
            sdkVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached referrer is used at once; otherwise a connection to the install referrer service is
     * started and the callable returns before its callback fires, so referrerUrl may still be null
     * when the Observable completes.
     */
    public Observable<String> retrieveRefererUrl(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try {
                    // The preferences file and key names must stay as they are; renaming either
                    // makes existing installs lose the cached referrer and query the service
                    // again.
                    final SharedPreferences sharedPref = context.getSharedPreferences("PelradexAds", Context.MODE_PRIVATE);

                    String referrerString = sharedPref.getString("ZalneliaAds-Referrer", null);
                    if (referrerString != null) {
                        setReferrerUrl(referrerString);
                    } else {
                        // A new client is built on each uncached call, and no connection is opened
                        // when the cache already has a value.
                        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
                        referrerClient.startConnection(new InstallReferrerStateListener() {
                            @Override
                            public void onInstallReferrerSetupFinished(int responseCode) {
                                // Non-OK responses are ignored; a later call retries, because
                                // nothing was cached.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {
                                        ReferrerDetails response = referrerClient.getInstallReferrer();
                                        if (response != null) {
                                            String referrerString = response.getInstallReferrer();
                                            if (referrerString != null) {
                                                setReferrerUrl(referrerString);
                                                // The cache is written only after a non-null
                                                // referrer is read; apply writes it in the
                                                // background, so a read right after may come before
                                                // it is on disk.
                                                sharedPref.edit().putString("ZalneliaAds-Referrer", referrerString).apply();
                                                LoggingUtilAds.d("Retrieved Install Referrer: " + referrerString);
                                            }
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The connection is ended whatever the answer was.
                                referrerClient.endConnection();
                            }

                            // An empty body: a dropped connection is not retried here, and
                            // referrerUrl keeps whatever value it had.
                            @Override
                            public void onInstallReferrerServiceDisconnected() {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
        });
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setDeviceDensity(String deviceDensity) {
        this.deviceDensity = deviceDensity;
    }

    public void setDeviceDensityValue(float deviceDensityValue) {
        this.deviceDensityValue = deviceDensityValue;
    }

    public void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setReferrerUrl(String referrerUrl) {this.referrerUrl = referrerUrl;}

    public void setVastFormatType(String vastFormatType) {
        this.vastFormatType = vastFormatType;
    }

    public void setVastMaxDuration(String vastMaxDuration) {
        this.vastMaxDuration = vastMaxDuration;
    }

    public void setVastMinDuration(String vastMinDuration) {
        this.vastMinDuration = vastMinDuration;
    }

    public void setVastVersion(String vastVersion) {
        this.vastVersion = vastVersion;
    }
}
