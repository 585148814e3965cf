/*
 * Contract for a full-screen ad: it supplies the view to show and receives the host activity's
 * lifecycle steps as enum values.
 */
package com.zalnelia.sdk.ads.fullscreenad;

import android.view.View;

public interface FullScreenAdPresenter {

    enum ActivityLifecycleEvent {
        CREATE,
        START,
        RESUME,
        PAUSE,
        STOP,
        DESTROY
    }

    View getAdView();

    void onActivityLifecycleEvent(ActivityLifecycleEvent lifecycleEvent);

}
