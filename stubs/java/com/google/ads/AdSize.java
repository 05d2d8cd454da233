/*
 * Stand-in for the AdMob banner SDK (com.google.ads), which is not in this repository. It fetches
 * no ads: see AdView.
 */
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /** In dp. */
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
