package com.dorverix.lib.ui;

/**
 * One entry of a drop-down menu; id tells the menu's listener which entry was picked.
 */
public final class DropDownItem {
    public final int id;
    public final String title;
    public final boolean checked;

    public DropDownItem(int id, String title, boolean checked) {
        this.id = id;
        this.title = title;
        this.checked = checked;
    }
}
