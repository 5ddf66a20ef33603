/*
 * Menu item record used by the dialog's list: it keeps a title, ids, an order, an icon resource
 * id, an intent and a click listener. It gets its menu info and position from the click listener
 * just before the callbacks run. The owning dialog supplies the context for loading the icon and
 * for resolving title resources. Most other MenuItem methods return null, zero or false and store
 * nothing.
 */
package com.dorverix.contextmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class ContextMenuItem implements MenuItem {
    /**
     * Supplies the context for getIcon and setTitle(int).
     */
    final ContextMenuDialog dialog;
    private int groupId;
    private int order;
    private int itemId;
    private int iconResId;
    private String title;
    private Intent intent;
    private ContextMenu.ContextMenuInfo menuInfo;
    /**
     * Package-visible so the click listener can read it directly; null means no callback.
     */
    OnMenuItemClickListener clickListener;
    private int position;
    
    /**
     * Plain String form of the title, read by the adapter to fill each row.
     */
    public final String getTitleText() {
        return title;
    }
    
    /**
     * Contextメニューをクリックした場合のポジションをセットします。
     */
    public final void setPosition(int position) {
        this.position = position;
    }
    /**
     * The icon, intent and click listener start empty; setIcon(int), setIntent and
     * setOnMenuItemClickListener fill them in later.
     */
    public ContextMenuItem(ContextMenuDialog dialog, String title, int itemId, int groupId, int order) {
        this.dialog = dialog;
        this.title = title;
        this.itemId = itemId;
        this.groupId = groupId;
        this.order = order;
        this.clickListener = null;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Drawable getIcon() {
        final Context context = dialog.getContext();
        // A fresh Drawable is loaded on every call; an id of 0, which is the default, or a
        // negative id means no icon.
        return context == null || iconResId <= 0 ? null : context.getResources().getDrawable(iconResId);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return menuInfo;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Always false; the dialog's adapter and click listener do not consult these flags.
        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }
    
    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        // Unsupported setters return null instead of this item, so a chained call after one of
        // them throws NullPointerException.
        return null;
    }

    @Override
    public MenuItem setActionView(View view) {
        return null;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return null;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return null;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        return null;
    }
    
    @Override
    public MenuItem setChecked(boolean checked) {
        return null;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        return null;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // The drawable is dropped; only an icon set by resource id is shown in rows.
        return this;
    }
    
    @Override
    public MenuItem setIcon(int iconRes) {
        // getIcon resolves the stored id each time it is called.
        this.iconResId = iconRes;
        return this;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        // The click listener starts this intent before calling the item's click listener.
        this.intent = intent;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return null;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        clickListener = menuItemClickListener;
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return null;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolved immediately through the dialog's context and stored as a String.
        this.title = dialog.getContext().getString(title);
        return this;
    }
    
    @Override
    public MenuItem setTitle(CharSequence title) {
        // Stored as a String; a null title throws NullPointerException.
        this.title = title.toString();
        return this;
    }
    
    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return null;
    }
    
    @Override
    public MenuItem setVisible(boolean visible) {
        return null;
    }

    public void setMenuInfo(ContextMenu.ContextMenuInfo menuInfo) {
        // Set by the click listener from the dialog's menu info before any callback runs.
        this.menuInfo = menuInfo;
    }
}
