package com.zalnelia.sdk.ads.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gives the rx schedulers through an instance, so they can be swapped in tests.
 */
public class ZalneliaAdsRxSchedulers {

    public Scheduler io() {
        // This is the shared pool for blocking work.
        return Schedulers.io();
    }

    public Scheduler mainThread() {
        // Views may only be touched on this thread.
        return AndroidSchedulers.mainThread();
    }
}
