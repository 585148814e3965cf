package com.zalnelia.sdk.ads.utils.settings;

/**
 * Class hold all global settings which do not directly affect the state of the ads.
 *
 */
public class Settings {

    /**
     * Plain mutable fields with no synchronization; setters and direct field writes are
     * interchangeable, and every flag defaults to false until set.
     */
    public boolean withUserConsent;

    /**
     * Null until setGdprConsentString is called; the getter returns it unchanged, so callers must
     * handle null.
     */
    public String gdprConsentString;

    /**
     * Field and getter share the name isCOPPACompliant; Java allows this because one is a field
     * and one a method.
     */
    public boolean isCOPPACompliant;

    public boolean isDebugModeEnabled;

    public boolean isTestModeEnabled;

    /**
     * Getter for gdpr consent string.
     *
     * @return the string value.
     */
    public String getGdprConsentString() {
        return gdprConsentString;
    }

    /**
     * Getter for coppa compliant.
     *
     * @return true in case COPPA is enabled.
     */
    public boolean isCOPPACompliant() {
        return isCOPPACompliant;
    }

    /**
     * Getter for debug mode status.
     *
     * @return true in case Debug mode is enabled.
     */
    public boolean isDebugModeEnabled() {
        return isDebugModeEnabled;
    }

    /**
     * Getter for test mode status.
     *
     * @return true in case test mode is enabled.
     */
    public boolean isTestModeEnabled() {
        return isTestModeEnabled;
    }

    /**
     * Getter for gdpr consent status.
     *
     * @return true in case gdpr consent is passed.
     */
    public boolean isWithUserConsent() {
        return withUserConsent;
    }

    /**
     * Setter for coppa compliant.
     *
     * @param coppaCompliant COPPA enable status.
     */
    public void setCOPPACompliant(final boolean coppaCompliant) {
        isCOPPACompliant = coppaCompliant;
    }

    /**
     * Setter for debug mode.
     *
     * @param debugModeEnabled debug mode enable status..
     */
    public void setDebugModeEnabled(final boolean debugModeEnabled) {
        isDebugModeEnabled = debugModeEnabled;
    }

    /**
     * Setter for GDPR Consent string.
     *
     * @param gdprConsentString the string to pass.
     */
    public void setGdprConsentString(final String gdprConsentString) {
        this.gdprConsentString = gdprConsentString;
    }

    /**
     * Setter for test mode.
     *
     * @param testModeEnabled the test mode status.
     */
    public void setTestModeEnabled(final boolean testModeEnabled) {
        isTestModeEnabled = testModeEnabled;
    }

    /**
     * Setter for gdpr consent.
     *
     * @param withUserConsent the gdpr consent status.
     */
    public void setWithUserConsent(final boolean withUserConsent) {
        this.withUserConsent = withUserConsent;
    }
}
