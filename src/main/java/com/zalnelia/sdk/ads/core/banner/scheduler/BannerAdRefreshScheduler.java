package com.zalnelia.sdk.ads.core.banner.scheduler;

import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for timing the refresh action for the banner ads
 */
public class BannerAdRefreshScheduler {

    public Runnable action;
    public Disposable timerDisposable;
    /**
     * Interval in seconds. The default of 30 means the first refresh fires 30 seconds after start.
     */
    public int refreshRate = 30;
    public ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

    /**
     * Constructor
     *
     * @param zalneliaAdsRxSchedulers the handler which provides the scheduler for the rx stream
     * @param action the runnable which should be run whenever a interval emits an event.
     */
    public BannerAdRefreshScheduler(ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers, Runnable action) {
        this.zalneliaAdsRxSchedulers = zalneliaAdsRxSchedulers;
        this.action = action;
    }

    /**
     * Set a custom refresh rate (in seconds).
     * @param refreshRate value which sets the rate interval
     */
    public void setRefreshRate(int refreshRate) {
        // Takes effect only on the next start. A running timer keeps its old rate until stop and
        // start are called.
        this.refreshRate = refreshRate;
    }

    /**
     * Starts the interval and will run the provided action on the mainthread.
     */
    public void start() {
        // Calling start while a timer is live does nothing, so repeated calls never stack timers.
        if (timerDisposable == null || timerDisposable.isDisposed()) {
            // The first tick comes after one full period, not immediately. Ticks are delivered on
            // the main thread so the action can touch views.
            timerDisposable = Observable.interval(refreshRate, TimeUnit.SECONDS, zalneliaAdsRxSchedulers.mainThread()).subscribe(tick -> {
                action.run();
            });
        }

    }

    /**
     * stops the interval
     */
    public void stop() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            // Clearing the field lets a later start build a new timer.
            timerDisposable = null;
        }
    }
}
