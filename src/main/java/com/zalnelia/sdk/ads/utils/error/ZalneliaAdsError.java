package com.zalnelia.sdk.ads.utils.error;

/**
 * Class describing error
 * Contains ErrorCodes enumerator containing the specifics about the error.
 */
public class ZalneliaAdsError extends Exception {

    // Contain the main error information
    public ErrorCodes errorCodes;
    // Contain the specifics error message
    public String message;
    // Contain the context information if insufficient
    public String errorContext;

    /**
     * Constructor with error codes
     *
     * @param errorCodes error codes
     */
    public ZalneliaAdsError(ErrorCodes errorCodes) {
        // The one-argument constructor sets message to an empty string, so getMessage() returns ""
        // rather than null; errorContext stays null.
        message = "";
        this.errorCodes = errorCodes;
    }

    /**
     * Constructor with error codes and message
     *
     * @param errorCodes error codes
     * @param message    error message
     */
    public ZalneliaAdsError(ErrorCodes errorCodes, String message) {
        // This constructor leaves errorContext null.
        this.errorCodes = errorCodes;
        this.message = message;
    }

    /**
     * Constructor with error codes, message and context
     *
     * @param errorCodes   error codes
     * @param message      error message
     * @param errorContext error context
     */
    public ZalneliaAdsError(ErrorCodes errorCodes, String message, String errorContext) {
        this.errorCodes = errorCodes;
        this.message = message;
        this.errorContext = errorContext;
    }

    /**
     * Builds a new error where each null argument keeps this instance's value, so copy(null, "x",
     * null) changes only the message.
     */
    public ZalneliaAdsError copy(ErrorCodes errorCodes, String message, String errorContext) {
        if (errorCodes == null) {
            errorCodes = this.errorCodes;
        }

        if (message == null) {
            message = this.message;
        }

        if (errorContext == null) {
            errorContext = this.errorContext;
        }
        // Passing null for every argument yields an equal copy; a null field here stays null
        // because nothing replaces it.
        return new ZalneliaAdsError(errorCodes, message, errorContext);
    }

    /**
     * Getter for error codes
     *
     * @return error codes
     */
    public ErrorCodes getErrorCodes() {
        return errorCodes;
    }

    /**
     * Getter for error context
     *
     * @return error context
     */
    public String getErrorContext() {
        return errorContext;
    }

    /**
     * Getter for error message
     *
     * @return error message
     */
    @Override
    public String getMessage() {
        // Returns the field set by the constructors rather than the Exception message, which no
        // constructor here passes to super.
        return message;
    }
}
