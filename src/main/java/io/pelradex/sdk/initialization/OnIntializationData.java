/*
 * Java listener that InitializationDataCallbacks calls in place of Unity messages once registered.
 */
package io.pelradex.sdk.initialization;

public interface OnIntializationData {
    void InitializationCompleted();

    void GameVersionStatus(String currentVersionStatus);

    void UserIdChangeRequest(String userUuid);

    void UserIdChangeCompleted();
}
