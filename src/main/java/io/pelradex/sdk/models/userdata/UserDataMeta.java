package io.pelradex.sdk.models.userdata;

/**
 * Metadata of the user data the server sent: times, time zone offset and the device and app
 * version that wrote it.
 */
public class UserDataMeta {
    /**
     * Server and client times come from different clocks and may differ.
     */
    public long serverTime;
    public long clientTime;
    public int timezoneOffset;
    public String deviceModel;
    public String appVersion;
}
