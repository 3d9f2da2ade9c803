// Stand-in for Google Mobile Ads' AdSize (the SDK is not served by any registry): a width and height in dp.
package com.google.android.gms.ads;

/**
 * The size of a banner slot, in dp.
 */
public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Width and height as "WxH", for example "320x50".
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
