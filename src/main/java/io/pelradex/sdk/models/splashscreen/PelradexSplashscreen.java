/*
 * Plain holder of one splash screen offer, filled and read through its getters and setters. No
 * method checks or converts a value, so each field keeps whatever was last set, and an unset field
 * stays 0, false or null.
 */
package io.pelradex.sdk.models.splashscreen;

/**
 * A splash screen offered by the server; data is the whole offer as JSON, handed to the web view.
 */
public class PelradexSplashscreen {
    private int campaignId;
    private String url;
    private String type;
    /**
     * Read through isDelayable() and written through setDelayable(); the field's "is" prefix is
     * not part of the setter's name.
     */
    private boolean isDelayable;
    private int priority;
    private String data;

    public int getCampaignId() {
        return campaignId;
    }

    public String getData() {
        return data;
    }

    public int getPriority() {
        return priority;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDelayable() {
        return isDelayable;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDelayable(boolean delayable) {
        this.isDelayable = delayable;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
