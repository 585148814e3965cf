/*
 * Wraps an RxJava PublishSubject so ad events can be pushed in with sendAdEvent and watched
 * through toObservable, while close completes the stream.
 */
package com.zalnelia.sdk.ads.channel;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ZalneliaAdEventChannel {
    public PublishSubject<ZalneliaAdEvent> adEventPublishSubject;

    public ZalneliaAdEventChannel() {
        this.adEventPublishSubject = PublishSubject.create();
    }

    public void sendAdEvent(ZalneliaAdEvent zalneliaAdEvent) {
        // Null is dropped here because a subject rejects null items.
        if (zalneliaAdEvent == null) {
            return;
        }

        adEventPublishSubject.onNext(zalneliaAdEvent);
    }

    /**
     * Subscribers get only the events sent after they subscribe.
     */
    public Observable<ZalneliaAdEvent> toObservable() {
        return adEventPublishSubject;
    }

    public void close() {
        adEventPublishSubject.onComplete();
    }
}
