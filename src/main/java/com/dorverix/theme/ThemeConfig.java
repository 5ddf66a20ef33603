/*
 * Holds the settings of one theme: its id, package name, whether it animates, font name, mode and
 * version. Defaults are the default theme id, package "com.dorverix", mode 0 and version 1. Only
 * the package name and the version can be read back.
 */
package com.dorverix.theme;

import java.util.HashMap;

public final class ThemeConfig {
    private boolean animated;
    private String font;
    private int flags = 0;
    private HashMap extras = new HashMap();
    /**
     * This is read when each instance is created, so it takes whatever ThemeManager.defaultThemeId
     * holds at that moment.
     */
    private int id = ThemeManager.defaultThemeId;
    private int mode = 0;
    private String packageName = "com.dorverix";
    private int version = 1;

    public final void setId(int i) {
        this.id = i;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final void setAnimated(boolean z) {
        this.animated = z;
    }

    public final void setVersion(int i) {
        this.version = i;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setFont(String str) {
        this.font = str;
    }

    public final void setMode(int i) {
        this.mode = i;
    }
}
