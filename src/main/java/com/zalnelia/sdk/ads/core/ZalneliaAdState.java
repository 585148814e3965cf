/*
 * Names four ad lifecycle states: none, loading, loaded and destroyed.
 */
package com.zalnelia.sdk.ads.core;

public enum ZalneliaAdState {
    NONE, LOADING, LOADED, DESTROYED
}
