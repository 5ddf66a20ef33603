/*
 * Runs the pop-up that pages through unread messages and acts on the one shown. loadMessages turns
 * the intent's extras into ContactItems, loads their contact data and hands them to
 * SmsPopupLoadTask; updatePageState then keeps the page counter and reply draft in step with the
 * pager. Footer buttons and dialogs lead to requestAction, sendReply, confirmDelete and
 * closePopup, which all work on contactPager's current item. markedIds collects the ids to mark
 * read, and closePopup marks them on background threads before finishing. A static weak reference
 * to the live instance lets dismissPopups close it from elsewhere.
 */
package com.dorverix.smspopup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Telephony;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.util.LruCache;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.smspopup.controls.CharCounter;
import com.dorverix.smspopup.controls.MessagePager;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.services.SmsPopupUtilsService;
import com.dorverix.smspopup.ui.avatar.AvatarView;
import com.dorverix.smspopup.ui.avatar.PopupController;
import com.dorverix.smspopup.util.MainThreadRunner;
import com.dorverix.ui.QuickTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The pop-up: a pager of the unread messages with reply, quick texts, voice input, read-out,
 * delete, open thread or app, close (marking the shown messages read) and minimise to the bubble.
 */
public class SmsPopupActivity extends Activity implements PhotoCacheHost {
    /**
     * Ids passed to showDialog and handled in onCreateDialog.
     */
    static final int DIALOG_DELETE = 1;
    static final int DIALOG_QUICKTEXT = 3;
    /**
     * Matched in onActivityResult to pick up the speech recognizer's result.
     */
    static final int REQUEST_CODE_SPEECH = 8888;

    // Buttons of the footer, by their index in R.array.popup_actions.
    static final int ACTION_CLOSE = 1;
    static final int ACTION_DELETE = 2;
    static final int ACTION_REPLY = 3;
    static final int ACTION_QUICKTEXT = 4;
    static final int ACTION_VOICE = 5;
    static final int ACTION_OPEN_THREAD = 6;
    static final int ACTION_OPEN_APP = 7;
    static final int ACTION_SPEAK = 8;

    /**
     * Cleared by onFadeComplete.
     */
    static boolean suppressSnap;
    static boolean animationDone;
    public static Drawable defaultAvatar;
    static Drawable defaultContactDrawable;

    /**
     * Weak, so a finished pop-up can still be collected. onDestroy clears it only while it points
     * at that instance, so a newer pop-up's reference survives an older one's destruction.
     */
    private static WeakReference<SmsPopupActivity> current;

    View popupView, headerView, contentView, footerView, indicatorView;
    EditText replyText;
    View sendButton;
    ProgressDialog progressDialog;
    boolean useSpeech;
    int pageIndex;
    MessagePager contactPager;
    SmsPopupPagerAdapter contactAdapter;
    /**
     * Ids to mark read on close; as a set, an id added twice is marked once. Reply and delete take
     * their id out again.
     */
    Collection<Long> markedIds = new HashSet<Long>();
    PopupController popupController;
    float fontSize;
    int backColor;
    int textColor;
    View.OnClickListener clickListener;
    View.OnTouchListener touchListener;

    /**
     * Each holds 16 entries, since the support LruCache counts every entry as 1 by default; pages
     * reach them through PhotoCacheHost.
     */
    private final LruCache imageCache = new LruCache(16);
    private final LruCache defaultImageCache = new LruCache(16);
    private TextToSpeech tts;
    private boolean speechActive;
    private boolean launched;
    private boolean opened;

    /** Closes the pop-up that is open, if any (the conversation list came to front). */
    public static void dismissPopups() {
        // get() is null once the pop-up has been collected.
        SmsPopupActivity activity = current == null ? null : current.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything can fail, so dismissPopups reaches this instance from its first
        // moment.
        current = new WeakReference<SmsPopupActivity>(this);
        setContentView(R.layout.popup_activity);
        popupView = findViewById(R.id.popup_root);
        headerView = findViewById(R.id.popup_header);
        contentView = findViewById(R.id.popup_content);
        footerView = findViewById(R.id.popup_footer);
        indicatorView = findViewById(R.id.popup_indicator);
        replyText = (EditText) findViewById(R.id.popup_reply);
        sendButton = findViewById(R.id.popup_send);
        contactPager = (MessagePager) findViewById(R.id.popup_pager);
        // Opened from the bubble: it is told when the pop-up closes, minimises or opens a message.
        if (getIntent().getBooleanExtra("EXTRA_AVATAR_MODE", false)) {
            popupController = AvatarView.shared;
        }
        // Every touch goes to a GestureDetector driven by SmsPopupLongPressDetector; its result
        // tells whether the touch was consumed.
        final GestureDetector detector = new GestureDetector(this, new SmsPopupLongPressDetector(this));
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        };

