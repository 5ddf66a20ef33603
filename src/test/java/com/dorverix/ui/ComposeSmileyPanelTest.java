/*
 * Exercises the compose screen's smiley panel, its quick-text dialog and an SMS send under
 * Robolectric, all on one thread opened in setUp. Taps go through real views: grid() measures and
 * lays out the emoji grid at a fixed size so its row views can be asked for, and tapSmiley clicks
 * one cell of a row. The first test follows the panel from one group without the emoji plugin to
 * five groups once a package-added broadcast loads it, and to six once recent smileys lead on the
 * next showing. It then checks that the sent text and the saved recent-smiley preference both
 * reflect the taps. Every step ends with idle(), which advances the main looper's clock so delayed
 * work runs.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.provider.QuickMessageUris;
import com.dorverix.stickheaderlistview.AnimatedExpandableGridView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ComposeSmileyPanelTest {
    /**
     * Code point 0x1F600 lies outside the basic plane, so this string is a surrogate pair of two
     * chars, which is why deleting one smiley must take both halves.
     */
    private static final String GRINNING = new String(Character.toChars(0x1F600));
    private Application app;
    private ActivityController<ComposeMessageActivity> controller;
    private ComposeMessageActivity activity;

    @Before
    public void setUp() {
        PhoneProviders.install();
        // Fixing the default subscription at 1 makes the send in the first test go through the
        // manager for subscription 1, the one whose shadow is inspected later.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        app = RuntimeEnvironment.getApplication();
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        // The thread is created first and Conversation's cache is cleared afterwards, before the
        // activity is built.
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
        controller = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // idleFor moves the looper's clock forward 300 ms, running delayed tasks as well as ones
        // already due, which plain idle() would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private AnimatedExpandableGridView grid() {
        SmileyBottomPanel panel = (SmileyBottomPanel) activity.smileyPanel.panelView;
        SmileyView page = (SmileyView) panel.viewPager.getChildAt(0);
        AnimatedExpandableGridView grid = page.emojiGrid;
        // EXACTLY specs force a 490×600 size, and the layout call places the grid at that size, so
        // the expandable adapter can hand out row views sized to that width.
        grid.measure(View.MeasureSpec.makeMeasureSpec(490, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 490, 600);
        return grid;
    }

    /** Taps the smiley of the group's row and column, as the panel's grid shows it. */
    private void tapSmiley(int group, int row, int column) {
        AnimatedExpandableGridView grid = grid();
        ExpandableListAdapter rows = grid.getExpandableListAdapter();
        // Each child of a group is one row of cells, so the row is fetched as a ViewGroup and the
        // column picks one cell view inside it.
        ViewGroup rowView = (ViewGroup) rows.getChildView(group, row, false, null, grid);
        rowView.getChildAt(column).performClick();
        idle();
    }

    @Test
    public void aSmileyTappedInThePanelGoesIntoTheSentTextAndIsRecent() throws Exception {
        activity.messageEditor.setText("Hi ");
        activity.messageEditor.setSelection(3);
        activity.findViewById(R.id.smiley_button).performClick();
        idle();
        assertTrue(activity.smileyPanel.panelOpen);
        assertEquals(View.VISIBLE, activity.smileyPanel.panelView.getVisibility());

        // Without the emoji plugin: one group of 85, the 85th cell asks for the plugin.
        AnimatedExpandableGridView grid = grid();
        assertEquals(1, grid.getExpandableListAdapter().getGroupCount());
        // Thirteen rows in the single group hold the 85 cells the comment above speaks of.
        assertEquals(13, grid.getExpandableListAdapter().getChildrenCount(0));
        tapSmiley(0, 0, 0);
        // Cursor at 3 makes both smileys go in after "Hi ", in tap order: 0x1F600 then 0x1F601.
        tapSmiley(0, 0, 1);
        assertEquals("Hi " + GRINNING + new String(Character.toChars(0x1F601)), activity.messageEditor.getText().toString());

        // The delete tab takes the last smiley (both halves of it) off again.
        SmileyBottomPanel panel = (SmileyBottomPanel) activity.smileyPanel.panelView;
        // Choosing the third tab acts as the delete key rather than staying selected; the next
        // assertion shows the panel drops back to tab 0.
        panel.tabHost.setCurrentTab(2);
        assertEquals("Hi " + GRINNING, activity.messageEditor.getText().toString());
        assertEquals(0, panel.tabHost.getCurrentTab());

        // The emoji plugin installed: the panel shows its five groups, and from its next showing
        // on the recent smileys (newest first) before them.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dorverix.emoji.plugins"));
        // A package-added broadcast naming the plugin's package is enough to set
        // MmsApp.emojiPluginsLoaded and reload the open panel's groups.
        app.sendBroadcast(added);
        idle();
        assertTrue(MmsApp.emojiPluginsLoaded);
        assertEquals(5, grid().getExpandableListAdapter().getGroupCount());
        // The first click hides the open panel and the second shows it again; only that new
        // showing adds the recent group.
        activity.findViewById(R.id.smiley_button).performClick();
        idle();
        assertEquals(View.GONE, activity.smileyPanel.panelView.getVisibility());
        activity.findViewById(R.id.smiley_button).performClick();
        idle();
        ExpandableListAdapter adapter = grid().getExpandableListAdapter();
        assertEquals(6, adapter.getGroupCount());
        // Group 0 is the recent list, newest first: 0x1F601, tapped last, comes before 0x1F600,
        // even though it was deleted from the text.
        assertEquals(new String(Character.toChars(0x1F601)), ((com.dorverix.emoji.model.Emoji) adapter.getChild(0, 0)).getText());
        assertEquals(GRINNING, ((com.dorverix.emoji.model.Emoji) adapter.getChild(0, 1)).getText());

        activity.findViewById(R.id.send_button_sms).performClick();
        idle();
        ShadowSmsManager radio = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        // The send is not recorded at once, so this polls up to 100 times, 20 ms apart, for the
        // multipart params on subscription 1.
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(radio.getLastSentMultipartTextMessageParams());
        assertEquals(Arrays.asList("Hi " + GRINNING), radio.getLastSentMultipartTextMessageParams().getParts());

        // Leaving keeps the recent smileys, newest first.
        controller.pause().stop().destroy();
        // Destroying the activity saves the recents in the default shared preferences as one
        // string, joined by "-=-" with the newest first.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_recent_reserve_smiley", "").startsWith(new String(Character.toChars(0x1F601)) + "-=-" + GRINNING));
        // MmsApp.emojiPluginsLoaded is a static flag, so it is set back to false here to keep
        // later tests in the same process from seeing the plugin as loaded.
        MmsApp.emojiPluginsLoaded = false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSmileyPanelsThreeTabsShowIconsThatDiffer() {
        activity.findViewById(R.id.smiley_button).performClick();
        idle();
        SmileyBottomPanel panel = (SmileyBottomPanel) activity.smileyPanel.panelView;
        Set<Integer> colours = new HashSet<Integer>();
        for (ImageView tab : new ImageView[] {panel.emojiTabView, panel.gifTabView, panel.deleteTabView}) {
            Drawable icon = tab.getDrawable();
            Bitmap drawn = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, 32, 32);
            icon.draw(new Canvas(drawn));
            // Each icon is drawn into its own 32×32 bitmap and only the centre pixel is kept; the
            // set drops repeats, so a size of 3 means all three centres differ.
            colours.add(drawn.getPixel(16, 16));
        }
        assertEquals(3, colours.size());
    }

    @Test
    public void aQuickTextTappedInComposeGoesIntoTheBody() {
        ContentValues values = new ContentValues();
        values.put("quickmessage_message", "On my way");
        // The insert gives the quick-text dialog one row, which becomes list position 0.
        app.getContentResolver().insert(QuickMessageUris.CONTENT_URI, values);
        activity.messageEditor.setText("Hi. ");

        activity.findViewById(R.id.quick_text_button).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.list);
        // The dialog's list has no size until measured and laid out, and the item click below
        // needs the adapter's view for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // The chosen text is added straight after the existing "Hi. ", which already ends in a
        // space, and the dialog closes once it is chosen.
        assertEquals("Hi. On my way", activity.messageEditor.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
