/*
 * Java-side receiver for the player's answer, true when accepted.
 */
package io.pelradex.sdk.utils.privacy;

public interface OnPrivacyPolicyListener {
    void PrivacyPolicyStatus(boolean accepted);
}
