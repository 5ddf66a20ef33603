/*
 * Hosts the appearance settings: font size and font choice, a font scan dialog, inbox and
 * conversation wallpapers, custom color summaries and a bubble style picker. onCreate looks up
 * preferences by key and wires them to shared change and click listeners. onPreferenceTreeClick
 * either opens a dialog or launches an image picker with request code 103 or 104, and
 * onActivityResult passes the picked image on to cropWallpaper. hasCustomConversationBackground
 * starts from whether the conversation wallpaper file exists, and both the click and the result
 * handling update it. A font change sets needsRestart, which onDestroy acts on after a short
 * delay.
 */
package com.dorverix.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.tracking.Analytics;
import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;
import com.dorverix.font.FontListPreference;
import com.dorverix.font.FontHelper;
import com.dorverix.font.OnFontChangedListener;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.StoragePaths;

import java.io.File;

public class AppearanceActivity extends BasePreferenceActivity implements OnFontChangedListener {
    ListPreference fontSizePref;
    FontListPreference themeFontPref;
    Preference scanFontPref;
    CheckBoxPreference conversationBackgroundPref;
    Preference inboxTextColorPref;
    private Preference conversationSentBubbleColorPref;
    private Preference conversationSentTextColorPref;
    private Preference conversationReceivedBubbleColorPref;
    private Preference conversationReceivedTextColorPref;
    private Preference bubbleStylePref;
    /**
     * Set only by onFontChanged and read only in onDestroy, where it decides whether ExitRunnable
     * is posted.
     */
    boolean needsRestart;
    private CheckBoxPreference inboxBackgroundPref;
    private CheckBoxPreference inboxBackgroundBlurPref;
    public final String className = AppearanceActivity.class.getSimpleName();

    private final int noneValue = 0;
    private final int oneValue = 1;
    private float fontScale = 0;

