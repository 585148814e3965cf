/*
 * A full-screen activity that shows one ad. onCreate looks up the event channel and takes the
 * cached ad data using keys from the intent, builds a presenter for the ad type, and puts its view
 * in the layout. Presenter events arrive through onZalneliaAdEvent. A close-button request starts
 * a countdown that reveals the button; other events go to the channel, and close or error events
 * finish the activity while clicks open the URL. Lifecycle callbacks are forwarded to the
 * presenter, and onDestroy drops the presenter, channel and ad data.
 */
package com.zalnelia.sdk.ads.fullscreenad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.sdk.ads.R;
import com.zalnelia.sdk.ads.channel.ZalneliaAdClickedEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdCloseEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdErrorEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEvent;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannel;
import com.zalnelia.sdk.ads.channel.ZalneliaAdEventChannelContainer;
import com.zalnelia.sdk.ads.channel.ZalneliaNoAdCloseButton;
import com.zalnelia.sdk.ads.channel.ZalneliaShowAdCloseButton;
import com.zalnelia.sdk.ads.core.base.AdData;
import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.zalnelia.sdk.ads.utils.logging.LoggingUtilAds;

public class ZalneliaAdsActivity extends Activity implements FullScreenAdListener {

    /**
     * Intent extra holding the key of this ad's event channel in the SDK's channel container.
     */
    public static final String EXTRA_AD_EVENT_CHANNEL_KEY = "extra_ad_event_channel_key";
    /**
     * Intent extra holding the key of the ad data in the SDK's ad data cache.
     */
    public static final String EXTRA_AD_CACHE_KEY = "extra_ad_cache_key";

    /**
     * Countdown length in milliseconds before the close button appears and back press is unlocked;
     * the 1000 ms interval gives one tick per second.
     */
    public final long countdownStartTime = 5000;
    public final long countdownInterval = 1000;
    public CountDownTimer countDownTimer;

    public FullScreenAdPresenter fullScreenAdPresenter;

    public LinearLayout privacyPolicy;
    public ImageView privacyPolicyImage;
    public TextView privacyPolicyText;

    public FrameLayout contentContainerView;


    public ZalneliaAdEventChannel zalneliaAdEventChannel;

    public FrameLayout countdownContainerView;
    public TextView countdownTextView;
    public ImageButton imageCloseButton;
    public AdData adData;
    /**
     * Back press does nothing until the countdown finishes or the presenter reports that there is
     * no close button.
     */
    public boolean isBackPressEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String currentAdEventKey;
        String currentAdKey;
        Intent intent = getIntent();

        currentAdEventKey = intent.getStringExtra(EXTRA_AD_EVENT_CHANNEL_KEY);
        ZalneliaAdEventChannelContainer zalneliaAdEventChannelContainer = SDKDependencyProvider
            .getZalneliaAdEventChannelContainer();
        // A missing extra is looked up as the empty key rather than as null.
        zalneliaAdEventChannel = zalneliaAdEventChannelContainer
            .get(currentAdEventKey != null ? currentAdEventKey : "");
        // Without a channel no event can reach the caller, so the activity only logs and closes.
        if (zalneliaAdEventChannel == null) {
            LoggingUtilAds.e(
                "No AdEventChannel found for adEventKey: " + currentAdEventKey);
            finish();
            return;
        }

        currentAdKey = intent.getStringExtra(EXTRA_AD_CACHE_KEY);

        // Uses remove rather than get, so this launch consumes the cache entry.
        adData = SDKDependencyProvider.getAdDataCache().remove(currentAdKey != null ? currentAdKey : "");
        if (adData == null) {
            String errorMessage = "No AdData found for adCacheKey : " + currentAdKey;
            // Reported as an error event, which sendAdEvent sends to the channel and answers by
            // finishing the activity; returning here skips setContentView.
            this.onZalneliaAdEvent(new ZalneliaAdErrorEvent(
                new ZalneliaAdsError(ErrorCodes.NoAdData, errorMessage)));
            LoggingUtilAds.e(errorMessage);
            return;
        }

        // The activity serves both as the context for the ad views and as the listener for
        // presenter events.
        fullScreenAdPresenter = FullScreenAdPresenterFactory.createFullScreenAdView(adData, this, this);
        if (fullScreenAdPresenter == null) {
            LoggingUtilAds.e("Unable to create FullScreenAdPresenter for AdType: "
                + adData.getType());
            finish();
            return;
        }

        setContentView(R.layout.activity_zalnelia_ads);

        countdownContainerView = findViewById(R.id.countdownContainerView);
        contentContainerView = findViewById(R.id.contentContainerView);
        countdownTextView = findViewById(R.id.countdownTextView);

        imageCloseButton = findViewById(R.id.closeButton);
        // onClose goes through sendAdEvent, so the channel hears about the close before the
        // activity ends.
        imageCloseButton.setOnClickListener(v -> onClose());

        // Created here but started only when the presenter asks for a close button. onFinish swaps
        // the countdown text for the close button and unlocks back press.
        countDownTimer = new CountDownTimer(countdownStartTime, countdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so the +1 rounds up: 4998 ms left shows 5, and 998 ms
                // left shows 1.
                final long secondsRemaining = (millisUntilFinished / 1000) + 1; // show 1 sec more
                countdownTextView.setText(String.valueOf(secondsRemaining));
            }

