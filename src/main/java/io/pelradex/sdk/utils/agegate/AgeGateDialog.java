package io.pelradex.sdk.utils.agegate;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.pelradex.sdk.R;
import io.pelradex.sdk.initialization.InitializationOptions;

/**
 * Asks the player's age. The gate is passed at or above the required age. A failed gate that
 * should block stays open with its input switched off, so the game cannot go on; otherwise the
 * dialog closes and afterwards runs.
 */
public class AgeGateDialog {

    public static void show(final Activity activity, final InitializationOptions.AgeGateOptions ageGateOptions, final AgeGateCallbacks callbacks, final boolean checkPrivacyPolicy, final Runnable afterwards) {
        // The dialog is built on the UI thread, so show may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText ageInput = new EditText(activity);
                ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                // At most three digits, so the age always parses as an int.
                ageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

                // show() must come before getButton, which returns null for a dialog that has not
                // been shown. Not being cancelable keeps back presses and outside taps from
                // skipping the gate.
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.pelradex_age_gate_title)
                        .setMessage(R.string.pelradex_age_gate_message)
                        .setView(ageInput)
                        .setCancelable(false)
                        .setPositiveButton(R.string.pelradex_age_gate_confirm, null)
                        .show();

                // Set on the shown button, so a click closes the dialog only when this says so.
                final Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String age = ageInput.getText().toString();
                        // Empty input does nothing and the dialog stays open.
                        if (age.isEmpty()) {
                            return;
                        }

                        // Reaching the required age passes: with 13 required, "13" passes and "12"
                        // fails.
                        boolean passed = Integer.parseInt(age) >= ageGateOptions.getRequiredAge();
                        if (!passed && ageGateOptions.isShouldBlock()) {
                            dialog.setMessage(activity.getString(R.string.pelradex_age_gate_blocked));
                            ageInput.setEnabled(false);
                            confirmButton.setEnabled(false);
                            // A blocking failure reports checkPrivacyPolicy as false and never
                            // runs afterwards.
                            callbacks.ageGateStatus(false, age, false);
                            return;
                        }

                        dialog.dismiss();
                        // A failing gate that does not block still closes and runs afterwards; the
                        // listener sees passed as false.
                        callbacks.ageGateStatus(passed, age, checkPrivacyPolicy);
                        afterwards.run();
                    }
                });
            }
        });
    }
}
