/*
 * Chooses an initializer for a configured ad network from its name. A null or unlisted name falls
 * back to an initializer that emits nothing.
 */
package com.zalnelia.sdk.ads.internal;

import com.zalnelia.sdk.ads.config.models.AdNetwork;

public class AdNetworkInitializerFactory {

  public AdNetworkInitializerFactory() {
  }

  public AdNetworkInitializer createAdNetworkInitializer(AdNetwork network) {
    // Gson reads a name the enum does not know as null.
    if (network.getName() == null) return new NullAdNetworkInitializer();
    switch (network.getName()) {
      case IMPROVE_DIGITAL:
        // Both real initializers share the logger taken from SDKDependencyProvider.
        return new ZalneliaAdNetworkInitializer(network,
            SDKDependencyProvider.getLoggingUtilAds());
      case AdMob:
        return new AdMobInitializer(network,
            SDKDependencyProvider.getLoggingUtilAds());
      default:
        return new NullAdNetworkInitializer();
    }
  }
}
