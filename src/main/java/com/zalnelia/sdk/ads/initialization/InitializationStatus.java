package com.zalnelia.sdk.ads.initialization;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to keep a record of initialization status for each network the module requires.
 */
public class InitializationStatus {

  public Map<String, AdNetworkStatus> adNetworkStatusMap;

  public InitializationStatus() {
    adNetworkStatusMap = new HashMap<>();
  }

  /**
   * Method used to add {@link AdNetworkStatus}.
   *
   * @param status {@link AdNetworkStatus}
   */
  public void addAdNetworkStatus(AdNetworkStatus status) {
    // Statuses are keyed by network name, so a second status with the same name replaces the
    // earlier one.
    this.adNetworkStatusMap.put(status.getName(), status);
  }

  /**
   * Method used to get the {@link AdNetworkStatus} map.
   *
   * @return {@link Map} containing the statuses of initialized networks
   */
  public Map<String, AdNetworkStatus> getAdNetworkStatusMap() {
    // Returns the live map, not a copy; callers see later additions and their own changes affect
    // this record.
    return this.adNetworkStatusMap;
  }
}
