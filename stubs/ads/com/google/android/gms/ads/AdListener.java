// Stand-in for the ads SDK (see README, stubs/): it loads and shows no ad.
package com.google.android.gms.ads;

/** Never called: no ad is ever loaded. */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
