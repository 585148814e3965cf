package io.pelradex.sdk.models.image;

/**
 * The image request a load result belongs to: its url, id and image type.
 */
public class ImageContext {
    /**
     * All fields are public and unset by default, so url and imageType may be null.
     */
    public String url;
    public int id;
    public String imageType;
}
