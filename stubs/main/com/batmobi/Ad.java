// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

/** One ad of a native ad response. */
public interface Ad {
    String getName();

    String getDescription();

    String getIcon();

    String getPackageName();
}
