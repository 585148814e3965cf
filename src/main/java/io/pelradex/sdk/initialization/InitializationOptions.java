/*
 * Collects the SDK's initialization settings: a callback wrapper per feature, age gate and privacy
 * policy switches, the backend environment, external ids and plugin details. Builder fills one
 * private instance through chained setters and hands it out from build(). Six of the eight
 * callback fields start as wrappers with no listener. The age gate and privacy policy callbacks
 * start null, environment starts as PRODUCTION and externalIds as an empty map.
 */
package io.pelradex.sdk.initialization;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.ads.MoreAppsCallbacks;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.localization.LocalizationCallbacks;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.agegate.AgeGateCallbacks;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyCallbacks;

import java.util.HashMap;

/**
 * The settings the SDK is initialised with, made with the Builder. A callback wrapper that is not
 * set has no listener, so its results go to Unity.
 */
public class InitializationOptions {

    /**
     * The default wrapper has no listener, so initialization results reach Unity unless
     * setInitializationCallbacks replaces it.
     */
    private InitializationDataCallbacks initializationCallbacks = new InitializationDataCallbacks();
    /**
     * Has no default wrapper: it stays null unless setAgeGateCallbacks is called, and so does
     * privacyPolicyCallbacks below.
     */
    private AgeGateCallbacks ageGateCallbacks;
    private PrivacyPolicyCallbacks privacyPolicyCallbacks;
    private ConfigDataCallbacks configDataCallbacks = new ConfigDataCallbacks();
    private SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks();
    private IAPCallbacks iapCallbacks = new IAPCallbacks();
    private LocalizationCallbacks localizationCallbacks = new LocalizationCallbacks();
    private MoreAppsCallbacks moreAppsCallbacks = new MoreAppsCallbacks();
    /**
     * Written only together with ageGateOptions by setWithAgeGate; ageGateOptions can still be
     * null while this is true if null is passed.
     */
    private boolean withAgeGate;
    private AgeGateOptions ageGateOptions;
    private boolean autoProcessAgeGate;
    private boolean withPrivacyPolicy;
    private boolean autoProcessPrivacyPolicy;
    /**
     * Backend environment used when setEnvironment is never called.
     */
    private PelradexEnvironment environment = PelradexEnvironment.PRODUCTION;
    /**
     * setExternalIds stores the caller's map itself, so later changes to that map show through
     * getExternalIds, and passing null replaces this empty default with null.
     */
    private HashMap<String, String> externalIds = new HashMap<>();
    /**
     * Null until setPluginInformation sets both name and version in one call.
     */
    private String pluginName;
    private String pluginVersion;

    private InitializationOptions() {
    }

    public InitializationDataCallbacks getInitializationCallbacks() {
        return initializationCallbacks;
    }

    public AgeGateCallbacks getAgeGateCallbacks() {
        return ageGateCallbacks;
    }

    public PrivacyPolicyCallbacks getPrivacyPolicyCallbacks() {
        return privacyPolicyCallbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return configDataCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return iapCallbacks;
    }

    public LocalizationCallbacks getLocalizationCallbacks() {
        return localizationCallbacks;
    }

    public MoreAppsCallbacks getMoreAppsCallbacks() {
        return moreAppsCallbacks;
    }

    public boolean isWithAgeGate() {
        return withAgeGate;
    }

    public AgeGateOptions getAgeGateOptions() {
        return ageGateOptions;
    }

    public boolean isWithPrivacyPolicy() {
        return withPrivacyPolicy;
    }

    public PelradexEnvironment getEnvironment() {
        return environment;
    }

    /**
     * Gives out the stored map itself, not a copy, so changes by the caller change the options.
     */
    public HashMap<String, String> getExternalIds() {
        return externalIds;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    /**
     * shouldBlock keeps the game blocked when the player is younger than requiredAge.
     */
    public static class AgeGateOptions {
        private final boolean shouldBlock;
        /**
         * Stored as given with no range check, so zero or a negative age is accepted.
         */
        private final int requiredAge;

        public AgeGateOptions(boolean shouldBlock, int requiredAge) {
            this.shouldBlock = shouldBlock;
            this.requiredAge = requiredAge;
        }

        public boolean isShouldBlock() {
            return shouldBlock;
        }

        public int getRequiredAge() {
            return requiredAge;
        }
    }

    /**
     * Each setter writes one field of the shared options and returns this for chaining; calling a
     * setter twice keeps the last value.
     */
    public static class Builder {
        /**
         * Only code inside InitializationOptions can call its private constructor, so this nested
         * builder is the way callers obtain an instance.
         */
        private final InitializationOptions options = new InitializationOptions();

        public Builder() {
        }

        /**
         * Passing null leaves initializationCallbacks null instead of restoring the default
         * wrapper; the same holds for the other callback setters.
         */
        public Builder setInitializationCallbacks(InitializationDataCallbacks callbacks) {
            options.initializationCallbacks = callbacks;
            return this;
        }

        public Builder setAgeGateCallbacks(AgeGateCallbacks callbacks) {
            options.ageGateCallbacks = callbacks;
            return this;
        }

        public Builder setPrivacyPolicyCallbacks(PrivacyPolicyCallbacks callbacks) {
            options.privacyPolicyCallbacks = callbacks;
            return this;
        }

        public Builder setConfigDataCallbacks(ConfigDataCallbacks callbacks) {
            options.configDataCallbacks = callbacks;
            return this;
        }

        public Builder setSplashScreenCallbacks(SplashScreenCallbacks callbacks) {
            options.splashScreenCallbacks = callbacks;
            return this;
        }

        public Builder setIapCallbacks(IAPCallbacks callbacks) {
            options.iapCallbacks = callbacks;
            return this;
        }

        public Builder setLocalizationCallbacks(LocalizationCallbacks callbacks) {
            options.localizationCallbacks = callbacks;
            return this;
        }

        public Builder setMoreAppsCallbacks(MoreAppsCallbacks callbacks) {
            options.moreAppsCallbacks = callbacks;
            return this;
        }

        /**
         * Calling with false still overwrites any AgeGateOptions set earlier, with whatever is
         * passed.
         */
        public Builder setWithAgeGate(boolean withAgeGate, AgeGateOptions ageGateOptions) {
            options.withAgeGate = withAgeGate;
            options.ageGateOptions = ageGateOptions;
            return this;
        }

        public Builder setAutoProcessAgeGate(boolean autoProcessAgeGate) {
            options.autoProcessAgeGate = autoProcessAgeGate;
            return this;
        }

        public Builder setWithPrivacyPolicy(boolean withPrivacyPolicy) {
            options.withPrivacyPolicy = withPrivacyPolicy;
            return this;
        }

        public Builder setAutoProcessPrivacyPolicy(boolean autoProcessPrivacyPolicy) {
            options.autoProcessPrivacyPolicy = autoProcessPrivacyPolicy;
            return this;
        }

        public Builder setEnvironment(PelradexEnvironment environment) {
            options.environment = environment;
            return this;
        }

        public Builder setExternalIds(HashMap<String, String> externalIds) {
            options.externalIds = externalIds;
            return this;
        }

        public Builder setPluginInformation(String name, String version) {
            options.pluginName = name;
            options.pluginVersion = version;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build() still
         * change the options already handed out, and every build() returns the same object.
         */
        public InitializationOptions build() {
            return options;
        }
    }
}
