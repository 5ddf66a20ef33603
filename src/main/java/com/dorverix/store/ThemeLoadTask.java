/*
 * Loads the online theme list in the background. On a worker thread it reads the theme JSON and
 * turns each element of its themes array into a ThemeEntry. It then drops packages that
 * MessageUtils reports as installed and queues the rest. On the UI thread onPostExecute merges the
 * queue into themeView.themes and dispatches on the request code. Queued entries are numbered from
 * themeView.pageNumber, which this task advances.
 */
package com.dorverix.store;

import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.dorverix.snapmessage.SnapMessageHelper;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ThemeLoadTask extends AsyncTask {
    final ThemeOnlineView themeView;
    private final List<ThemeEntry> pendingThemes = new ArrayList<ThemeEntry>();
    private boolean clearThemes;
    
    private ThemeLoadTask(final ThemeOnlineView themeView) {
        this.themeView = themeView;
    }
    
    ThemeLoadTask(final ThemeOnlineView themeView, final byte b) {
        this(themeView);
    }
    
    /**
     * Returns the request code passed to execute, or 0 when neither the config nor the raw text
     * yields any JSON. If loadTask is already cancelled the work is skipped, but the code is still
     * returned.
     */
    private Integer loadThemes(final Integer... params) {
        if (!this.themeView.loadTask.isCancelled()) {
            String fromLocal;
            try {
                // A failure reading the config falls back to the view's raw text.
                fromLocal = ThemeConfigService.readThemeConfig();
            }
            catch (Exception ex) {
                fromLocal = this.themeView.readRawText();
            }
            if (fromLocal == null) {
                return 0;
            }
            final List<String> keys = new ArrayList<String>();
            final Map<String, ThemeEntry> map = new HashMap<String, ThemeEntry>();
            final List themeActivities = ThemeConfigService.queryThemeActivities(this.themeView.context);
            final List<String> list = new ArrayList<String>();
            for (final ResolveInfo info : (List<ResolveInfo>)themeActivities) {
                list.add(info.activityInfo.packageName);
            }
            try {
                final JSONArray jsonArray = new JSONObject(fromLocal).getJSONArray("themes");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final ThemeEntry item = new ThemeEntry();
                    item.sourcePackage = jsonObject.optString("package_name");
                    // Entries whose package exposes a theme activity are skipped. If no such
                    // activities were found, every entry is kept.
                    if (list.size() <= 0 || !list.contains(item.sourcePackage)) {
                        item.title = jsonObject.optString("theme_name_en");
                        final String resolvedPackage = ThemeConfigService.resolveThemePackageName(this.themeView.context, item.sourcePackage, item.title);
                        // A null resolved name clears sourcePackage and falls back to the JSON
                        // package_name. ThemeAdapter then loads from packageName rather than
                        // sourcePackage.
                        if (resolvedPackage == null) {
                            item.sourcePackage = null;
                            item.packageName = jsonObject.optString("package_name");
                        }
                        else {
                            item.packageName = resolvedPackage;
                        }
                        item.selected = ThemeOnlineView.isCurrentTheme(this.themeView, item.packageName);
                        // previewKey holds the local icon path for the title, and subtitle holds
                        // the theme_preview value. ThemeAdapter decodes the file if it exists and
                        // otherwise downloads using subtitle.
                        item.previewKey = ThemeConfigService.getIconPath(item.title);
                        item.subtitle = jsonObject.optString("theme_preview");
                        item.priority = jsonObject.optInt("new_hot_tag");
                        String key = item.packageName;
                        // Entries sharing a package get a random suffix so each keeps its own key
                        if (map.get(item.packageName) != null) {
                            // Example: a second entry for package p is stored under "p__" plus the
                            // result of randomSuffix(5). A third entry also finds p set and gets
                            // its own suffix, because the check always looks up the bare package
                            // name.
                            final String randomSuffix = SnapMessageHelper.randomSuffix(5);
                            final StringBuilder sb = new StringBuilder(String.valueOf(key));
                            sb.append("__");
                            sb.append(randomSuffix);
                            key = sb.toString();
                        }
                        keys.add(key);
                        map.put(key, item);
                    }
                }
                // All keys, suffixed ones included, go to removeInstalledPackages. An empty result
                // sets clearThemes, so onPostExecute empties the list instead of appending.
                final List remaining = MessageUtils.removeInstalledPackages(this.themeView.context, keys);
                if (remaining.size() <= 0) {
                    this.clearThemes = true;
                }
                else {
                    for (final String packageKey : (List<String>)remaining) {
                        final ThemeEntry item2 = map.get(packageKey);
                        // pageNumber is read and advanced on the worker thread, giving each queued
                        // entry the next position in order.
                        item2.position = this.themeView.pageNumber++;
                        this.pendingThemes.add(item2);
                    }
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return params[0];
    }
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return this.loadThemes((Integer[])params);
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread after loadThemes. Clearing before addAll makes an empty result
        // replace the list rather than leave stale entries.
        final Integer code = (Integer)result;
        super.onPostExecute((Object)code);
        if (this.clearThemes) {
            this.themeView.themes.clear();
        }
        this.themeView.themes.addAll(this.pendingThemes);
        ThemeOnlineView.loading = true;
        if (this.themeView.progressDialog != null) {
            this.themeView.progressDialog.dismiss();
        }
        // Code 0 only dismisses the dialog. Code 1 calls showThemes, and any other code calls
        // refreshAdapter.
        if (code.intValue() != 0) {
            if (code.intValue() == 1) {
                ThemeOnlineView.showThemes(this.themeView);
            }
            else {
                ThemeOnlineView.refreshAdapter(this.themeView);
            }
        }
    }
}
