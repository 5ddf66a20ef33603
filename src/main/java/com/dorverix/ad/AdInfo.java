package com.dorverix.ad;

/**
 * The ad shown in the conversation list: the network it came from and what the row displays.
 */
public class AdInfo {
    public AdSource source;
    // Batmobi ads
    public String name;
    public String description;
    public String icon;
    public String packageName;
    public String placementId;
    // Facebook ads
    public String title;
    public String body;
    public String iconUrl;
    public String callToAction;

    /** Drops what the row showed once the list or the screen goes away. */
    public void destroy() {
        name = description = icon = packageName = placementId = null;
        title = body = iconUrl = callToAction = null;
    }
}
