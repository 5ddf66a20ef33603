// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

/** Load and interaction callbacks, delivered on the main thread. */
public interface IAdListener {
    /** result is a BatNativeAd for native placements. */
    void onAdLoadFinish(Object result);

    void onAdError(AdError error);

    void onAdClicked();

    void onAdShowed();

    void onAdClosed();
}
