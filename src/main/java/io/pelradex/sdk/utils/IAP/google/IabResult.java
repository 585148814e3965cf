package io.pelradex.sdk.utils.IAP.google;

/**
 * Outcome of an IabHelper operation: the store's response code (0 = OK, negative = helper errors)
 * and a readable message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A blank message falls back to the code's description, e.g. (3, null) gives "3:Billing
        // Unavailable". Otherwise the description is appended: "Setup successful. (response:
        // 0:OK)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
