/*
 * Supplies the conversation list's rows, with a native ad row at position 0 while ad data is set.
 * getView sorts recycled views into ad or conversation rows by their content description and
 * inflates new ones with layouts chosen from screen height and theme. bindView then fills them:
 * the ad row gets its Facebook or Bat registration, font settings, texts and an icon loaded by
 * AdIconLoader, while conversation rows are bound from ConversationItem and Conversation. adIcon,
 * settingsButton, context and adListener are shared with AdIconLoader, AdTouchListener and
 * AdClickListener. release clears the context and ad state, after which preference loading and the
 * settings button stop acting.
 */
package com.dorverix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.ad.AdInfo;
import com.dorverix.ad.AdSource;
import com.dorverix.data.Conversation;
import com.dorverix.data.IdRegistry;
import com.dorverix.theme.AvatarSettings;
import com.dorverix.theme.ThemeManager;
import com.dorverix.ui.ConversationItem;
import com.dorverix.ui.ConversationListItem;
import com.dorverix.widget.MaterialRippleLayout;
import com.batmobi.Ad;
import com.batmobi.BatNativeAd;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class ConversationAdapter extends ArrayAdapter implements AbsListView.RecyclerListener
{
    /**
     * Package-visible for AdTouchListener, which starts activities with it; release sets it to
     * null.
     */
    Context									context;
    private boolean							tallScreen		= true;
    private ArrayList						items;
    private boolean							showSpecialThread;
    private Drawable						avatarDrawable;
    private String							timeFormat;
    private boolean							avatarLoaded;
    private LayoutInflater					inflater;
    private String							fontSize;
    private String							fontStyle;
    private AvatarSettings					avatarSettings;
    /**
     * Static, so one setShowDetails call affects every adapter; it only drives the unread
     * indicator of summary rows.
     */
    private static boolean					showDetails;
    private String							textStyle;
    /**
     * Static flag shared by all adapters: the next getView on any of them reloads preferences and
     * clears it, so other adapters keep their old values until it is set again.
     */
    public static boolean					needsRefresh	= true;
    /**
     * Filled from AppearancePrefs.getInboxTextColor and passed to setItemBackgroundColor; zero
     * counts as not loaded, so bindView calls loadPreferences while it stays zero.
     */
    private int					itemWidth;
    private AdInfo							adData;
    InboxAdListener adListener;
    private final boolean					inboxBackground;
    private TextView						titleView;
    private TextView						bodyView;
    private ImageView						iconView;
    private TextView						actionView;
    /**
     * Written by AdIconLoader on its worker thread; once set, bindView reuses it instead of
     * downloading again, and release recycles it.
     */
    Bitmap									adIcon;
    /**
     * Looked up on each ad bind; AdTouchListener compares the touched view to it by identity.
     */
    ImageView								settingsButton;
    private TextView						subtitleView;
    private NativeAd						facebookAd;
    private BatNativeAd						batAd;
    private Ad								batAdInfo;
    
    private final View.OnClickListener	facebookClickListener	= new AdClickListener(
    ConversationAdapter.this);
    private View.OnTouchListener					settingsTouchListener	= new AdTouchListener(ConversationAdapter.this);
    
    public ConversationAdapter(Context context, int layout, ArrayList items,
                boolean showSpecialThread, String timeFormat)
    {
        super(context, 0, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.avatarSettings = ThemeManager.getInstance(context.getApplicationContext());
        // The field is final, so a later change to this preference is not seen by this adapter.
        this.inboxBackground = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(
        "inbox_ui_background", false);
        this.showSpecialThread = showSpecialThread;
        this.items = items;
        this.timeFormat = timeFormat;
        if (fontSize == null)
            this.fontSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
            "font_size", "Normal");
        if (fontStyle == null)
            this.fontStyle = MessageUtils.getFontSetting(getContext());
        // navigation_bar_height is looked up by name in the platform resources; getIdentifier
        // returns 0 when it does not exist, leaving barHeight at 0.
        int resourceId = getContext().getResources().getIdentifier("navigation_bar_height", "dimen",
        "android");
        int barHeight = 0;
        if (resourceId > 0)
            barHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        Point size = new Point();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // For example a display height of 1794 plus a bar of 126 gives 1920, so tallScreen becomes
        // true; 1794 with no bar resource gives false.
        d.getSize(size);
        // Screens of at least 1920px (including the navigation bar) use the full-size layouts
        if (size.y + barHeight >= 1920)
            this.tallScreen = true;
        else
            this.tallScreen = false;
        if (this.avatarDrawable == null)
        {
            int dimensionPixelSize = context.getResources().getDimensionPixelSize(
            R.dimen.conv_avatar_padding);
            // With a theme active the context is cast to Activity for getResource, so the adapter
            // must then be built with an Activity context.
            if (this.avatarSettings.isThemeActive())
            {
                this.avatarDrawable = MessageUtils.scaleDrawable(avatarSettings.getResource("Drawable",
                "avatar", 0, (Activity) this.context), dimensionPixelSize, dimensionPixelSize);
            }
            else
                this.avatarDrawable = MessageUtils.scaleDrawable(context.getResources().getDrawable(
                R.drawable.ic_contact_picture), dimensionPixelSize, dimensionPixelSize);
        }
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }
    
    public void refreshTimeFormat()
    {
        // Does nothing after release, which nulls the context.
        if (this.context != null)
        {
            this.timeFormat = MessageUtils.getPinOnTopValue(this.context);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Runs before any view work so both row kinds bind with current preferences.
        if (ConversationAdapter.needsRefresh)
        {
            loadPreferences();
            ConversationAdapter.needsRefresh = false;
        }
        boolean needNewView = false;
        // Position 0 holds the ad view while an ad is loaded
        if (position == 0 && hasAd())
        {
            // Only the first ad request inflates a fresh ad view regardless of convertView;
            // needNewView then tells the checks below that position 0 wants an ad view.
            if (!this.avatarLoaded)
            {
                convertView = inflateAdView(parent);
                this.avatarLoaded = true;
            }
            needNewView = true;
        }
        // A recycled view counts as an ad row when its content description equals
        // conv_list_ad_tag; the tag is read before convertView is replaced, so later checks still
        // see the recycled view's kind.
        String adTag = null;
        if (convertView != null)
            adTag = (String) convertView.getContentDescription();
        // Drop recycled views whose kind (ad or conversation) does not fit this position
        if (convertView != null)
        {
            if (needNewView && adTag != null)
            {
                if (!(adTag.equals(getContext().getString(R.string.conv_list_ad_tag))))
                    convertView = null;
            }
            // For example, position 3 handed an ad-tagged view drops it and gets a conversation
            // layout, while position 0 with an ad and an untagged view drops it and gets an ad
            // layout.
            if (position != 0 && adTag != null)
            {
                if (adTag.equals(getContext().getString(R.string.conv_list_ad_tag)))
                    convertView = null;
            }
            if (position == 0 && adTag == null)
                convertView = null;
            else if (position == 0 && adTag != null)
            {
                if (!adTag.equals(getContext().getString(R.string.conv_list_ad_tag)))
                    convertView = null;
            }
        }
        if (convertView == null)
        {
            if (position == 0 && hasAd())
            {
                convertView = inflateAdView(parent);
            }
            else
                convertView = inflateItemView(parent);
        }
        // If the recycled view was an ad row but the ad data has since been cleared, position 0
        // gets a conversation layout instead.
        if (adTag != null)
        {
            if (adTag.equals(getContext().getString(R.string.conv_list_ad_tag)))
            {
                if (!hasAd())
                    convertView = inflateItemView(parent);
            }
        }
        // bindView returns false only when position is at or past the end of items; a fresh
        // conversation layout is then bound and returned.
        if (!bindView(convertView, position))
        {
            convertView = inflateItemView(parent);
            bindView(convertView, position);
        }
        return convertView;
    }
    
    /**
     * Binds either the ad row or a conversation row into convertView, which getView has already
     * matched to the position's kind; the ad branch casts to FrameLayout and the other to
     * MaterialRippleLayout, so a mismatched view throws ClassCastException.
     */
    private boolean bindView(View convertView, int position)
    {
        boolean success = false;
        if (itemWidth == 0)
            loadPreferences();
        if (position == 0 && hasAd())
        {
            FrameLayout adItem = (FrameLayout) convertView;
            if (adData != null)
            {
                // Only the registration for the ad's own source runs, and only when that source's
                // ad object was supplied; a Facebook ad also gets the click listener that calls
                // adListener.
                if (facebookAd != null && adData.source == AdSource.FACEBOOK)
                {
                    facebookAd.registerViewForInteraction(adItem);
                    adItem.setOnClickListener(facebookClickListener);
                }
                else
                    if (batAdInfo != null && batAd != null && adData.source == AdSource.BAT)
                    {
                        batAd.registerView(adItem, batAdInfo);
                    }
                // Looked up into fields on every bind, so release can clear the last bound ad row.
                titleView = (TextView) adItem.findViewById(R.id.ad_inbox_title);
                bodyView = (TextView) adItem.findViewById(R.id.ad_inbox_body);
                subtitleView = (TextView) adItem.findViewById(R.id.ad_inbox_subtitle);
                iconView = (ImageView) adItem.findViewById(R.id.ad_inbox_icon);
                actionView = (TextView) adItem.findViewById(R.id.ad_inbox_action_text);
                settingsButton = (ImageView) adItem.findViewById(R.id.ad_inbox_settings_button);
                // Font size is read fresh from preferences here rather than taken from the
                // fontSize field; Normal keeps the layout's own sizes.
                String adFontSize = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "font_size", "Normal");
                if (!adFontSize.equals("Normal"))
                {
                    if (titleView != null)
                        MessageUtils.applyTextSize(titleView, adFontSize);
                    if (bodyView != null)
                        MessageUtils.applyTextSize(bodyView, adFontSize);
                    if (actionView != null)
                        MessageUtils.applyTextSize(actionView, adFontSize);
                    if (subtitleView != null)
                        MessageUtils.applyTextSize(subtitleView, adFontSize);
                }
                // Fonts are applied only when the stored font setting differs from this default
                // string.
                if (!fontStyle.equals("DEFAULT;NORMAL;system;null;null;"))
                {
                    if (titleView != null)
                        MessageUtils.applyFont(getContext(), titleView);
                    if (bodyView != null)
                        MessageUtils.applyFont(getContext(), bodyView);
                    if (actionView != null)
                        MessageUtils.applyFont(getContext(), actionView);
                    if (subtitleView != null)
                        MessageUtils.applyFont(getContext(), subtitleView);
                }
                String titleContent = adData.title;
                if (!TextUtils.isEmpty(titleContent))
                {
                    if (titleView != null)
                        titleView.setText(titleContent);
                }
                String bodyContent = adData.body;
                if (!TextUtils.isEmpty(bodyContent))
                {
                    if (bodyView != null)
                        bodyView.setText(bodyContent);
                }
                // Bat ads use a fixed label and Facebook ads their call to action; for any other
                // source, or empty text, the action view keeps its current text.
                String buttonContent = null;
                if (adData.source == AdSource.BAT)
                    buttonContent = getContext().getString(R.string.visit_site_bat);
                else
                    if (adData.source == AdSource.FACEBOOK)
                        buttonContent = adData.callToAction;
                if (!TextUtils.isEmpty(buttonContent))
                {
                    if (actionView != null)
                        actionView.setText(buttonContent);
                }
                if (settingsButton != null)
                {
                    settingsButton.setOnTouchListener(settingsTouchListener);
                    settingsButton.setFocusableInTouchMode(true);
                }
                // Three cases: an icon URL with no cached icon starts AdIconLoader, which sets the
                // background when done; a cached icon on a view with no background is set
                // directly; otherwise the background is left alone.
                Drawable oldIcon = iconView.getBackground();
                String contentIconTitle = adData.iconUrl;
                if (!TextUtils.isEmpty(contentIconTitle) && adIcon == null)
                {
                    AdIconLoader task = new AdIconLoader(ConversationAdapter.this);
                    task.setIconView(iconView);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentIconTitle);
                }
                else
                    if (oldIcon == null && adIcon != null)
                    {
                        // setBackground exists from API 16; older releases use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16)
                            iconView.setBackground(new BitmapDrawable(adIcon));
                        else
                            iconView.setBackgroundDrawable(new BitmapDrawable(adIcon));
                    }
            }
        }
        else
        {
            MaterialRippleLayout itemLayout = (MaterialRippleLayout) convertView;
            itemLayout.setInboxBackground(inboxBackground);
            // The view's tag caches child views by id in a SparseArray, so findViewById runs once
            // per recycled view.
            SparseArray<View> sparseArray = (SparseArray<View>) convertView.getTag();
            View headerView = null;
            if (sparseArray == null)
            {
                sparseArray = new SparseArray<View>();
                convertView.setTag(sparseArray);
            }
            headerView = sparseArray.get(R.id.conversation_list_item);
            if (headerView == null)
            {
                headerView = convertView.findViewById(R.id.conversation_list_item);
                sparseArray.put(R.id.conversation_list_item, headerView);
            }
            final ConversationListItem headerViews = (ConversationListItem) headerView;
            if (headerViews != null && items != null)
            {
                // A position past the list returns false, making getView rebind with a fresh view.
                if (items.size() <= position)
                    return success;
                ConversationItem item = (ConversationItem) items.get(position);
                // Called before binding so a recycled row is unbound from its previous item first.
                headerViews.unbind();
                int threadId = item.getThreadId();
                // A thread id of -2 is bound as a summary from the item itself unless
                // showSpecialThread is set; every other id loads its Conversation.
                if (showSpecialThread == true || threadId != -2)
                {
                    boolean historySetting = IdRegistry.contains(threadId);
                    Conversation conv = Conversation.get(getContext(), threadId, historySetting);
                    headerViews.setAvatarDrawable(avatarDrawable);
                    headerViews.setItemBackgroundColor(itemWidth);
                    headerViews.bindConversation(getContext(), conv);
                    // The unread indicator follows item.isLocked().
                    headerViews.updateUnreadIndicator(item.isLocked() ? View.VISIBLE : View.GONE);
                    headerViews.setSearchKey(timeFormat);
                    itemLayout.setConversation(conv);
                    itemLayout.refreshState();
                    headerViews.updateEmoticonIcon(textStyle);
                    headerViews.updateFlagIcon();
                }
                else
                {
                    headerViews.setItemBackgroundColor(itemWidth);
                    headerViews.bindSummary(getContext(), item);
                    headerViews.updateFlagIcon();
                    headerViews.updateUnreadIndicator(showDetails ? View.VISIBLE : View.GONE);
                }
            }
        }
        success = true;
        return success;
    }
    
    private View inflateItemView(ViewGroup parent)
    {
        // Conversation rows use ad_item_full on tall screens and ad_item_half otherwise.
        View view = view = tallScreen ? inflater.inflate(R.layout.ad_item_full, parent, false)
                    : inflater.inflate(R.layout.ad_item_half, parent, false);
        return view;
    }
    
    /**
     * Downloads the ad icon, caches it as a PNG in the external cache directory and returns the
     * decoded bitmap, or null on failure.
     */
    static Bitmap downloadAdIcon(Context context, String urlString)
    {
        Bitmap adIcon = null;
        InputStream input = null;
        OutputStream output = null;
        try
        {
            // One fixed file, ad_icon.png under .ad in the external cache, holds the icon, so each
            // download replaces the previous one; when getExternalCacheDir returns null the
            // exception is caught and null is returned.
            String path = context.getExternalCacheDir().getPath() + "/.ad/ad_icon.png";
            File f = new File(path);
            // The old file is deleted first; if deletion fails, the exists check skips the
            // download and null is returned.
            f.delete();
            if (!f.exists())
            {
                f.getParentFile().mkdirs();
                f.createNewFile();
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                input = connection.getInputStream();
                output = new FileOutputStream(f);
                // The stream is decoded directly and the bitmap re-encoded as PNG into the file,
                // so when decoding fails the created file is left empty.
                adIcon = BitmapFactory.decodeStream(input);
                if (adIcon != null)
                {
                    adIcon.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
                // Closed and nulled here so the finally block does not close it again.
                output.close();
                output = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each close is wrapped on its own, so a stream that was never opened or fails to
            // close is ignored and the other still gets closed.
            try
            {
                input.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                output.close();
            }
            catch (Exception e)
            {
            }
        }
        return adIcon;
    }
    
    private View inflateAdView(ViewGroup parent)
    {
        View adItem;
        // Themed installs use the doodle ad layouts; tallScreen then picks full or half size.
        if (avatarSettings != null && avatarSettings.isThemeActive() == true)
        {
            adItem = tallScreen ? inflater.inflate(R.layout.ad_list_item_full_doodle, parent, false)
                        : inflater.inflate(R.layout.ad_list_item_half_doodle, parent, false);
        }
        else
        {
            adItem = tallScreen ? inflater.inflate(R.layout.ad_list_item_full, parent, false)
                        : inflater.inflate(R.layout.ad_list_item_half, parent, false);
        }
        return adItem;
    }
    
    public void setAdData(AdInfo adData)
    {
        this.adData = adData;
    }
    
    private boolean hasAd()
    {
        return adData != null;
    }
    
    /**
     * Drops the adapter's references to views, the ad and the icon; afterwards loadPreferences,
     * refreshTimeFormat and AdTouchListener do nothing, since they check context first.
     */
    public void release()
    {
        if (avatarDrawable != null)
        {
            avatarDrawable.setCallback(null);
            avatarDrawable = null;
        }
        inflater = null;
        context = null;
        if (adData != null)
        {
            adData.destroy();
            adData = null;
        }
        if (titleView != null)
            titleView.setText(null);
        if (bodyView != null)
            bodyView.setText(null);
        if (subtitleView != null)
            subtitleView.setText(null);
        if (iconView != null)
            iconView.setBackgroundDrawable(null);
        if (actionView != null)
            actionView.setText(null);
        // The icon view's background is cleared above before the bitmap is recycled.
        if (adIcon != null)
        {
            adIcon.recycle();
            adIcon = null;
        }
    }
    
    @Override
    public void onMovedToScrapHeap(View view)
    {
        // Views lacking a conversation_list_item child are skipped.
        final ConversationListItem headerView = (ConversationListItem) view.findViewById(R.id.conversation_list_item);
        if (headerView != null)
        {
            headerView.unbind();
        }
    }
    
    public static void setShowDetails(boolean show)
    {
        showDetails = show;
    }
    
    /**
     * Unchecks every listed conversation; stops quietly if the list shrinks during the loop.
     */
    public void markAllItemsRead()
    {
        // N is taken once, so items added during the loop are not visited.
        int startingPosition = 0;
        int N = getCount();
        for (int i = startingPosition; i < N; i++)
        {
            ConversationItem item = null;
            try
            {
                item = (ConversationItem) getItem(i);
            }
            catch (IndexOutOfBoundsException e)
            {
                return;
            }
            Conversation c = Conversation.get(getContext(), item.getThreadId(), false);
            c.setChecked(false);
        }
    }
    
    /**
     * Static, so setting it affects the next getView of any adapter.
     */
    public static void setNeedsRefresh(boolean b)
    {
        needsRefresh = b;
    }
    
    public void loadPreferences()
    {
        // textStyle comes from getMuteList and itemWidth from getInboxTextColor; both keep their
        // old values after release.
        if (this.context != null)
        {
            this.textStyle = MessageUtils.getMuteList(this.context);
            this.itemWidth = AppearancePrefs.getInboxTextColor(this.context);
        }
    }
    
    public void setAdListener(InboxAdListener adListener)
    {
        this.adListener = adListener;
    }
    
    public void setFacebookAd(NativeAd facebookAd)
    {
        this.facebookAd = facebookAd;
    }
    
    public NativeAd getFacebookAd()
    {
        return this.facebookAd;
    }
    
    public void setBatAd(BatNativeAd batAd)
    {
        this.batAd = batAd;
    }
    
    public void setBatAdInfo(Ad batAdInfo)
    {
        this.batAdInfo = batAdInfo;
    }
}