        contactAdapter = new SmsPopupPagerAdapter(this, getFragmentManager());
        contactPager.setDataChangeListener(new SmsPopupDataChangeListener(this));
        contactPager.setPageSelectListener(new SmsPopupPageSelectListener(this));
        contactPager.setAdapter(contactAdapter);
        // Needed for the pager's showContextMenu in requestAction case 101.
        registerForContextMenu(contactPager);

        // CharCounter watches the reply text and is given the counter view and the send button.
        replyText.addTextChangedListener(new CharCounter((TextView) findViewById(R.id.popup_counter), sendButton));
        replyText.setOnEditorActionListener(new SmsPopupEditorActionListener(this));
        sendButton.setOnClickListener(new SmsPopupSendClickListener(this));
        findViewById(R.id.popup_quicktext).setOnClickListener(new SmsPopupShowDialogThreeClickListener(this));
        findViewById(R.id.popup_speech).setOnClickListener(new SmsPopupSpeechClickListener(this));
        ImageView close = (ImageView) findViewById(R.id.popup_close);
        close.setOnTouchListener(new SmsPopupCloseTouchListener(this, close));
        ImageView minimise = (ImageView) findViewById(R.id.popup_minimise);
        minimise.setOnTouchListener(new SmsPopupMinimalTouchListener(this, minimise));

