/*
 * Retries tracking requests that failed earlier. Callers queue them with addFailedTrackRequest and
 * then call start, which runs a timer on the io scheduler that sends one queued request per tick
 * through the tracker. The timer disposes itself once it finds the queue empty, so start has to be
 * called again after new requests are queued. A resent request that fails again is only logged and
 * is not queued again.
 */
package com.zalnelia.sdk.ads.core.tracking;

import com.zalnelia.sdk.ads.schedulers.ZalneliaAdsRxSchedulers;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class TrackingRequestResender {

	/**
	 * A concurrent queue, because the timer polls it on an io thread while callers add to it from
	 * their own threads.
	 */
	public Queue<TrackingRequest> trackingRequests = new ConcurrentLinkedQueue<>();

	/**
	 * Read only when start creates a timer. With the default 5, the first send comes 5 seconds
	 * after start and another follows every 5 seconds.
	 */
	public int refreshRate = 5; // seconds

	public Disposable timerDisposable;

	public ZalneliaAdsTracker zalneliaAdsTracker;

	public ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers;

	public LoggingUtilAds loggingUtilAds;

	public TrackingRequestResender(ZalneliaAdsTracker zalneliaAdsTracker,
								   ZalneliaAdsRxSchedulers zalneliaAdsRxSchedulers,
								   LoggingUtilAds loggingUtilAds){

		this.zalneliaAdsTracker= zalneliaAdsTracker;
		this.zalneliaAdsRxSchedulers= zalneliaAdsRxSchedulers;
		this.loggingUtilAds= loggingUtilAds;
	}


	/**
	 * Subscribes on the io scheduler and logs the response or the error message on the main
	 * thread; a failed request is dropped here.
	 */
	private void sendFailedRequest(TrackingRequest trackingRequest) {

		zalneliaAdsTracker.send(trackingRequest)
				.subscribeOn(zalneliaAdsRxSchedulers.io())
				.observeOn(zalneliaAdsRxSchedulers.mainThread())
				.subscribe(
						s -> {
							loggingUtilAds.debug(s);
						},
						throwable -> {
							loggingUtilAds.error(throwable.getMessage());
						}
				);
	}

	public void addFailedTrackRequest(TrackingRequest trackingRequest) {
		trackingRequests.add(trackingRequest);
	}

	public Disposable getTimerDisposable(){
	    return timerDisposable;
    }

	public synchronized void start() {
		// Synchronized with this check so that two callers cannot both see no timer and create
		// two; a live timer is reused.
		if (timerDisposable == null || timerDisposable.isDisposed()) {
			timerDisposable = Observable.interval(refreshRate, TimeUnit.SECONDS,
				zalneliaAdsRxSchedulers.io()).subscribe(
					i -> {
						if (!trackingRequests.isEmpty()){
							// Sends one request per tick, so 3 queued requests take three ticks,
							// about 15 seconds at the default rate.
							sendFailedRequest(trackingRequests.poll());
						} else {
							// Ends under the lock of start(), and only while still empty, so a request
							// queued meanwhile is sent by this timer or by the one start() makes.
							synchronized (this) {
								if (trackingRequests.isEmpty()) {
									timerDisposable.dispose();
									timerDisposable = null;
								}
							}
						}
					},
					throwable ->
						loggingUtilAds.error(throwable.getMessage())
			);
		}
	}

	public void stop() {
		// Disposes the running timer; queued requests stay in the queue for the next start.
		if (timerDisposable != null && !timerDisposable.isDisposed()) {
			timerDisposable.dispose();
			timerDisposable = null;
		}
	}
}
