package io.pelradex.sdk.utils.thread;

import android.content.Context;
import android.os.HandlerThread;

/**
 * The SDK's worker thread, with the context it works for.
 */
public class PelradexHandlerThread extends HandlerThread {

    /**
     * null until setContext is called.
     */
    private Context context;

    public PelradexHandlerThread(String name) {
        super(name);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
