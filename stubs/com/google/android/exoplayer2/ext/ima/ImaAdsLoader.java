// Stand-in for ExoPlayer's ImaAdsLoader (extension-ima is not served here); see the class comment.

package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSchemeDataSource;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ExoPlayer's IMA extension loader (extension-ima is not served here; see README, stubs/).
 * <p>
 * It reads the inline VAST of the ad tag (a data: URI, as ExoPlayerUtils passes it). When the VAST has a MediaFile,
 * it reports STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE and ALL_ADS_COMPLETED to its AdEventListener on the
 * main looper, at 0, 1/4, 1/2, 3/4 and all of the VAST Duration; the ad media itself is not played. Progress is kept
 * while the player is stopped and goes on when it starts again. With no MediaFile (or a VAST it can't read) it reports
 * nothing and hands the player an ad playback state without ads, so the content plays, as after a VAST error.
 */
public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private AdEvent.AdEventListener adEventListener;

        /**
         * The context is ignored here, unlike the library's builder, which keeps it for the IMA
         * SDK.
         */
        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener);
        }
    }

    private static final AdEvent.AdEventType[] EVENTS = {
            AdEvent.AdEventType.STARTED, AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT,
            AdEvent.AdEventType.THIRD_QUARTILE, AdEvent.AdEventType.ALL_ADS_COMPLETED};
    private static final Pattern DURATION = Pattern.compile("(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private final AdEvent.AdEventListener adEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sendNextEvent = this::sendNextEvent;

    private boolean vastRead;
    private boolean hasAd;
    private long durationMs;
    private int nextEvent;
    private long playedMs;
    private long startedAtMs;

    private ImaAdsLoader(AdEvent.AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public void setPlayer(Player player) {
        // The ad media is not played, so the player is not needed.
    }

    @Override
    public void release() {
        handler.removeCallbacks(sendNextEvent);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        if (!vastRead) {
            vastRead = true;
            readVast(adTagDataSpec);
        }
        if (!hasAd) {
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        } else if (nextEvent < EVENTS.length) {
            startedAtMs = SystemClock.uptimeMillis() - playedMs;
            scheduleNextEvent();
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        if (hasAd && nextEvent < EVENTS.length) {
            playedMs = SystemClock.uptimeMillis() - startedAtMs;
        }
        handler.removeCallbacks(sendNextEvent);
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   java.io.IOException exception) {
    }

    /**
     * Sets hasAd and durationMs from the VAST in the ad tag; a missing Duration counts as 0.
     */
    private void readVast(DataSpec adTagDataSpec) {
        DataSchemeDataSource dataSource = new DataSchemeDataSource();
        try {
            dataSource.open(adTagDataSpec);
            String vast = new String(DataSourceUtil.readToEnd(dataSource), StandardCharsets.UTF_8);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(vast)));
            NodeList mediaFiles = document.getElementsByTagName("MediaFile");
            for (int i = 0; i < mediaFiles.getLength(); i++) {
                hasAd |= !mediaFiles.item(i).getTextContent().trim().isEmpty();
            }
            NodeList durations = document.getElementsByTagName("Duration");
            Matcher duration = DURATION.matcher(durations.getLength() > 0 ? durations.item(0).getTextContent().trim() : "");
            if (duration.matches()) {
                durationMs = (long) ((Long.parseLong(duration.group(1)) * 3600 + Long.parseLong(duration.group(2)) * 60
                        + Double.parseDouble(duration.group(3))) * 1000);
            }
        } catch (Exception e) {
            // An ad tag that can't be read or parsed is a VAST error: no ad.
            hasAd = false;
        } finally {
            DataSourceUtil.closeQuietly(dataSource);
        }
    }

    private void scheduleNextEvent() {
        // IMA reports progress from the ad actually playing; here the events go at even steps of
        // the duration instead. A 20 s duration gives events at 0, 5, 10, 15 and 20 s after start.
        handler.postAtTime(sendNextEvent, startedAtMs + durationMs * nextEvent / (EVENTS.length - 1));
    }

    private void sendNextEvent() {
        AdEvent.AdEventType type = EVENTS[nextEvent++];
        if (nextEvent < EVENTS.length) {
            scheduleNextEvent();
        }
        if (adEventListener != null) {
            adEventListener.onAdEvent(new StandInAdEvent(type));
        }
    }

    /**
     * The event handed to the listener: only its type is known here.
     */
    private static final class StandInAdEvent implements AdEvent {

        private final AdEventType type;

        StandInAdEvent(AdEventType type) {
            this.type = type;
        }

        @Override
        public Ad getAd() {
            return null;
        }

        @Override
        public AdEventType getType() {
            return type;
        }

        @Override
        public Map<String, String> getAdData() {
            return Collections.emptyMap();
        }
    }
}
