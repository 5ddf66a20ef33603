/*
 * Shows emoji in an expandable seven-column grid and keeps a list of recently used emoji strings
 * in default shared preferences. Which groups appear depends on whether the plugins package is
 * installed. With it, five groups appear, plus a leading recent group when the first recent entry
 * resolves. Without it, one group holds the first 85 emoji of EmojiGroupOne. Recents are read once
 * into recentSmileys, moved to the front on use by addRecentSmiley, turned into Emoji objects when
 * the view becomes visible, and written back and dropped on detach.
 */
package com.dorverix.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorverix.R;
import com.dorverix.emoji.model.Emoji;
import com.dorverix.emoji.model.EmojiGroupFive;
import com.dorverix.emoji.model.EmojiGroupFour;
import com.dorverix.emoji.model.EmojiGroupOne;
import com.dorverix.emoji.model.EmojiGroupThree;
import com.dorverix.emoji.model.EmojiGroupTwo;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.stickheaderlistview.AnimatedExpandableGridView;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;

public class SmileyView extends LinearLayout
{
    /**
     * Rows of the grid. Index 0 holds recent emoji only in the six-group plugin layout.
     */
    Emoji[][] emojiGroups;
    AnimatedExpandableGridView emojiGrid;
    LayoutInflater inflater;
    /**
     * Stays -1 until setSelectedGroup is called.
     */
    private int selectedGroup = -1;
    /**
     * A raw list of strings. It is null until loadRecentSmileys runs and again after
     * onDetachedFromWindow.
     */
    ArrayList recentSmileys;
    SmileyExpandableAdapter emojiAdapter;
    /**
     * Set only by the SmileyTab constructor; the AttributeSet constructor leaves it false.
     */
    boolean pluginsInstalled;
    /**
     * The count copied into the single built-in group. EmojiGroupOne.emojis needs at least this
     * many entries, or arraycopy throws.
     */
    private final int defaultSmileyCount = 85;
    private ComponentCallbacks2 callbacks;
    private BroadcastReceiver packageReceiver;
    private final String viewTag = "download_view";

    /**
     * This constructor creates only the callbacks and receiver. The inflater, grid, adapter,
     * recents and emojiGroups stay unset.
     */
    public SmileyView(Context ctx, AttributeSet atrib) {
        super(ctx, atrib);        
        callbacks = new SmileyViewMemoryCallbacks(this);
        packageReceiver = new SmileyPackageReceiver(this);
    }

    public SmileyView(Context ctx, SmileyTab tab) {
        super(ctx);              
        callbacks = new SmileyViewMemoryCallbacks(this);
        packageReceiver = new SmileyPackageReceiver(this);
        setOrientation(VERTICAL);
        final Context ctx2 = this.getContext();
        inflater = (LayoutInflater) ctx2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pluginsInstalled = MessageUtils.isPackageInstalled(ctx2, "com.dorverix.emoji.plugins");
        // Recents are loaded before refreshRecentEmojis reads them, and both run before
        // updateEmojiGroups looks at recentEmojis.
        loadRecentSmileys();
        refreshRecentEmojis();
        // Other tabs inflate no grid and leave emojiAdapter null, which onVisibilityChanged checks
        // for.
        if (tab == SmileyTab.EMOJI) {
            updateEmojiGroups();
            setupGrid();            
        }
    }

    private void setupGrid() {        
        inflater.inflate(R.layout.emoji_view, this);
        emojiGrid = (AnimatedExpandableGridView) this.findViewById(R.id.emoji_grid);  
        emojiGrid.setAnimationEnabled(pluginsInstalled);      
        emojiGrid.setNumColumns(7);
        emojiAdapter = new SmileyExpandableAdapter(this, getContext());
        emojiGrid.setAdapter(emojiAdapter);
        // Every group starts expanded.
        for (int i = 0; i < emojiAdapter.getGroupCount(); i++) {
            emojiGrid.expandGroup(i);
        }
        emojiGrid.setOnGroupClickListener(new SmileyGroupClickListener(this));
        emojiGrid.setOnChildClickListener(new SmileyChildClickListener(this));
    }

    final void updateEmojiGroups()
    {
        if (pluginsInstalled) {
            // Recents count as present only when the first entry resolved to an Emoji.
            if (recentEmojis != null && recentEmojis.length>0 && recentEmojis[0] != null) {
                // This six-group array is rebuilt on every call, whereas the five-group and
                // one-group arrays are reused.
                emojiGroups = new Emoji[6][];
                emojiGroups[0] = recentEmojis;
                emojiGroups[1] = EmojiGroupOne.emojis;
                emojiGroups[2] = EmojiGroupTwo.emojis;
                emojiGroups[3] = EmojiGroupThree.emojis;
                emojiGroups[4] = EmojiGroupFour.emojis;
                emojiGroups[5] = EmojiGroupFive.emojis;
            }
            else {
                // A five-group array is reused. A six-group array from earlier recents, or a
                // one-group array, is replaced.
                if (emojiGroups == null || emojiGroups.length != 5) {
                    emojiGroups = new Emoji[5][];
                    emojiGroups[0] = EmojiGroupOne.emojis;
                    emojiGroups[1] = EmojiGroupTwo.emojis;
                    emojiGroups[2] = EmojiGroupThree.emojis;
                    emojiGroups[3] = EmojiGroupFour.emojis;
                    emojiGroups[4] = EmojiGroupFive.emojis;
                }
            }            
        }
        else {
            // The built-in layout is built once and then kept while its length stays 1.
            if (emojiGroups == null || emojiGroups.length != 1) {
                emojiGroups = new Emoji[1][];
                emojiGroups[0] = new Emoji[defaultSmileyCount];            
                System.arraycopy(EmojiGroupOne.emojis, 0, emojiGroups[0], 0, defaultSmileyCount);  
            }                           
        }              
    }

