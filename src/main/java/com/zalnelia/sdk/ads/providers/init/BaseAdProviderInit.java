/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zalnelia.sdk.ads.providers.init;

public abstract class BaseAdProviderInit {

}
