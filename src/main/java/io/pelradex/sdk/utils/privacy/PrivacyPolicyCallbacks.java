package io.pelradex.sdk.utils.privacy;

/**
 * Holds the listener for the privacy policy result. No privacy policy screen is part of this SDK,
 * so nothing reports a result yet.
 */
public class PrivacyPolicyCallbacks
{
    private OnPrivacyPolicyListener privacyPolicyListener = null;

    public PrivacyPolicyCallbacks(OnPrivacyPolicyListener listener)
    {
        privacyPolicyListener = listener;
    }
}
