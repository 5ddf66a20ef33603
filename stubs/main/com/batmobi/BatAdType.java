// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

/** Ad formats. */
public enum BatAdType {
    NATIVE(1);

    private final int type;

    BatAdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