    public final void setSelectedGroup(int group) {
        this.selectedGroup = group;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The data scheme is needed because package added and removed broadcasts carry package:
        // URIs.
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Any exception here is ignored.
        try {
            getContext().unregisterReceiver(packageReceiver);            
        } catch (Exception e) {        
        }
        if (recentSmileys != null && recentSmileys.size() > 0) {
            // For example, ["a","b"] is saved as "a-=-b-=-". On load, split drops the trailing
            // empty piece and gives back ["a","b"].
            String tmp = "";
            for (String recSm: (ArrayList<String>) recentSmileys) {
                tmp = tmp + recSm + RECENT_SEPARATOR;
            }
            // commit writes synchronously. An empty list writes nothing, so the previously stored
            // value stays.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putString("pref_recent_reserve_smiley", tmp)
                .commit();
        }
        if (recentSmileys != null && recentSmileys.size() > 0) {
            // The list is dropped so that the next loadRecentSmileys reads it again from
            // preferences.
            recentSmileys.clear();
            recentSmileys = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        DebugLog.traceDebug("onVisibilityChanged:"+visibility);
        // Only becoming visible refreshes recents and groups. The adapter is notified only when a
        // grid was set up.
        if (visibility == View.VISIBLE) {
            refreshRecentEmojis();
            updateEmojiGroups();
            if (emojiAdapter != null) {
                emojiAdapter.notifyDataSetChanged();
            }            
        }
    }

    final void loadRecentSmileys() {
        // Preferences are read only when the list is null. An existing list, even an empty one, is
        // kept as is.
        if (recentSmileys == null) {
            recentSmileys = new ArrayList();
        }
        else {
            return;
        }
        Context ctx = getContext();
        String savedSmileys = PreferenceManager.getDefaultSharedPreferences(ctx)
                .getString("pref_recent_reserve_smiley", "");
        if (!TextUtils.isEmpty(savedSmileys)) {
            // The separator has no regex metacharacters, so split matches it literally.
            String[] smileyParts = savedSmileys.split(RECENT_SEPARATOR);
            for (String sStr: smileyParts) {
                recentSmileys.add(sStr);
            }
        }        
    }

    // Moves the smiley to the front of the recent list, keeping at most maxRecentSmileys entries.
    static void addRecentSmiley(SmileyView view, String smiley) {
        // Loads from preferences first when the list was dropped, for example after detach.
        if (view.recentSmileys == null) {
            view.loadRecentSmileys();
        }
        if (view.recentSmileys.size() > 0) {
            int existing = -1;
            // The whole list is scanned. If the string occurs more than once, only the last match
            // is removed.
            for (int si = 0; si < view.recentSmileys.size(); si++) {
                if (((String) view.recentSmileys.get(si)).equals(smiley)) {
                    existing = si;
                }
            }
            if (existing != -1) {
                view.recentSmileys.remove(existing);
            }
        }
        // For example, with 21 entries and a new smiley, index 20 is dropped and the new one goes
        // to index 0, leaving 21. A smiley already present was removed above, so nothing more is
        // dropped.
        if (view.recentSmileys.size() >= view.maxRecentSmileys) {
            view.recentSmileys.remove(view.maxRecentSmileys - 1);
        }
        view.recentSmileys.add(0, smiley);
    }

    /**
     * Starts empty so that updateEmojiGroups can read it before any refresh.
     */
    private Emoji[] recentEmojis = new Emoji[0];
    private final String RECENT_SEPARATOR = "-=-";
    /**
     * The limit addRecentSmiley keeps the list to.
     */
    private final int maxRecentSmileys = 21;

    private void refreshRecentEmojis() {
        // A null or empty list leaves recentEmojis as it was.
        if (recentSmileys != null && recentSmileys.size() > 0) {            
            recentEmojis = new Emoji[recentSmileys.size()];
            Emoji tmpEmoji;
            // Entries keep list order, so index 0 is the most recent.
            for (int si=0; si < recentSmileys.size(); si++) {
                tmpEmoji = Emoji.find((String) recentSmileys.get(si));
                recentEmojis[si] = tmpEmoji;
            }
        } 
    }
}
