/*
 * Shows a two-button dialog on the UI thread. Either button stores the answer and then reports it
 * through the callbacks. Because apply updates the in-memory value at once, a callback that reads
 * "privacyPolicyAccepted" sees the new answer.
 */
package io.pelradex.sdk.utils.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;

/**
 * Asks the player to accept the privacy policy. The answer is stored ("privacyPolicyAccepted")
 * and reported.
 */
public class PrivacyPolicyDialog {

    /**
     * @param cancelable true for the settings, where Back leaves the stored answer as it is
     */
    public static void show(final Activity activity, final PrivacyPolicyCallbacks callbacks, final boolean cancelable) {
        // Dialogs must be built on the UI thread, and show may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the accept button gives true, and decline passes BUTTON_NEGATIVE,
                        // which gives false.
                        boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
                        PelradexSDK.getInstance(activity).getStorageUtil().putBoolean("privacyPolicyAccepted", accepted);
                        callbacks.privacyPolicyStatus(accepted);
                    }
                };

                // With cancelable false, Back and outside taps leave the dialog open, so the
                // player must pick a button. When cancelable is true, a cancel calls neither
                // button listener.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.pelradex_privacy_policy_title)
                        .setMessage(R.string.pelradex_privacy_policy_message)
                        .setCancelable(cancelable)
                        .setPositiveButton(R.string.pelradex_privacy_policy_accept, answer)
                        .setNegativeButton(R.string.pelradex_privacy_policy_decline, answer)
                        .show();
            }
        });
    }
}
