// Stand-in for the Facebook Audience Network SDK (4.x API), which no registry serves: a load ends in the error callback; nothing is fetched.
package com.facebook.ads;

/** The reason a load failed. */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