            @Override
            public void onFinish() {
                countdownTextView.setVisibility(View.INVISIBLE);
                imageCloseButton.setVisibility(View.VISIBLE);
                isBackPressEnabled = true;
            }
        };

        View fullScreenAdView = fullScreenAdPresenter.getAdView();
        // A presenter may return no view; the ad then cannot be shown, and the activity closes
        // without sending any event.
        if (fullScreenAdView == null) {
            LoggingUtilAds.e("Unable to create FullScreenAdView for AdType: "
                + adData.getType());
            finish();
            return;
        }

        FrameLayout.LayoutParams contentContainerViewLp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainerViewLp.gravity = Gravity.CENTER;
        contentContainerView.addView(fullScreenAdView);
        addPrivacyPolicyView();

        if (null != fullScreenAdPresenter) {
            // CREATE is sent last, after the ad view is attached to the layout.
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.CREATE);
        }
    }

    private void addPrivacyPolicyView() {
        privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicyImage = findViewById(R.id.privacyPolicyImage);
        privacyPolicyText = findViewById(R.id.privacyPolicyText);
        privacyPolicyImage.setBackground(this.getDrawable(R.drawable.ic_improve_digital));
        privacyPolicyText.setText("Ads by Northwind Media");

        // Tapping the label opens the privacy page in a browser; a missing handler activity is
        // caught and only printed.
        privacyPolicy.setOnClickListener(v -> {
            Intent browserIntent;
            try {
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.northwind-media.example/privacy-policy/"));
                startActivity(browserIntent);
            } catch (NullPointerException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

    }

    private void onClose() {
        sendAdEvent(new ZalneliaAdCloseEvent());
        finish();
    }

    /**
     * Moves the countdown to the gravity the event asks for, then shows the number and starts the
     * timer; the close button stays hidden until onFinish.
     */
    private void showCountDownContainerView(ZalneliaShowAdCloseButton showAdCloseButton) {
        FrameLayout.LayoutParams countDownContainerViewLp =
                (FrameLayout.LayoutParams) countdownContainerView.getLayoutParams();
        countDownContainerViewLp.gravity = showAdCloseButton.getLayoutGravity();
        countdownContainerView.setLayoutParams(countDownContainerViewLp);

        countdownTextView.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    @Override
    public void onBackPressed() {
        // Before the countdown ends, back does nothing. Afterwards it sends a close event, which
        // finishes through sendAdEvent instead of the default back handling.
        if (isBackPressEnabled){
            sendAdEvent(new ZalneliaAdCloseEvent());
        }
    }

    /**
     * Forwards the event to the channel when there is one, then acts on it here. Close and error
     * events end the activity, clicks open the URL through the SDK's external intent handler, and
     * other events only reach the channel.
     */
    public void sendAdEvent(ZalneliaAdEvent adEvent) {

        if (zalneliaAdEventChannel != null) {
            LoggingUtilAds.d("ZalneliaAdEvent: " + adEvent.toString());
            zalneliaAdEventChannel.sendAdEvent(adEvent);
        }

        if (adEvent instanceof ZalneliaAdCloseEvent
                || adEvent instanceof ZalneliaAdErrorEvent) {
            finish();
        } else if (adEvent instanceof ZalneliaAdClickedEvent) {
            ZalneliaAdClickedEvent tappedEvent = (ZalneliaAdClickedEvent) adEvent;
            SDKDependencyProvider.getExternalAppIntentHandler()
                    .openUrl(this, tappedEvent.getUrl());
        }
    }

    @Override
    public void onZalneliaAdEvent(ZalneliaAdEvent adEvent) {
        // Close-button events are handled inside the activity and never reach the channel; all
        // other events are forwarded.
        if (adEvent instanceof ZalneliaShowAdCloseButton) {
            showCountDownContainerView((ZalneliaShowAdCloseButton) adEvent);
        } else if (adEvent instanceof ZalneliaNoAdCloseButton) {
            // No close button will be shown, so back press is unlocked at once.
            isBackPressEnabled = true;
        } else {
            sendAdEvent(adEvent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the status and navigation bars; sticky immersive mode lets a swipe reveal them
        // briefly without leaving full screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        try {
            // Locks to the orientation the activity has when resumed while still letting the
            // sensor flip it, so portrait may turn upside down but cannot turn to landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != fullScreenAdPresenter) {
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.RESUME);
        }
    }

    @Override
    public void onDestroy() {

        // The presenter hears DESTROY before the references are dropped. The countdown is
        // cancelled so that onFinish cannot touch the views of a destroyed activity.
        if (null != fullScreenAdPresenter) {
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.DESTROY);
        }

        if (null != countDownTimer) {
            countDownTimer.cancel();
        }

        // sendAdEvent and the lifecycle callbacks check these for null, so they do nothing once
        // the fields are cleared.
        fullScreenAdPresenter = null;
        zalneliaAdEventChannel = null;
        adData = null;

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Like the other lifecycle callbacks, this calls super first and then forwards only if
        // onCreate built a presenter, since the failure paths leave it null.
        if (null != fullScreenAdPresenter) {
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.STOP);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != fullScreenAdPresenter) {
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.PAUSE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (null != fullScreenAdPresenter) {
            fullScreenAdPresenter.onActivityLifecycleEvent(FullScreenAdPresenter.ActivityLifecycleEvent.START);
        }
    }


}
