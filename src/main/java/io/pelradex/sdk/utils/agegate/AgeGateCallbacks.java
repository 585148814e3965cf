package io.pelradex.sdk.utils.agegate;

/**
 * Holds the listener for the age gate result. No age gate screen is part of this SDK, so
 * nothing reports a result yet.
 */
public class AgeGateCallbacks
{
    private OnAgeGateListener ageGateListener = null;

    public AgeGateCallbacks(OnAgeGateListener listener)
    {
        ageGateListener = listener;
    }
}
