package com.zalnelia.sdk.ads.initialization;

/**
 * Initialization status of one ad network. It is sent to JS through Gson, so the field names are
 * what the page reads.
 */
public class AdNetworkStatus {

  public String name;
  public String description;
  public State state;

  public enum State {
    /**
     * Gson writes enum values by name, so the page reads "READY" or "NOT_READY".
     */
    READY, NOT_READY
  }

  public AdNetworkStatus(String name, String description, State state) {
    this.name = name;
    this.description = description;
    this.state = state;
  }

  /**
   * The name is the key of the status in {@link InitializationStatus}.
   */
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "AdNetworkStatus{name='" + name + "', description='" + description + "', state=" + state + "}";
  }
}
