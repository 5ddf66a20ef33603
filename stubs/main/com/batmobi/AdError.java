// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

/** The reason a load failed. */
public class AdError {
    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
