// Stand-in for the Google Mobile Ads SDK (not rebuilt here): a banner size; adaptive height = 15% of the width, 50 to 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        return new AdSize(width, Math.min(90, Math.max(50, Math.round(width * 0.15f))));
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