        String[] actions = getResources().getStringArray(R.array.popup_actions);
        LinearLayout buttons = (LinearLayout) footerView;
        // One footer button per popup_actions entry whose listener reports VISIBLE; the index i is
        // the action. Width 0 with weight 1 gives each button an equal share of the row.
        for (int i = 0; i < actions.length; i++) {
            SmsPopupActionClickListener listener = new SmsPopupActionClickListener(this, i, actions);
            if (listener.visibility != View.VISIBLE) {
                continue;
            }
            Button button = new Button(this);
            button.setText(listener.label);
            button.setOnClickListener(listener);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Runs last, because loadMessages reads contactPager's items and needs the adapter in
        // place.
        loadMessages(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes through the same loading, so its message is added to or replaces those
        // shown.
        loadMessages(intent);
    }

    private void loadMessages(Intent intent) {
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        // A sms_data_bundle list replaces the pages outright. Without it, the extras are read as
        // one message added to those shown: two pages plus one arriving message give three items
        // for the load task.
        ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("sms_data_bundle");
        if (bundles != null) {
            for (Bundle b : bundles) {
                items.add(new ContactItem(getApplicationContext(), b));
            }
        } else if (intent.getExtras() != null) {
            // A message that arrives while the pop-up is open joins those shown.
            items.addAll(contactPager.getItems());
            items.add(new ContactItem(getApplicationContext(), intent.getExtras()));
        }
        for (ContactItem item : items) {
            item.loadContactInfo();
        }
        // Empty only when the bundle list is empty, or there is neither a list nor extras; then
        // there is nothing to show.
        if (items.isEmpty()) {
            finish();
            return;
        }
        new SmsPopupLoadTask(this).execute(items.toArray(new ContactItem[items.size()]));
    }

    @Override
    protected void onDestroy() {
        // Releases the text-to-speech engine started by ACTION_SPEAK.
        if (tts != null) {
            tts.shutdown();
        }
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    // -------------------------------------------------------
    // Pages
    // -------------------------------------------------------

    /** count = number of messages, page = the page shown. */
    void updatePageState(int count, int page) {
        // The counter is 1-based: page 0 of 3 reads 1/3.
        pageIndex = page;
        if (indicatorView instanceof TextView) {
            ((TextView) indicatorView).setText((page + 1) + "/" + count);
        }
        ContactItem item = contactPager.getCurrentContact();
        // A draft is restored only into an empty reply field, so text already typed is kept when
        // paging.
        if (item != null && replyText.getText().length() == 0) {
            String draft = item.getDraft();
            if (draft != null) {
                replyText.setText(draft);
            }
        }
    }

    static void setCurrentPage(SmsPopupActivity activity, int page) {
        activity.contactPager.setCurrentItem(page);
    }

    static void onFadeComplete(SmsPopupActivity activity) {
        suppressSnap = false;
    }

    /** Takes the shown message off the pager; the pop-up closes with the last one. */
    private void removeCurrent() {
        // The bubble counts the messages still to be dealt with.
        if (popupController instanceof AvatarView) {
            ((AvatarView) popupController).removeAt(contactPager.getCurrentItem(), false);
        }
        // The index is read before removal, the same one the bubble was given above.
        contactPager.removeItem(contactPager.getCurrentItem());
        contactAdapter.refresh();
        // Removing the last page goes through closePopup, so the shown messages are still marked
        // read.
        if (contactPager.getItemCount() == 0) {
            closePopup();
        }
    }

    // -------------------------------------------------------
    // Actions
    // -------------------------------------------------------

    void requestAction(int action) {
        // Only ACTION_OPEN_THREAD uses item here; it is null when the pager is empty.
        ContactItem item = contactPager.getCurrentContact();
        switch (action) {
            case ACTION_CLOSE:
                closePopup();
                break;
            case ACTION_DELETE:
                showDialog(DIALOG_DELETE);
                break;
            case ACTION_REPLY:
            // 102 opens the reply field the same way as ACTION_REPLY.
            case 102:
                contentView.setVisibility(View.VISIBLE);
                replyText.requestFocus();
                break;
            case ACTION_QUICKTEXT:
                openQuickMenu(this);
                break;
            case ACTION_VOICE:
                openSpeechInput(this);
                break;
            case ACTION_OPEN_THREAD:
                if (item != null) {
                    // Opening the thread puts the message among those marked read on close.
                    markedIds.add(item.getId());
                }
                MainThreadRunner.run(new SmsPopupOpenCallback(this, item));
                break;
            case ACTION_OPEN_APP:
                MainThreadRunner.run(new SmsPopupLaunchCallback(this));
                break;
            case ACTION_SPEAK:
                // Indeterminate and cancelable.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.popup_speech_loading), true, true);
                // An earlier engine is shut down first, so at most one engine is held.
                if (tts != null) {
                    tts.shutdown();
                }
                tts = new TextToSpeech(getApplicationContext(), new SmsPopupTtsInitListener(this));
                break;
            case 100:
                // 100 toggles the reply area between shown and gone.
                contentView.setVisibility(contentView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case 101:
                // Works because onCreate registered the pager for a context menu.
                contactPager.showContextMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionSelected(int actionId) {
        requestAction(actionId);
    }

    /** Reads the shown message out. */
    void speakReply() {
        ContactItem item = contactPager.getCurrentContact();
        if (tts != null && item != null) {
            // QUEUE_FLUSH drops anything still being spoken before reading the name and body.
            tts.speak(item.getContactName() + ". " + item.getBody(), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    boolean isLocked() {
        // True while the keyguard is showing.
        return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    /** The reply dialog's send button. */
    void handleDialogClick() {
        // Slot -1 lets SmsPopupUtilsService use the default SIM.
        sendReply(this, replyText.getText().toString(), -1);
    }

    /** Deletes the shown message from the store. */
    void confirmDelete() {
        ContactItem item = contactPager.getCurrentContact();
        // Only an id above 0 names a stored row to delete; the id leaves markedIds since the row
        // is gone. The page is removed in every case.
        if (item != null && item.getId() > 0) {
            markedIds.remove(item.getId());
            getContentResolver().delete(
                    android.content.ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, item.getId()), null, null);
        }
        removeCurrent();
    }

    /** Marks the messages that were shown read and closes. */
    void closePopup() {
        // Each id is marked read on its own thread, so closing does not wait for the provider. The
        // set is cleared before finish, so a second close marks nothing again.
        for (Long id : markedIds) {
            new Thread(new SmsPopupMarkReadRunnable(this, id)).start();
        }
        markedIds.clear();
        finish();
    }

    void finishQuickAction() {
        closePopup();
    }

    static void markLaunched(SmsPopupActivity activity, boolean launched) {
        activity.launched = launched;
    }

    static void markOpened(SmsPopupActivity activity, boolean opened) {
        activity.opened = opened;
    }

    // -------------------------------------------------------
    // Reply
    // -------------------------------------------------------

    /** "sim0"/"sim1" on the tapped button give slot 0/1, anything else -1 (the default SIM). */
    static int getActionCode(View v) {
        CharSequence desc = v.getContentDescription();
        // String.valueOf turns a missing description into "null", so no null check is needed.
        if ("sim0".equals(String.valueOf(desc))) {
            return 0;
        }
        if ("sim1".equals(String.valueOf(desc))) {
            return 1;
        }
        return -1;
    }

    /**
     * Sends the text to the shown message's sender through SmsPopupUtilsService (which marks the
     * message read) and takes the message off the pager. Empty text only shows a toast.
     */
    static void sendReply(SmsPopupActivity activity, String text, int actionCode) {
        ContactItem item = activity.contactPager.getCurrentContact();
        // Null text or an empty pager does nothing.
        if (text == null || item == null) {
            return;
        }
        // Text of only whitespace counts as empty: "  " shows the toast and nothing is sent.
        if (text.trim().length() == 0) {
            Toast.makeText(activity, R.string.quickreply_send_empty, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(activity.getApplicationContext(), SmsPopupUtilsService.class);
        intent.setAction(SmsPopupUtilsService.ACTION_QUICKREPLY);
        // The item's bundle becomes the intent's extras, which SmsPopupUtilsService reads back as
        // a ContactItem; text and slot go under their own keys.
        intent.putExtras(item.toBundle());
        intent.putExtra(SmsPopupUtilsService.EXTRAS_QUICKREPLY, text);
        intent.putExtra(SmsPopupUtilsService.EXTRAS_SLOT_ID, actionCode);
        // startWakefulService takes a wake lock that SmsPopupUtilsService releases in its finally.
        WakefulBroadcastReceiver.startWakefulService(activity.getApplicationContext(), intent);
        item.saveDraft(null);
        // The service marks this message read itself, so closePopup must not mark it again.
        activity.markedIds.remove(item.getId());
        activity.replyText.setText("");
        Toast.makeText(activity, R.string.quickreply_send_sent, Toast.LENGTH_SHORT).show();
        // Removal comes last, after the extras were taken from the item; on the last page this
        // closes the pop-up.
        activity.removeCurrent();
    }

    static void saveDraft(SmsPopupActivity activity, String text) {
        ContactItem item = activity.contactPager.getCurrentContact();
        if (item != null) {
            item.saveDraft(text);
        }
    }

    static void updateReplyText(SmsPopupActivity activity, String text) {
        activity.replyText.setText(text);
        // Puts the cursor after the inserted text.
        activity.replyText.setSelection(text.length());
    }

    static void openQuickMenu(SmsPopupActivity activity) {
        activity.showDialog(DIALOG_QUICKTEXT);
    }

    static void openSpeechInput(SmsPopupActivity activity) {
        // Voice input goes through the speech button's own click listener, the same path as
        // tapping it.
        activity.findViewById(R.id.popup_speech).performClick();
    }

    static void setSpeechActive(SmsPopupActivity activity, boolean active) {
        activity.speechActive = active;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SPEECH) {
            // speechActive is reset for any result, cancelled or not; only the first recognition
            // result fills the reply.
            speechActive = false;
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && !results.isEmpty()) {
                    updateReplyText(this, results.get(0));
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DELETE:
                // showDialog creates each dialog once through onCreateDialog and reuses it
                // afterwards.
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.popup_delete_confirm)
                        .setPositiveButton(android.R.string.ok, new SmsPopupDialogOkListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            case DIALOG_QUICKTEXT:
                // The quick-text view's clicks reach the activity through
                // SmsPopupTextChangeCallback.
                QuickTextView view = (QuickTextView) LayoutInflater.from(this).inflate(R.layout.view_quicktext, null);
                view.setClickListener(new SmsPopupTextChangeCallback(this));
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(view).create();
                // The dismiss listener and the select callback both get this dialog's view or the
                // dialog itself, tying the quick-text view to its one dialog.
                dialog.setOnDismissListener(new QuickTextDismissListener(this, view));
                view.setSelectCallback(new DialogDismissRunnable(this, dialog));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    // -------------------------------------------------------
    // Photo caches
    // -------------------------------------------------------

    @Override
    public LruCache getImageCache() {
        // Both caches live as long as this activity, so photos are kept across pages but not
        // across pop-ups.
        return imageCache;
    }

    @Override
    public LruCache getDefaultImageCache() {
        return defaultImageCache;
    }
}
