/*
 * Plain mutable record for one entry in a theme grid, whose fields are set directly by the views
 * that build the lists.
 */
package com.dorverix.store;

public final class ThemeEntry {
    
    public String title;
    public boolean selected = false;
    public String subtitle;
    public int position;
    public String sourcePackage;
    public String previewKey; 
    public String packageName;
    public boolean hidden = false;
    public int priority = 0;

}
