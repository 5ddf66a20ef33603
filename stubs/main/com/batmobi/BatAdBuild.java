// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

import android.content.Context;

/** The parameters of one ad request. */
public class BatAdBuild {
    final Context context;
    final String placementId;
    final int adType;
    final IAdListener listener;

    BatAdBuild(Builder builder) {
        context = builder.context;
        placementId = builder.placementId;
        adType = builder.adType;
        listener = builder.listener;
    }

    public static class Builder {
        final Context context;
        final String placementId;
        final int adType;
        final IAdListener listener;

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            this.context = context;
            this.placementId = placementId;
            this.adType = adType;
            this.listener = listener;
        }

        public BatAdBuild build() {
            return new BatAdBuild(this);
        }
    }
}
