/*
 * Dialog that acts as a Menu: callers add items through the four-argument add overloads, then show
 * builds a list adapter over them and displays a full-width list under a header. Clicks go to a
 * ContextMenuItemClickListener that holds the position given at construction and uses the owner
 * activity and the adapter set here. The remaining Menu methods do nothing, or return null, false
 * or zero, whatever has been added.
 */
package com.dorverix.contextmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;

import java.util.ArrayList;
import java.util.List;

public final class ContextMenuDialog extends Dialog implements Menu {
    private List items;
    private View headerView;
    private ListView listView;
    private View contentView;
    ContextMenu.ContextMenuInfo menuInfo;
    ContextMenuAdapter adapter;
    public ContextMenuDialog(Context context, View targetView, int position, long id) {
        super(context, R.style.Dialog_Unit);

        // The owner activity is set only for Activity contexts; without it, item clicks just
        // dismiss the dialog.
        if (context != null && context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        // ダイアログをカスタマイズ
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.context_menu, null, false);
        // setContentView follows requestWindowFeature, which the platform requires to be called
        // before any content is set.
        setContentView(contentView);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the dialog across the screen width while its height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        
        // Built once from the constructor arguments and handed to each item when it is clicked.
        menuInfo = new AdapterView.AdapterContextMenuInfo(targetView, position, id);
        headerView = contentView.findViewById(R.id.layoutHeader);
        listView = (ListView) contentView.findViewById(R.id.listViewContextMenu);
        // The listener keeps the constructor's position, not the index of the clicked row.
        listView.setOnItemClickListener(new ContextMenuItemClickListener(this, position));
    }

    public void setHeaderText(CharSequence text) {
        // The header text view is looked up on each call; both header setters only change its
        // text.
        TextView tvContextHead = (TextView) headerView.findViewById(R.id.tvContextHead);
        tvContextHead.setText(text);
    }

    public void setHeaderTextResId(int resid) {
        TextView tvContextHead = (TextView) headerView.findViewById(R.id.tvContextHead);
        tvContextHead.setText(resid);
    }
    
    @Override
    public void show() {
        // With no items the dialog is never displayed. Otherwise a new adapter is built on each
        // show, so items added later appear the next time it is shown.
        if (items != null && items.size() != 0) {
            adapter = new ContextMenuAdapter(this, getContext(), R.layout.context_menu_item, items);
            listView.setAdapter(adapter);
            super.show();
        }
    }
    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // The list is created on the first add. Items keep the order of the add calls, and the
        // order argument is only stored on the item.
        if (items == null) {
            items = new ArrayList(5);
        }
        ContextMenuItem item = new ContextMenuItem(this, title.toString(), itemId, groupId, order);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // Resolves the string resource and delegates, so both overloads build the same kind of
        // item.
        return add(groupId, itemId, order, getContext().getString(titleRes));
    }

    /**
     * Overloads without ids add nothing and return null.
     */
    @Override
    public MenuItem add(int titleRes) {
        return null;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return null;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void close() {
    }

    @Override
    public MenuItem findItem(int id) {
        return null;
    }

    @Override
    public MenuItem getItem(int index) {
        return null;
    }

    @Override
    public boolean hasVisibleItems() {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void removeItem(int id) {
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    @Override
    public int size() {
        // Always returns 0, however many items were added.
        return 0;
    }
}
