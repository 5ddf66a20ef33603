// Stand-in for the Facebook Audience Network SDK (4.x API), which no registry serves: a load ends in the error callback; nothing is fetched.
package com.facebook.ads;

/** Load and click callbacks, delivered on the main thread. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
