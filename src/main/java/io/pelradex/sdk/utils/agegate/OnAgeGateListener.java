/*
 * Java receiver of the age gate result, used instead of the Unity message.
 */
package io.pelradex.sdk.utils.agegate;

public interface OnAgeGateListener {
    void AgeGateStatus(boolean passed, String age, boolean checkPrivacyPolicy);
}
