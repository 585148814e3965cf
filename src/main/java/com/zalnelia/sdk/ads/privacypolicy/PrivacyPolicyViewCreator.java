/*
 * Wraps a banner ad view in a FrameLayout with a small clickable badge: an icon and a label in a
 * white row, placed in the bottom end corner. Tapping the badge asks the system to open
 * PRIVACY_POLICY_URL in whatever app handles web links.
 */
package com.zalnelia.sdk.ads.privacypolicy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.sdk.ads.R;

/**
 * Wraps a banner creative with the "Ads by" badge that opens the privacy policy, as
 * ZalneliaAdsActivity does for full-screen ads.
 */
public class PrivacyPolicyViewCreator {

    /**
     * Public and static, so other classes can open the same page.
     */
    public static final String PRIVACY_POLICY_URL = "https://www.northwind-media.example/privacy-policy/";

    /**
     * Returns a container filled by the ad view, with the badge in its bottom end corner.
     */
    public View createPolicyViewForBanner(Context context, View adView) {
        FrameLayout container = new FrameLayout(context);
        // FrameLayout draws its children in the order they are added. Adding the ad first puts the
        // badge, added last, on top of it.
        container.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 10dp is turned into pixels for this screen. At density 2.0 that is 20px for the icon's
        // width and height, and the label padding below is 20 / 4 = 5px on each side.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        ImageView image = new ImageView(context);
        image.setBackground(context.getDrawable(R.drawable.ic_improve_digital));
        TextView text = new TextView(context);
        text.setText("Ads by Northwind Media");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        text.setTextColor(Color.BLACK);
        // The padding is integer division of the icon size, so any icon below 4px gets no padding.
        text.setPadding(iconSize / 4, 0, iconSize / 4, 0);

        LinearLayout badge = new LinearLayout(context);
        badge.setOrientation(LinearLayout.HORIZONTAL);
        badge.setGravity(Gravity.CENTER_VERTICAL);
        badge.setBackgroundColor(Color.WHITE);
        badge.addView(image, new LinearLayout.LayoutParams(iconSize, iconSize));
        badge.addView(text);
        // The listener captures the context passed in. If no app can handle the link, the failure
        // is printed and the tap does nothing.
        badge.setOnClickListener(v -> {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END is the right side in left-to-right layouts and the left side in right-to-left ones.
        badgeParams.gravity = Gravity.BOTTOM | Gravity.END;
        container.addView(badge, badgeParams);
        return container;
    }
}
