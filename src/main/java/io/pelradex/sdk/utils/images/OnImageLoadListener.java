/*
 * Java-side receiver for image results, called by ImageLoadCallbacks instead of messaging Unity.
 */
package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnImageLoadListener {
    void ImageLoadSuccess(String imageUUID, ImageContext imageContext);

    void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);

    void ImagePreLoadingCompleted();
}
