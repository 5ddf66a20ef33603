// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A loaded native ad response; this stand-in never creates one with ads in it. */
public class BatNativeAd {
    private final List<Ad> ads = new ArrayList<Ad>();

    public List<Ad> getAds() {
        return ads;
    }

    /** Releases the ads. */
    public void clean() {
        ads.clear();
    }

    /** Would track impressions and clicks on the view; does nothing here. */
    public void registerView(View view, Ad ad) {
    }
}
