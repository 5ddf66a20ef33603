/*
 * Handles a choice from one installed theme's action menu. The clicked item's tag text is matched
 * case-insensitively against the localized labels for apply, share, rate and delete. Each action
 * works on the position, package, name and preview path fixed when the listener was built. The
 * owning view's dialog is dismissed after any click.
 */
package com.dorverix.store;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dorverix.R;
import com.dorverix.util.MessageUtils;

final class ThemeInstalledItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeInstalledView view;
    private final String packageName;
    private final String previewPath;
    private final int position;
    private final String themeName;
    
    ThemeInstalledItemClickListener(final ThemeInstalledView view, final int position, final String packageName, final String themeName, final String previewPath) {
        this.view = view;
        this.position = position;
        this.packageName = packageName;
        this.themeName = themeName;
        this.previewPath = previewPath;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int itemPosition, final long id) {
        // The parameter view is the clicked menu item. this.view is the installed-themes view that
        // owns context, themes and the dialog.
        final String action = view.getTag().toString();
        if (action.equalsIgnoreCase(this.view.context.getString(R.string.text_apply))) {
            ThemeInstalledView.selectTheme(this.view, this.position);
        }
        if (action.equalsIgnoreCase(this.view.context.getString(R.string.text_share))) {
            // An entry without a package shares the app itself instead. Likewise, rate falls back
            // to this app's own store page.
            if (this.packageName != null) {
                MessageUtils.shareText(this.view.context, this.themeName, this.packageName);
            }
            else {
                MessageUtils.shareApp((Context) this.view.context);
            }
        }
        if (action.equalsIgnoreCase(this.view.context.getString(R.string.text_rate_review))) {
            if (this.packageName != null) {
                MessageUtils.openAppStore(this.view.context, this.packageName);
            }
            else {
                MessageUtils.openAppStore(this.view.context, this.view.context.getPackageName());
            }
        }
        if (action.equalsIgnoreCase(this.view.context.getString(R.string.delete))) {
            // Removing the theme that is currently applied falls back to the first entry
            if (((ThemeEntry) this.view.themes.get(this.position)).sourcePackage != null) {
                final String defaultPackage = ThemeConfigService.getThemePackage(this.view.getContext(), ThemeInstalledView.selectedPackage);
                final String themePackage = ThemeConfigService.getThemePackage(this.view.getContext(), this.previewPath);
                if (TextUtils.equals((CharSequence)defaultPackage, (CharSequence)themePackage)) {
                    ThemeInstalledView.selectTheme(this.view, 0);
                }
            }
            else if (TextUtils.equals((CharSequence)ThemeInstalledView.selectedPackage, (CharSequence)this.packageName)) {
                ThemeInstalledView.selectTheme(this.view, 0);
            }
            MessageUtils.uninstallPackage(this.view.context, this.packageName);
        }
        if (this.view.dialog != null) {
            this.view.dialog.dismiss();
        }
    }
}
