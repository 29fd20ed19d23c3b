// Stand-in for the AdMob SDK (an ad service, not rebuilt): the smart banner is 50dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeightDp * context.getResources().getDisplayMetrics().density);
    }
}
