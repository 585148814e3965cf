/*
 * Ad event that carries an int layout gravity, stored unchecked, for placing a close button.
 */
package com.zalnelia.sdk.ads.channel;

public class ZalneliaShowAdCloseButton implements ZalneliaAdEvent {
    public int layoutGravity;

    public ZalneliaShowAdCloseButton(int layoutGravity) {
        this.layoutGravity = layoutGravity;
    }

    public int getLayoutGravity() {
        return layoutGravity;
    }
}
