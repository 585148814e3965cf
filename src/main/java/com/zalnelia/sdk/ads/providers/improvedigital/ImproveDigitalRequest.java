/*
 * Builds the GET address for one ad request. The constructor stores the unit and banner size, and
 * getUrl reads the device info, settings, connectivity and location at the moment it is called.
 * The values are gathered into an ordered map, and every non-null value is URL-encoded into the
 * query. Device data is read live, so a request built early but asked for its URL later carries
 * the later values.
 */
package com.zalnelia.sdk.ads.providers.improvedigital;

import android.content.Context;
import android.location.Location;

import com.zalnelia.sdk.ads.core.banner.BannerAdSize;
import com.zalnelia.sdk.ads.core.request.AdFormat;
import com.zalnelia.sdk.ads.core.request.BaseRequest;
import com.zalnelia.sdk.ads.core.request.RequestListener;
import com.zalnelia.sdk.ads.core.request.RequestType;
import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.providers.AdProvider;
import com.zalnelia.sdk.ads.utils.connectivity.ConnectivityInfo;
import com.zalnelia.sdk.ads.utils.device.DeviceInfo;
import com.zalnelia.sdk.ads.utils.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ad request to the Zalnelia ad server: a GET whose query carries the unit, the format and what
 * the SDK knows of the device, the connection, the settings and the location.
 */
public class ImproveDigitalRequest extends BaseRequest {

    /**
     * The ad server's address.
     */
    public static String adServerUrl = "https://ad.northwind-ads.example/sdk/ad";

    /**
     * Sent as the first query parameter.
     */
    public String adUnitId;
    /**
     * A null size drops the "size" parameter from the query.
     */
    public BannerAdSize bannerAdSize;

    /**
     * @param bannerAdSize the banner's size, null for full-screen formats
     */
    public ImproveDigitalRequest(Context context, String adUnitId, AdFormat adFormat,
                                 RequestType requestType, RequestListener listener,
                                 BannerAdSize bannerAdSize) {
        // The provider is fixed here, so these requests are always tagged as this provider.
        super(context, adFormat, requestType, listener, AdProvider.IMPROVE_DIGITAL);
        this.adUnitId = adUnitId;
        this.bannerAdSize = bannerAdSize;
    }

    /**
     * Parameters without a value yet (device data is filled during initialization) are left out.
     */
    @Override
    public String getUrl() {
        DeviceInfo deviceInfo = SDKDependencyProvider.getDeviceInfo();
        Settings settings = InternalZalneliaAds.getInstance().getSettings();
        // A new ConnectivityInfo is made on each call, so carrier and connection speed are read
        // fresh every time.
        ConnectivityInfo connectivityInfo = new ConnectivityInfo();
        Location location = SDKDependencyProvider.getZalneliaLocationProvider().getUserLocation();

        // LinkedHashMap keeps insertion order, so the query always lists the parameters in the
        // order they are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("adUnitId", adUnitId);
        // Enum values are written with String.valueOf below, so the format and request type go out
        // as their constant names.
        params.put("format", adFormat);
        params.put("requestType", requestType);
        params.put("size", bannerAdSize == null ? null : bannerAdSize.getSize());
        params.put("os", deviceInfo.getOs());
        params.put("osVersion", deviceInfo.getOsVersion());
        params.put("sdkVersion", deviceInfo.getSdkVersion());
        params.put("bundle", deviceInfo.getPackageName());
        params.put("make", deviceInfo.getDeviceManufacturer());
        params.put("model", deviceInfo.getDeviceModel());
        params.put("deviceType", deviceInfo.getDeviceType());
        params.put("ifa", deviceInfo.getAdvertisingId());
        params.put("referrer", deviceInfo.getReferrerUrl());
        params.put("w", deviceInfo.getDeviceWidth());
        params.put("h", deviceInfo.getDeviceHeight());
        params.put("density", deviceInfo.getDeviceDensityValue());
        // The four video parameters are only sent for VAST requests.
        if (requestType == RequestType.VAST) {
            params.put("vastVersion", deviceInfo.getVastVersion());
            params.put("minDuration", deviceInfo.getVastMinDuration());
            params.put("maxDuration", deviceInfo.getVastMaxDuration());
            params.put("videoFormat", deviceInfo.getVastFormatType());
        }
        params.put("carrier", connectivityInfo.retrieveCarrier(context));
        params.put("connection", connectivityInfo.retrieveConnectionSpeed(context));
        params.put("gdpr", settings.getGdprConsentString());
        // Booleans are encoded as "true" or "false".
        params.put("consent", settings.isWithUserConsent());
        params.put("coppa", settings.isCOPPACompliant());
        params.put("test", settings.isTestModeEnabled());
        // Latitude and longitude are only added when the location provider has a location.
        if (location != null) {
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
        }

        // adServerUrl is static and mutable, so a change to it affects every URL built afterwards.
        StringBuilder url = new StringBuilder(adServerUrl).append('?');
        try {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Skipping nulls here is what leaves out unset device fields and the missing size.
                if (param.getValue() == null) continue;
                // No separator goes before the first kept value. For example, with adUnitId "u1"
                // and format BANNER the query starts "?adUnitId=u1&format=BANNER".
                if (url.charAt(url.length() - 1) != '?') url.append('&');
                // Only values are encoded, and URLEncoder writes spaces as "+". The keys are fixed
                // ASCII names.
                url.append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is only reached if that
            // guarantee is broken.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
