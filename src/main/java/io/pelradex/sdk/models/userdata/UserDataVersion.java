/*
 * Plain pair of a device id and the version number it holds; UserDataManager reads and writes a
 * list of them as JSON under the "userDataVersions" storage key.
 */
package io.pelradex.sdk.models.userdata;

/**
 * The user data version that one device holds.
 */
public class UserDataVersion {
    private String deviceId;
    private int version;

    public String getDeviceId() {
        return deviceId;
    }

    public int getVersion() {
        return version;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
