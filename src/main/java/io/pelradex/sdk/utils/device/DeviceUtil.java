package io.pelradex.sdk.utils.device;

/**
 * Checks what the device and the app's classpath offer.
 */
public class DeviceUtil {

    /**
     * @return whether a class of that name can be loaded
     */
    public static boolean isClass(String className) {
        try {
            // Class.forName also initializes the class. Errors from its static initializer are not
            // caught here and reach the caller.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
