/*
 * An image ad view that fills its parent and loads its picture from a URL with Picasso. It reports
 * success, failure, each layout pass and each tap to the listener. Taps carry a null URL, which
 * leaves the click target to the listener. destroy cancels any pending Picasso load into this view
 * and clears the listener.
 */
package com.zalnelia.sdk.ads.core.ui.AdView;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.sdk.ads.utils.error.ZalneliaAdsError;
import com.zalnelia.sdk.ads.utils.error.ErrorCodes;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ImageAdView extends ImageView implements AdView {

	public AdViewListener adViewListener;

	public ImageAdView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		this.setOnClickListener(v -> {
			if (adViewListener != null) {
				adViewListener.onAdViewClicked(null);
			}
		});
	}

	public void loadAd(String assetUrl) {
		// Parses the string as a Uri and loads it into this view. The callback runs later and
		// reports nothing if the listener has been cleared in the meantime.
		Picasso.get().load(Uri.parse(assetUrl)).into(this, new Callback() {
			@Override
			public void onSuccess() {
				if (adViewListener != null) {
					adViewListener.onAdViewLoadFinished();
				}
			}

			@Override
			public void onError(Exception error) {
				if (adViewListener != null) {
					// A download failure maps to the asset download code and carries the exception
					// message.
					adViewListener.onAdViewLoadError(
						new ZalneliaAdsError(ErrorCodes.AssetDownload, error.getMessage())
					);
				}
			}
		});
	}

	@Override
	public void setAdViewListener(AdViewListener adViewListener) {
		this.adViewListener = adViewListener;
	}

	@Override
	public View getAdView() {
		return this;
	}

	@Override
	public void onLayout(boolean changed, final int left, final int top,
															final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (adViewListener != null) {
			// Runs on every layout pass, so the listener can hear it more than once.
			adViewListener.onAdViewLaidOut();
		}
	}

	public void destroy() {
		// Cancels an in-flight load into this view so that it no longer sets the image after
		// destroy.
		Picasso.get().cancelRequest(this);
		adViewListener = null;
	}

}