    /**
     * Decides what the next click on the conversation background checkbox does: with false it
     * launches the picker, and with true it deletes conversation_ui.png.
     */
    private boolean hasCustomConversationBackground;
    /**
     * Each listener is built once per activity instance with a reference to this activity and is
     * shared by several preferences.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new AppearancePreferenceChangeListener(this);
    private Preference.OnPreferenceClickListener preferenceClickListener = new AppearancePreferenceClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.appearance_preferences);
        fontSizePref = (ListPreference) findPreference("font_size");
        fontSizePref.setOnPreferenceChangeListener(preferenceChangeListener);
        themeFontPref = (FontListPreference) findPreference("pref_theme_select_font");
        themeFontPref.setOnPreferenceChangeListener(preferenceChangeListener);
        themeFontPref.setFontChangeListener(this);
        scanFontPref = findPreference("pref_theme_scan_font");
        // The scan font preference is the only lookup checked for null; every other key must exist
        // in appearance_preferences, or the first call on its result throws NullPointerException.
        if (scanFontPref != null) {
            scanFontPref.setOnPreferenceClickListener(preferenceClickListener);
        }
        inboxBackgroundPref = (CheckBoxPreference) findPreference("inbox_ui_background");
        inboxBackgroundBlurPref = (CheckBoxPreference) findPreference("inbox_ui_background_blur");
        conversationBackgroundPref = (CheckBoxPreference) findPreference("conversation_ui_background");
        String fileName = StoragePaths.getWallpaperDirectory() + "/conversation_ui.png";
        // The checkbox takes its state from the file on disk rather than from the stored
        // preference value, so a missing file shows as unchecked on each creation.
        hasCustomConversationBackground = new File(fileName).exists();
        conversationBackgroundPref.setChecked(hasCustomConversationBackground);
        inboxTextColorPref = findPreference("pref_appearance_inbox_ui_text_color");
        inboxTextColorPref.setOnPreferenceChangeListener(preferenceChangeListener);
        conversationSentBubbleColorPref = findPreference("pref_appearance_conversation_ui_sent_bubble_color");
        conversationSentTextColorPref = findPreference("pref_appearance_conversation_ui_sent_text_color");
        conversationReceivedBubbleColorPref = findPreference("pref_appearance_conversation_ui_received_bubble_color");
        conversationReceivedTextColorPref = findPreference("pref_appearance_conversation_ui_received_bubble_text_color");
        bubbleStylePref = findPreference("pref_appearance_conversation_ui_bubble_style");
    }

    @Override
    public final void onFontChanged() {
        needsRestart = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (needsRestart) {
            // new Handler() binds to the looper of the calling thread, which for onDestroy is the
            // main thread, so ExitRunnable runs there 100 ms after the activity is destroyed.
            new Handler().postDelayed(new ExitRunnable(this), 100);
        }
    }

    /**
     * Shows a dialog with a path line and a count line, starting from a count of 0, then starts
     * the scan with a FontProgressHandler that receives both views and the dialog. Touches outside
     * the dialog do not cancel it, and the cancel button and key presses go to listeners that also
     * hold the scanner.
     */
    void showScanFontDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_scan_font, null);
        TextView fontPathView = (TextView) view.findViewById(R.id.scan_font_path);
        TextView fontCountView = (TextView) view.findViewById(R.id.scan_font_count);
        fontCountView.setText(getString(R.string.scan_font_found_count, 0));
        FontHelper scanner = FontHelper.getInstance();
        dialog.setTitle(R.string.scan_font_title).setView(view).setNegativeButton(R.string.cancel, new FontCancelClickListener(this, scanner)).create();
        android.support.v7.app.AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new FontDialogKeyListener(this, scanner));
        // Any exception from show() is swallowed and the scan below still starts.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
        scanner.startScan(this, new FontProgressHandler(this, fontPathView, fontCountView, alertDialog));
        Analytics.onEvent(this, "click_setting_appearance_scan_font");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fontSizePref != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The summary shows the raw stored string and falls back to Normal when font_size has
            // never been saved.
            String fontSizeName = prefs.getString("font_size", "Normal");
            fontSizePref.setSummary(fontSizeName);
        }
        // Summaries are recomputed here and again in onWindowFocusChanged, so a color stored while
        // this window lacked focus appears once focus returns.
        refreshSummaries();
        Analytics.onPageStart("AppearanceActivity");
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("AppearanceActivity");
        Analytics.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshSummaries();
    }

    private void refreshSummaries() {
        // Each color is compared against -2. A value of -2 shows the not-set word and any other
        // value shows the set word. All five preference fields must be non-null, because onCreate
        // does not check them.
        boolean inboxTextColorSwitched = AppearancePrefs.getInboxTextColor(this) != -2;
        boolean sentBubbleColorSwitched = AppearancePrefs.getSentBubbleColor(this) != -2;
        boolean sentTextColorSwitched = AppearancePrefs.getSentTextColor(this) != -2;
        boolean receivedBubbleColorSwitched = AppearancePrefs.getReceivedBubbleColor(this) != -2;
        boolean receivedBubbleTextColorSwitched = AppearancePrefs.getReceivedBubbleTextColor(this) != -2;

        String notSetWord = getString(R.string.appearance_custom_color_not_set);
        String setWord = getString(R.string.appearance_custom_color_set);
        inboxTextColorPref.setSummary(inboxTextColorSwitched ? setWord : notSetWord);
        conversationSentBubbleColorPref.setSummary(sentBubbleColorSwitched ? setWord : notSetWord);
        conversationSentTextColorPref.setSummary(sentTextColorSwitched ? setWord : notSetWord);
        conversationReceivedBubbleColorPref.setSummary(receivedBubbleColorSwitched ? setWord : notSetWord);
        conversationReceivedTextColorPref.setSummary(receivedBubbleTextColorSwitched ? setWord : notSetWord);
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Dispatches on the key of the clicked preference; keys not listed take no action here,
        // and every click still reaches the superclass.
        switch (preference.getKey()) {
            case "inbox_ui_background":
                // A CheckBoxPreference toggles itself before this callback runs, so the picker
                // launches only when the box has just become checked.
                if (((CheckBoxPreference) preference).isChecked()) {
                    MessageUtils.pickImage(AppearanceActivity.this, 103);
                }
                Analytics.onEvent(this, "click_setting_appearance_inbox_cust_bg");
                break;
            case "conversation_ui_background":
                // Goes by the flag rather than the checkbox: with no custom background it picks an
                // image with code 104, and otherwise it deletes the file and clears the flag.
                if (!hasCustomConversationBackground) {
                    MessageUtils.pickImage(AppearanceActivity.this, 104);
                } else {
                    String fileName = StoragePaths.getWallpaperDirectory() + "/conversation_ui.png";
                    new File(fileName).delete();
                    hasCustomConversationBackground = false;
                }
                Analytics.onEvent(this, "click_setting_appearance_conv_cust_bg");
                break;
            case "inbox_ui_background_blur":
                Analytics.onEvent(this, "click_setting_appearance_inbox_bg_blur");
                break;
            case "pref_appearance_conversation_ui_bubble_style":
                android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this,
                        android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.setTitle(R.string.appearance_conv_bubble_style);
                ListAdapter adapter = new BubbleStyleAdapter(this);
                ListView listView = new ListView(this);
                listView.setAdapter(adapter);
                listView.setDivider(null);
                // setScrollBarFadeDuration is called only on API 16 and above, and any exception
                // it throws is ignored.
                if (Build.VERSION.SDK_INT >= 16) {
                    try {
                        listView.setScrollBarFadeDuration(0);
                    } catch (Exception e) {

                    }
                }
                dialog.setView(listView);
                dialog.setNegativeButton(R.string.cancel, new AppearanceDismissListener(this));
                android.support.v7.app.AlertDialog alertDialog = dialog.show();
                // The item click listener is attached after show() so that it receives the dialog
                // instance that show() returns.
                listView.setOnItemClickListener(new BubbleStyleItemClickListener(this, alertDialog));
                break;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 103 and 104 match the ones passed to pickImage in onPreferenceTreeClick; any other
        // request code is ignored.
        switch (requestCode) {
            case 103: {
                // For the inbox, null data resets the checkbox only when the result is not
                // RESULT_OK, so RESULT_OK with null data leaves it checked. With data, the Uri is
                // cropped with code 100.
                if (data == null) {
                    if (resultCode != Activity.RESULT_OK) {
                        resetPreference("inbox_ui_background");
                        break;
                    }
                    break;
                }
                Uri fileUri = data.getData();
                MessageUtils.cropWallpaper(AppearanceActivity.this, fileUri, 100, null);
                break;
            }
            case 104:
                // For the conversation, null data always unchecks the preference and clears the
                // flag. Otherwise the flag is set before cropping starts with code 101.
                if (data == null) {
                    // Reset to default wallpaper
                    resetPreference("conversation_ui_background");
                    hasCustomConversationBackground = false;
                } else {
                    // Chose a new wallpaper
                    hasCustomConversationBackground = true;
                    Uri fileUri = data.getData();
                    MessageUtils.cropWallpaper(AppearanceActivity.this, fileUri, 101, null);
                }
                break;
        }
    }

    /**
     * Keeps the checkbox and the stored value in agreement by unchecking the box and synchronously
     * committing false under the same key. The key must name a CheckBoxPreference on this screen,
     * or the cast throws.
     */
    private void resetPreference(String preference) {
        ((CheckBoxPreference) findPreference(preference)).setChecked(false);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(preference, false).commit();
    }
}
