package com.dorverix.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.theme.ThemeManager;
import com.dorverix.pick.ContactPickActivity;
import com.dorverix.pick.ContactPickFragment;
import com.dorverix.transaction.SmsReceiver;
import com.dorverix.transaction.TransactionService;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.GifDownLoadIntentService;
import com.dorverix.emoji.EmojiPluginHelper;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The thread screen: the messages of one thread (or none, for a new message with the recipients
 * editor), the body editor with its counter, and sending.
 */
public class ComposeMessageActivity extends AppCompatActivity implements AvatarCallback {
    private static final String TAG = "ComposeMessageActivity";
    private static final Uri SMS = Uri.parse("content://sms");

    public static boolean inForeground;
    public static String emojiPluginAction = "com.dorverix.emoji.plugins.ACTION";
    /** The broadcast by which the GIF plugin hands over a chosen GIF (extra "extra_gif_file_uri"). */
    public static final String ACTION_GIF_FILE = "com.dorverix.gif.ACTION_GIF_FILE";
    private static final String GIF_PLUGIN_PACKAGE = "com.dorverix.gif";

    RecipientsEditor recipientsEditor;
    String recipientSeparator;
    boolean recipientTextChanged;
    View recipientsChipLayout;
    View recipientsPickerContainer;
    /** Suggests contacts for the recipient being typed. */
    ContactChipsAdapter contactListFragment;
    RecipientHelper recipientHelper = new RecipientHelper();
    int pickContactFor;
    Intent pendingIntent;

    EditText messageEditor;
    EditText subjectEditor;
    TextView counterView;
    View sendButton;
    long scrollDelay = 100;
    Handler delayHandler = new Handler();
    InputMethodManager inputMethodManager;

    View rootView;
    /** Records the root's height before any keyboard; it removes itself after the first layout. */
    ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;
    int initialRootHeight, currentRootHeight, keyboardHeight;
    DisplayMode inputMode;
    boolean suppressKeyboard;
    ActionBar actionBar;
    int conversationColor;
    ThemeManager themeHelper;
    boolean snapMessageMode;
    View simOneButton, simTwoButton;
    TextView simOneLabel, simTwoLabel;

    MessageListView messageList;
    MessageListAdapter messageAdapter;
    MultiChoiceModeCallback multiChoiceListener;
    boolean busy;
    HashSet<String> checkedPositions = new HashSet<String>();
    ContextMenuDialog popupMenu;

    Uri attachmentUri;
    AttachmentEditor attachmentEditor;
    AttachmentBottomPanel attachmentPanel;
    /** What the message goes as: MMS once it has an attachment (setSendType). */
    MessageType sendType = MessageType.SMS;
    /** Where the camera writes the picture it takes (request 101). */
    Uri captureUri;
    int dbSource;
    long pendingId;
    boolean attachmentsShown;
    /** The send button of the resend dialog. */
    DialogInterface.OnClickListener positiveListener = new ConfirmClickListener(this, (byte) 0);
    /** The per-message menu is showing. */
    boolean dialogShowing;

    AttachmentSmileyLayout smileyPanel;
    /** The smiley panel has been prepared (on the body's first focus change, or its button). */
    boolean emojiPanelOpen;

    WorkingMessage workingMessage;
    private GifFileReceiver gifFileReceiver;

    private long threadId;
    private boolean exitOnSent;
    private int simId = -1;
    private final ArrayList<Integer> pendingMessageIds = new ArrayList<Integer>();
    private final ContentObserver messagesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startMsgListQuery();
        }
    };

    /** The intent that opens a thread; dbSrc 0 is the phone's store, 1 the private box. */
    public static Intent createComposeIntent(Context context, long threadId, int dbSrc) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        if (threadId > 0) {
            intent.putExtra("thread_id", threadId);
        }
        intent.putExtra("EXTRA_DC_SRC", dbSrc);
        return intent;
    }

    public static Intent createStrangerComposeIntent(Context context, long threadId, int dbSrc) {
        return createComposeIntent(context, threadId, dbSrc);
    }

    /**
     * Opens the app's multi-picker of phone numbers; its result (requestCode) carries the chosen
     * phones in "com.dorverix.extra.PHONE_URIS".
     */
    public static void pickContacts(Activity activity, RecipientsEditor editor, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ContactPickActivity.class), requestCode);
    }

    /** Before a pick is applied: the keyboard goes and the picker's place is hidden. */
    static void prepareForPick(ComposeMessageActivity activity) {
        activity.hideInputMethod();
        if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            activity.getFragmentManager().popBackStack();
        }
        if (activity.recipientsPickerContainer != null) {
            activity.recipientsPickerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a pick: the intent names what it is for ("com.dorverix.extra.pick_contact_for_what")
     * and holds one phone as its data or several in "com.dorverix.extra.PHONE_URIS". They are read
     * off the main thread (RecipientsLoadTask) and applied by RecipientsApplyTask; the progress
     * dialog shows only when reading takes long.
     */
    static void startPickActivity(ComposeMessageActivity activity, Intent intent) {
        activity.pickContactFor = intent.getIntExtra("com.dorverix.extra.pick_contact_for_what", 16);
        android.os.Parcelable[] uris = intent.getParcelableArrayExtra(ContactPickActivity.EXTRA_PHONE_URIS);
        if (uris == null && intent.getData() != null) {
            uris = new android.os.Parcelable[] {intent.getData()};
        }
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.pb_loading_contacts));
        Handler handler = new Handler();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };
        handler.postDelayed(show, 500);
        new Thread(new RecipientsLoadTask(activity, handler, show, dialog, uris), "PickRecipients").start();
    }

    /** What the next pick is for; 0 after one is applied. */
    static void setPickContactFor(ComposeMessageActivity activity, int pickFor) {
        activity.pickContactFor = pickFor;
    }

    /** A pick for 18 adds to the editor only the picked recipients it does not hold yet. */
    static void addPickedRecipients(ComposeMessageActivity activity, BlacklistEntryList picked) {
        List<String> numbers = activity.recipientsEditor.getRecipients();
        BlacklistEntryList added = new BlacklistEntryList();
        for (int i = 0; i < picked.size(); i++) {
            if (!numbers.contains(picked.get(i).getNumber())) {
                added.add(picked.get(i));
            }
        }
        if (!added.isEmpty()) {
            activity.recipientsEditor.setRecipients(added);
        }
        activity.recipientHelper.setRecipientList(picked);
        updateTitle(activity, activity.recipientsEditor.toRecipientList(false));
    }

    /**
     * The app's picker in place of the message list (back closes it); what it picks is applied
     * through PickResultListener to the recipients editor.
     */
    void showContactPicker() {
        hideInputMethod();
        messageList.setVisibility(View.GONE);
        recipientsPickerContainer.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().replace(R.id.recipients_picker_container, new ContactPickFragment())
                .addToBackStack(null).commit();
    }

    /** The picker answers this screen (also when it is made again with the activity). */
    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ContactPickFragment) {
            ((ContactPickFragment) fragment).setListener(new PickResultListener(this, (byte) 0));
        }
    }

    /** The label of the SIM in the slot (0 or 1), or its number when it names no carrier. */
    public static String lookupCarrierName(Context context, int slot) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_sim_name_" + slot, null);
        return TextUtils.isEmpty(name) ? "SIM" + (slot + 1) : name;
    }

    static void log(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        themeHelper = ThemeManager.getInstance(this);
        rootView = findViewById(R.id.keyboard_listen_layout);
        rootLayoutListener = new ComposeMessageInitialLayoutListener(this);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
        recipientsEditor = (RecipientsEditor) findViewById(R.id.recipients_editor);
        contactListFragment = new ContactChipsAdapter(this);
        recipientsEditor.setAdapter(contactListFragment);
        recipientsEditor.addTextChangedListener(new RecipientsTextWatcher(this));
        recipientsEditor.setOnFocusChangeListener(new RecipientsFocusListener(this));
        findViewById(R.id.recipients_picker).setOnClickListener(new ClickActionListener(this));
        messageEditor = (EditText) findViewById(R.id.embedded_text_editor);
        subjectEditor = (EditText) findViewById(R.id.subject);
        subjectEditor.setOnKeyListener(new BackspaceKeyListener(this));
        subjectEditor.addTextChangedListener(new ComposeSubjectWatcher(this));
        counterView = (TextView) findViewById(R.id.text_counter);
        sendButton = findViewById(R.id.send_button_sms);
        messageList = (MessageListView) findViewById(R.id.history);
        recipientsPickerContainer = findViewById(R.id.recipients_picker_container);
        // The picker closed by back: the message list is back in its place.
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    recipientsPickerContainer.setVisibility(View.GONE);
                    restoreMessageList();
                }
            }
        });
        multiChoiceListener = new MultiChoiceModeCallback(this, (byte) 0);
        messageList.setMultiChoiceModeListener(multiChoiceListener);
        attachmentEditor = (AttachmentEditor) findViewById(R.id.attachment_editor);
        attachmentEditor.handler = createAttachmentHandler();
        attachmentPanel = (AttachmentBottomPanel) findViewById(R.id.attachment_panel);
        findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachmentPanel(attachmentPanel.getVisibility() != View.VISIBLE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSend()) {
                    checkAndSend();
                }
            }
        });
        simOneButton = findViewById(R.id.button_simslot_0);
        simTwoButton = findViewById(R.id.button_simslot_1);
        simOneLabel = (TextView) findViewById(R.id.simslot_label_0);
        simTwoLabel = (TextView) findViewById(R.id.simslot_label_1);
        if (SimDetectorFactory.isDualSimEnabled(getApplicationContext())) {
            showSimButtons();
        }
        recipientsEditor.setOnEditorActionListener(new EditorSendListener(this));
        // A picked suggestion: with one recipient, typing goes on in the body.
        recipientsEditor.setItemClickCallback(new FocusInputTask(this));
        initialize(getIntent());
        registerGifFileReceiver();
        smileyPanel = (AttachmentSmileyLayout) findViewById(R.id.attachment_smiley_layout);
        // Each layout tells the keyboard's coming and going to the panel, which takes its height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ComposeMessageLayoutListener(this));
        messageEditor.setOnFocusChangeListener(new BodyFocusListener(this));
        messageEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typing again: the keyboard takes the panel's place.
                if (smileyPanel.panelOpen) {
                    smileyPanel.closePanel();
                }
            }
        });
        findViewById(R.id.smiley_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSmileyPanel();
            }
        });
        findViewById(R.id.quick_text_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickText();
            }
        });
        MmsApp.emojiPluginsLoaded = MessageUtils.isPackageInstalled(this, "com.dorverix.emoji.plugins");
        new Thread(new EmojiPluginLauncher(this), "EmojiPluginLauncher").start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        saveDraft();
        setIntent(intent);
        initialize(intent);
    }

    private void initialize(Intent intent) {
        dbSource = intent.getIntExtra("EXTRA_DC_SRC", 0);
        exitOnSent = intent.getBooleanExtra("exit_on_sent", false);
        // Opened from the drawer's snap row or the snap notice: the text goes as a web link.
        snapMessageMode = intent.getBooleanExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", false);
        threadId = intent.getLongExtra("thread_id", 0);
        // A forward goes to a new recipient, whatever thread its multimedia copy was put in.
        if (intent.getBooleanExtra("forwarded_message", false)) {
            threadId = 0;
        }
        workingMessage = new WorkingMessage(this, dbSource);
        String address = intent.getStringExtra("address");
        Uri data = intent.getData();
        if (address == null && data != null && data.getScheme() != null && data.getScheme().matches("(sms|mms)(to)?")) {
            address = data.getSchemeSpecificPart().split("\\?")[0].replace(';', ',');
        }
        if (threadId <= 0 && !TextUtils.isEmpty(address)) {
            List<String> numbers = new ArrayList<String>();
            for (String number : address.split(",")) {
                if (!TextUtils.isEmpty(number.trim())) {
                    numbers.add(number.trim());
                }
            }
            threadId = Conversation.getOrCreateThreadId(this, new java.util.LinkedHashSet<String>(numbers), dbSource);
        }
        if (threadId > 0) {
            showRecipientsEditor(false);
            workingMessage.setRecipientNumbers(numbers(getRecipients()));
            if (!workingMessage.loadDraft(threadId)) {
                workingMessage.setText(intent.getStringExtra("sms_body"));
            }
        } else {
            showRecipientsEditor(true);
            workingMessage.setText(intent.getStringExtra("sms_body"));
        }
        Uri forwarded = intent.getParcelableExtra("msg_uri");
        if (forwarded != null) {
            loadForwardedMms(forwarded, intent.getStringExtra("subject"));
        }
        if (messageAdapter != null) {
            messageAdapter.changeCursor(null);
        }
        messageAdapter = new MessageListAdapter(this, null, dbSource, null);
        messageAdapter.setAvatarCallback(this);
        messageAdapter.setHandler(new MessageItemActionHandler(this));
        messageList.setAdapter(messageAdapter);
        new ComposeReloadTask(this).run();
        messageEditor.addTextChangedListener(new ComposeDraftTextWatcher(this));
        updateTitle(this, getRecipients());
        startMsgListQuery();
        updateSendButtonState();
        syncAttachmentEditor(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, messagesObserver);
        getContentResolver().registerContentObserver(SMS, true, messagesObserver);
        startMsgListQuery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >= REQUEST_ATTACH_IMAGE && requestCode <= REQUEST_RECORD_SOUND)
                || requestCode == REQUEST_ATTACH_CONTACT) {
            onAttachmentResult(requestCode, resultCode, data);
            return;
        }
        // 110: the picker opened from a scheduled message. A changed time is already rewritten
        // there; a reset cancels the alarm and takes the marker off (unsent, so it shows as failed).
        if (requestCode != 110 || data == null) return;
        // Opened from this screen's menu: the picker returns the chosen time for the text.
        if (data.hasExtra("extra_scheduled_time")) {
            scheduleMessage(data.getLongExtra("extra_scheduled_time", 0));
            return;
        }
        if (data.getBooleanExtra("extra_is_set_scheduled", true)) return;
        com.dorverix.scheduled.ScheduleUtils.cancelSms(this, data.getStringExtra("extra_uuid"));
        String id = data.getStringExtra("extra_scheduled_msg_id");
        Uri uri = Uri.parse("content://sms/" + id);
        Cursor cursor = SmsMmsDbManager.query2(this, uri, new String[] {"body"}, null, null, null, dbSource);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("body", com.dorverix.scheduled.ScheduleUtils.extractBody(cursor.getString(0)));
            values.put("type", 5);
            SmsMmsDbManager.update2(this, uri, values, null, null, dbSource);
        }
        if (cursor != null) cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        // Back on the screen: the title from the recipients, the counter and the send state again.
        delayHandler.post(new RecipientsRefreshTask(this));
        delayHandler.post(new ComposeMessageRefreshTask(this));
        // The conversation wallpaper: the contact's own (IndividualSettingActivity), else the one
        // of all conversations (AppearanceActivity), else none.
        BlacklistEntryList recipients = getRecipients();
        messageList.setBackgroundDrawable(MessageUtils.loadWallpaper(this, 101,
                recipients.size() == 1 ? recipients.get(0).getNumber() : null));
        markAsRead();
    }

    /** The thread is on screen: its messages are read and seen, and its store's notification is brought up to date. */
    private void markAsRead() {
        if (threadId <= 0) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        SmsMmsDbManager.update2(this, android.content.ContentUris.withAppendedId(
                com.android.internal.telephony.Threads.CONTENT_URI, threadId), values, "(read=0 OR seen=0)", null, dbSource);
        new ThreadNotificationTask(this, threadId).run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
        if (isFinishing()) {
            // What was sent or deleted here shows on the thread's row when the list is back.
            Conversation.markThreadChanged(threadId);
        }
    }

    @Override
    public void onBackPressed() {
        if (smileyPanel != null && smileyPanel.panelOpen) {
            smileyPanel.closePanel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(messagesObserver);
        saveDraft();
    }

    @Override
    protected void onDestroy() {
        if (gifFileReceiver != null) {
            unregisterReceiver(gifFileReceiver);
            gifFileReceiver = null;
        }
        if (messageAdapter != null) {
            messageAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    private void saveDraft() {
        if (workingMessage == null) {
            return;
        }
        // The thread may have been deleted with its last message: the recipients' thread is made anew.
        if (workingMessage.hasText() && !workingMessage.getRecipientNumbers().isEmpty()) {
            threadId = workingMessage.ensureThreadId();
        }
        workingMessage.saveDraft(threadId);
    }

    // ---- recipients

    /** The thread's recipients, or those typed into the editor. */
    BlacklistEntryList getRecipients() {
        if (isRecipientsEditorVisible()) {
            return recipientsEditor.toRecipientList(false);
        }
        Conversation conversation = Conversation.get(this, threadId, dbSource, true);
        return conversation == null ? new BlacklistEntryList() : conversation.getRecipients();
    }

    private static List<String> numbers(BlacklistEntryList recipients) {
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < recipients.size(); i++) {
            numbers.add(recipients.get(i).getNumber());
        }
        return numbers;
    }

    boolean isRecipientsEditorVisible() {
        return recipientsEditor != null && recipientsEditor.getVisibility() == View.VISIBLE;
    }

    private void showRecipientsEditor(boolean show) {
        recipientsEditor.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.recipients_bar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The picker button beside the recipients: the contact picker, as the menu's "Choose contacts". */
    static void openContactPicker(ComposeMessageActivity activity) {
        activity.showContactPicker();
    }


    void inflateRecipientChips() {
    }

    void saveRecipientText() {
        workingMessage.setRecipientNumbers(recipientsEditor.getRecipients());
    }

    void restoreMessageList() {
        messageList.setVisibility(View.VISIBLE);
    }

    /** The title: the recipients' names, and the number under a single one. */
    static void updateTitle(ComposeMessageActivity activity, BlacklistEntryList recipients) {
        if (activity.actionBar == null) {
            return;
        }
        if (recipients == null || recipients.isEmpty()) {
            activity.actionBar.setTitle(R.string.compose_new_sms_mms_title);
            activity.actionBar.setSubtitle(null);
            return;
        }
        activity.actionBar.setTitle(recipients.formatNames(", "));
        activity.actionBar.setSubtitle(recipients.size() == 1 ? recipients.get(0).getNumber() : null);
    }

    /** More recipients than the limit: the send button is off until some are removed. */
    static void onRecipientsChanged(ComposeMessageActivity activity) {
        activity.updateSendButtonState();
    }

    static void onRecipientTokenTyped(ComposeMessageActivity activity) {
    }

    // ---- body

    void populateEditor() {
        CharSequence text = workingMessage.getText();
        if (!TextUtils.equals(messageEditor.getText(), text)) {
            messageEditor.setText(text);
            messageEditor.setSelection(messageEditor.length());
        }
        updateCounter();
    }

    void onEditorTextChanged(CharSequence s, int start, int before, int count) {
        updateCounter();
    }

    /** Shows the characters left in the part and the parts, once the text nears a part's end. */
    void updateCounter() {
        if (sendType == MessageType.MMS) {
            counterView.setText(R.string.send_type_mms);
            counterView.setVisibility(View.VISIBLE);
            return;
        }
        int[] params = SmsMessage.calculateLength(messageEditor.getText(), false);
        int parts = params[0];
        int remaining = params[2];
        if (parts > 1 || remaining <= 10) {
            counterView.setText(parts > 1 ? remaining + " / " + parts : String.valueOf(remaining));
            counterView.setVisibility(View.VISIBLE);
        } else {
            counterView.setVisibility(View.GONE);
        }
    }

    void calculateLength(boolean force) {
        updateCounter();
    }

    boolean isSubjectVisible() {
        return subjectEditor != null && subjectEditor.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the subject editor (a backspace in the empty subject hides it). */
    static void showSubjectEditor(ComposeMessageActivity activity, boolean show) {
        activity.subjectEditor.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            activity.messageEditor.requestFocus();
        }
    }

    /** After a reload: the subject editor as it was. */
    static void restoreSubjectEditor(ComposeMessageActivity activity, boolean showSubject) {
        showSubjectEditor(activity, showSubject);
    }

    /** The visible height of the view's window; the keyboard makes it shorter. */
    int getMaxImageHeight(View view) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    void showKeyboardDelayed() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null && !suppressKeyboard) {
                    inputMethodManager.showSoftInput(messageEditor, 0);
                }
            }
        }, scrollDelay);
    }

    /** The attachments are shown (show) or gone; the send button follows. */
    static void setAttachmentsShown(ComposeMessageActivity activity, boolean show) {
        activity.attachmentsShown = show;
        activity.updateSendButtonState();
    }

    /** With the attachments shown, the keyboard gives way. */
    static void hideKeyboardForAttachments(ComposeMessageActivity activity) {
        activity.hideInputMethod();
    }

    void hideInputMethod() {
        if (inputMethodManager != null && getWindow() != null && getWindow().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    void restoreInput() {
        messageEditor.requestFocus();
    }

    // ---- attachments

    /** startAttachmentRequest's codes 0..5 start these requests (100 + code); a contact is 109. */
    static final int REQUEST_ATTACH_IMAGE = 100, REQUEST_TAKE_PICTURE = 101, REQUEST_ATTACH_VIDEO = 102,
            REQUEST_TAKE_VIDEO = 103, REQUEST_ATTACH_SOUND = 104, REQUEST_RECORD_SOUND = 105,
            REQUEST_ATTACH_CONTACT = 109;

    /** The panel of attachment kinds, in place of the keyboard. */
    void showAttachmentPanel(boolean show) {
        if (show) {
            hideInputMethod();
        }
        attachmentPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts the choice or capture of an attachment: 0 choose a picture, 1 take one, 2 choose a
     * video, 3 record one, 4 choose a sound, 5 record one. The new one takes the place of any
     * attachment, whether or not replace asks it.
     */
    static void startAttachmentRequest(ComposeMessageActivity activity, int type, boolean replace) {
        Intent intent;
        switch (type) {
            case 0:
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                break;
            case 1:
                intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                activity.captureUri = null;
                try {
                    activity.captureUri = activity.getContentResolver().insert(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                } catch (RuntimeException e) {
                    Log.w(TAG, "no place for the picture; the camera returns it", e);
                }
                if (activity.captureUri != null) {
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, activity.captureUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                break;
            case 2:
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
                break;
            case 3:
                intent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE)
                        .putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0)
                        .putExtra(android.provider.MediaStore.EXTRA_SIZE_LIMIT,
                                (long) (WorkingMessage.MAX_MESSAGE_SIZE - ImageResizeTask.SLOP));
                break;
            case 4:
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
                break;
            case 5:
                intent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                break;
            default:
                return;
        }
        if (type % 2 == 0) {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_ATTACH_IMAGE + type);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.failed_to_add_media,
                    activity.getString(mediaName(type / 2 + 1))), Toast.LENGTH_SHORT).show();
        }
    }

    /** The contact "attachment": a picked contact's name and number go into the text. */
    void pickContactAttachment() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI), REQUEST_ATTACH_CONTACT);
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "no contact picker", e);
        }
    }

    private static int mediaName(int attachmentType) {
        return attachmentType == WorkingMessage.VIDEO ? R.string.type_video
                : attachmentType == WorkingMessage.AUDIO ? R.string.type_audio : R.string.type_picture;
    }

    private void onAttachmentResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_TAKE_PICTURE) {
            Uri taken = captureUri;
            captureUri = null;
            if (resultCode != RESULT_OK) {
                if (taken != null) {
                    getContentResolver().delete(taken, null, null);
                }
                return;
            }
            if (taken != null) {
                uri = taken;
            }
        }
        if (resultCode != RESULT_OK || uri == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ATTACH_IMAGE:
            case REQUEST_TAKE_PICTURE:
                new Thread(new ImageResizeTask(this, uri, new ComposeResizeImageCallback(this), false),
                        "ResizeImage").start();
                break;
            case REQUEST_ATTACH_VIDEO:
            case REQUEST_TAKE_VIDEO:
                addMedia(WorkingMessage.VIDEO, uri, "video/3gpp");
                break;
            case REQUEST_ATTACH_SOUND:
            case REQUEST_RECORD_SOUND:
                addMedia(WorkingMessage.AUDIO, uri, "audio/amr");
                break;
            case REQUEST_ATTACH_CONTACT:
                insertContact(uri);
                break;
        }
    }

    /**
     * Copies a video, sound or GIF into the multimedia draft as a part and attaches that; one larger
     * than a message may be is refused before it is copied.
     */
    private void addMedia(int type, Uri uri, String defaultType) {
        int typeRes = mediaName(type);
        if (workingMessage.sizeOf(uri) > WorkingMessage.MAX_MESSAGE_SIZE) {
            updateAttachment(WorkingMessage.MESSAGE_SIZE_EXCEEDED, typeRes);
            return;
        }
        Uri draft = workingMessage.getDataUri(true);
        int result = WorkingMessage.UNKNOWN_ERROR;
        if (draft != null) {
            String mimeType = getContentResolver().getType(uri);
            String name = attachmentEditor.displayName(uri);
            com.google.android.mms.pdu_alt.PduPart part = new com.google.android.mms.pdu_alt.PduPart();
            part.setDataUri(uri);
            part.setContentType((mimeType == null ? defaultType : mimeType).getBytes());
            if (name != null) {
                part.setContentLocation(name.getBytes());
                part.setName(name.getBytes());
            }
            try {
                Uri partUri = com.dorverix.mms.PduPersister.getPduPersister(dbSource)
                        .persistPart(part, android.content.ContentUris.parseId(draft));
                result = workingMessage.addAttachment(type, partUri, false);
            } catch (com.google.android.mms.MmsException e) {
                Log.w(TAG, "cannot store " + uri, e);
            }
        }
        updateAttachment(result, typeRes);
    }

    /**
     * A forwarded MMS, which MmsCopyTask copied to drafts: its text, its first picture, video or
     * sound (copied into this message's own draft) and the subject; the copy then goes.
     */
    private void loadForwardedMms(Uri msgUri, String subject) {
        try {
            com.google.android.mms.pdu_alt.PduBody body = ((com.google.android.mms.pdu_alt.MultimediaMessagePdu)
                    com.dorverix.mms.PduPersister.getPduPersister(dbSource).loadPdu(msgUri)).getBody();
            for (int i = 0; body != null && i < body.getPartsNum(); i++) {
                com.google.android.mms.pdu_alt.PduPart part = body.getPart(i);
                String type = new String(part.getContentType());
                int kind = type.startsWith("image/") ? WorkingMessage.IMAGE : type.startsWith("video/")
                        ? WorkingMessage.VIDEO : type.startsWith("audio/") ? WorkingMessage.AUDIO : WorkingMessage.TEXT;
                if ("text/plain".equals(type) && part.getData() != null) {
                    workingMessage.setText(new String(part.getData(), java.nio.charset.StandardCharsets.UTF_8));
                } else if (kind != WorkingMessage.TEXT && !workingMessage.hasAttachment() && part.getDataUri() != null) {
                    addMedia(kind, part.getDataUri(), type);
                }
            }
            SmsMmsDbManager.delete2(this, msgUri, null, null, dbSource);
        } catch (com.google.android.mms.MmsException | ClassCastException e) {
            Log.w(TAG, "cannot load the forwarded " + msgUri, e);
        }
        if (!TextUtils.isEmpty(subject)) {
            workingMessage.setSubject(subject, false);
            subjectEditor.setText(subject);
            showSubjectEditor(this, true);
        }
    }

    /**
     * Shows the attachment that addAttachment took (result 0), the message going as MMS, or tells
     * why it was refused; typeRes names the kind.
     */
    void updateAttachment(int result, int typeRes) {
        if (result == WorkingMessage.OK) {
            new UiThreadPostTask(this).run();
            return;
        }
        int message = result == WorkingMessage.MESSAGE_SIZE_EXCEEDED ? R.string.message_too_big_for_mms
                : result == WorkingMessage.UNSUPPORTED_TYPE ? R.string.unsupported_media : R.string.failed_to_add_media;
        Toast.makeText(this, getString(message, getString(typeRes)), Toast.LENGTH_SHORT).show();
    }

    private void insertContact(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(0), number = cursor.getString(1);
            String text = TextUtils.isEmpty(name) ? number : name + ": " + number;
            int start = Math.max(messageEditor.getSelectionStart(), 0);
            messageEditor.getText().insert(start, text);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read the contact " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Opens the slideshow editor on the message's draft (code 1). */
    void attachSlideshow() {
        new MessageUriLoader(this).run();
        new SlideshowEditLauncher(this).run();
    }

    /**
     * The attachment editor's codes (see AttachmentEditor), as ComposeMessageHandler takes them,
     * except that replace (4..6) opens the attachment panel.
     */
    private Handler createAttachmentHandler() {
        return new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        attachSlideshow();
                        break;
                    case 2:
                        if (canSend()) {
                            checkAndSend();
                        }
                        break;
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                        onPreMessageSent(msg.what);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        showAttachmentPanel(true);
                        break;
                    case 10:
                        workingMessage.setNeedsSave(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Plays the sound in place (8); shows the picture (9) or plays the video (7) in a viewer; the
     * slideshow (3) is the draft message's, shown in the viewer of messages.
     */
    void onPreMessageSent(int what) {
        if (what == 8) {
            attachmentEditor.audioView.togglePlayback();
            return;
        }
        if (what == 3) {
            new MessageUriLoader(this).run();
            try {
                new MessageAttachmentTask(this, what).run();
            } catch (android.content.ActivityNotFoundException e) {
                Log.w(TAG, "no viewer for " + attachmentUri, e);
            }
            return;
        }
        Uri uri = workingMessage.getAttachmentUri();
        if (uri == null) {
            return;
        }
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = workingMessage.getAttachmentType() == WorkingMessage.VIDEO ? "video/*" : "image/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.failed_to_add_media, getString(
                    mediaName(workingMessage.getAttachmentType()))), Toast.LENGTH_SHORT).show();
        }
    }

    /** Brings the attachment editor and the send type in line with the message. */
    static void syncAttachmentEditor(ComposeMessageActivity activity) {
        activity.attachmentEditor.update(activity.workingMessage);
        setSendType(activity, activity.workingMessage.isMms() ? MessageType.MMS : MessageType.SMS);
    }

    /** The message goes as type: the counter shows "MMS" for a multimedia one. */
    static void setSendType(ComposeMessageActivity activity, MessageType type) {
        activity.sendType = type;
        if (type == MessageType.MMS) {
            activity.attachmentEditor.update(activity.workingMessage);
        }
        activity.updateCounter();
        activity.updateSendButtonState();
    }

    // ---- GIF

    /**
     * The GIF plugin (run by the plugin host in this app's process) sends the chosen GIF here, so
     * the receiver takes no broadcasts from other apps.
     */
    private void registerGifFileReceiver() {
        gifFileReceiver = new GifFileReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_GIF_FILE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(gifFileReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gifFileReceiver, filter, MmsApp.APP_BROADCAST_PERMISSION, null);
        }
    }

    /** The GIF tab: opens the GIF plugin, or downloads and installs it first. */
    void openGifPlugin() {
        if (GifDownLoadIntentService.isPluginInstalled()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(GIF_PLUGIN_PACKAGE);
            if (launch != null) {
                startActivity(launch);
                return;
            }
        }
        GifDownLoadIntentService.start2(this);
    }

    /** A GIF from the plugin joins the draft as a picture part, as it is (a resize would drop its frames). */
    static void addGifFromPlugin(ComposeMessageActivity activity, Uri uri) {
        activity.addMedia(WorkingMessage.IMAGE, uri, "image/gif");
    }

    /** After the plugin's GIF: the compose state (send button) again. */
    static void refreshComposeState(ComposeMessageActivity activity, boolean notify) {
        activity.updateComposeState(notify);
    }

    // ---- smileys and quick text

    /** The smiley button: the panel takes the keyboard's place, or gives it back. */
    void toggleSmileyPanel() {
        if (smileyPanel.panelOpen) {
            smileyPanel.setPanelVisible(false);
            restoreInput();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(messageEditor, 0);
            }
            return;
        }
        if (!emojiPanelOpen) {
            smileyPanel.prepare();
            emojiPanelOpen = true;
        }
        smileyPanel.panelLocked = true;
        hideInputMethod();
        smileyPanel.setPanelVisible(true);
    }

    /** A smiley tapped in the panel: it replaces the body's selection (or goes in at the cursor). */
    void onEmojiSelected(EmojiEntry emoji) {
        Editable text = messageEditor.getText();
        int start = Math.min(messageEditor.getSelectionStart(), messageEditor.getSelectionEnd());
        int end = Math.max(messageEditor.getSelectionStart(), messageEditor.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        text.replace(start, end, emoji.code);
        EmojiPluginHelper.applyEmojis(this, text, (int) messageEditor.getTextSize(), start,
                start + emoji.code.length(), false);
    }

    /** The panel's delete tab: deletes the selection, or the character (or emoji) before the cursor. */
    void clearFocusState() {
        Editable text = messageEditor.getText();
        int start = Math.min(messageEditor.getSelectionStart(), messageEditor.getSelectionEnd());
        int end = Math.max(messageEditor.getSelectionStart(), messageEditor.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        if (start == end) {
            if (start == 0) {
                return;
            }
            start = Character.offsetByCodePoints(text, start, -1);
        }
        text.delete(start, end);
    }

    /** The quick texts in a dialog: a tap puts one into the body, "add" opens their editor. */
    void showQuickText() {
        QuickTextView view = (QuickTextView) LayoutInflater.from(this).inflate(R.layout.view_quicktext, null);
        view.setClickListener(new ComposeMessageTextAppender(this));
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.insert_quick_text)
                .setView(view)
                .create();
        dialog.setOnDismissListener(new QuickTextDismissListener(this, view));
        view.setSelectCallback(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ---- send

    /** There is text or an attachment and someone to send it to. */
    boolean canSend() {
        if (!workingMessage.hasText() && !workingMessage.hasAttachment()) {
            return false;
        }
        return isRecipientsEditorVisible() ? recipientsEditor.getRecipientCount() > 0 : threadId > 0;
    }

    void updateSendButtonState() {
        sendButton.setEnabled(canSend());
    }

    void updateComposeState() {
        updateSendButtonState();
    }

    void updateComposeState(boolean b) {
        updateSendButtonState();
    }

    /**
     * Dual SIM on: a send button per SIM in place of the single one, labelled with the SIM's name
     * (a long press shows it too); each sends through its slot. Ready slots only, when known.
     */
    private void showSimButtons() {
        sendButton.setVisibility(View.GONE);
        View[] buttons = {simOneButton, simTwoButton};
        TextView[] labels = {simOneLabel, simTwoLabel};
        boolean hasSlotInfo = SimDetectorFactory.getDetector(getApplicationContext()) != null;
        for (int slot = 0; slot < 2; slot++) {
            final int chosen = slot;
            buttons[slot].setVisibility(View.VISIBLE);
            labels[slot].setVisibility(View.VISIBLE);
            labels[slot].setText(lookupCarrierName(getApplicationContext(), slot));
            if (hasSlotInfo && SimDetectorFactory.getCurrentDetector() != null) {
                buttons[slot].setEnabled(SimDetectorFactory.getCurrentDetector().isSlotEnabled(slot));
            }
            buttons[slot].setOnLongClickListener(new ComposeMessageCopyLongClickListener(this));
            buttons[slot].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canSend()) {
                        simId = chosen;
                        checkAndSend();
                    }
                }
            });
        }
    }

    /** Refuses recipients that are no phone number or address; sends otherwise. */
    void checkAndSend() {
        if (!takeRecipients()) {
            return;
        }
        if (snapMessageMode) {
            sendSnapMessage();
        } else {
            sendMessage();
        }
    }

    /**
     * The recipients go to the working message, and their thread (made anew when there is none,
     * for typed ones or after the thread's last message was deleted) is the screen's; false,
     * with the refusal shown, when one is no phone number or address.
     */
    private boolean takeRecipients() {
        if (isRecipientsEditorVisible()) {
            if (recipientsEditor.hasInvalidRecipient(false)) {
                String invalid = recipientsEditor.getInvalidAddresses(false);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.cannot_send_message)
                        .setMessage(getString(R.string.invalid_recipient_message, invalid))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return false;
            }
            workingMessage.setRecipientNumbers(recipientsEditor.getRecipients());
            threadId = workingMessage.ensureThreadId();
            recipientsEditor.setVisibility(View.GONE);
        } else {
            workingMessage.setRecipientNumbers(numbers(getRecipients()));
            if (!workingMessage.getRecipientNumbers().isEmpty()) {
                threadId = workingMessage.ensureThreadId();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        menu.add(0, R.id.menu_schedule_message, 0, R.string.menu_schedule_message);
        menu.add(0, R.id.menu_pick_contacts, 0, R.string.pick_contacts_title);
        return super.onCreateOptionsMenu(menu);
    }

    /** Contacts are chosen only while the recipients are being written. */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        android.view.MenuItem pick = menu.findItem(R.id.menu_pick_contacts);
        if (pick != null) {
            pick.setVisible(isRecipientsEditorVisible());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** Schedule: the time/date picker opens (request 110) when there is something to send. */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.menu_schedule_message) {
            if (canSend()) {
                com.dorverix.timedatepicker.TimeDatePickerActivity.launchForResult(this,
                        new Intent(this, com.dorverix.timedatepicker.TimeDatePickerActivity.class)
                                .putExtra("sim_id", simId), 110);
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_pick_contacts) {
            if (isRecipientsEditorVisible()) {
                showContactPicker();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the text in sent for each recipient, dated at the time and marked
     * "text#scs#time_%@tag#sce#", and sets its alarm (ScheduleBroadcastReceiver sends it then).
     */
    void scheduleMessage(long time) {
        if (!workingMessage.hasText() || !canSend() || !takeRecipients()) {
            return;
        }
        String text = workingMessage.getText().toString();
        for (String address : workingMessage.getRecipientNumbers()) {
            String tag = java.util.UUID.randomUUID().toString();
            Uri uri = com.android.internal.telephony.Sms.insertMessageInThread(this, Uri.parse("content://sms/sent"),
                    address, text + "#scs#" + time + "_%@" + tag + "#sce#", null, time, true, false,
                    threadId, simId, dbSource);
            if (uri != null) {
                com.dorverix.scheduled.ScheduleUtils.scheduleSms(this, time, uri.getLastPathSegment(), tag, dbSource, simId);
            }
        }
        workingMessage.discardDraft(threadId);
        workingMessage.setText("");
        messageEditor.setText("");
        startMsgListQuery();
    }

    /**
     * A snap message: for each recipient an SMS holding the link to its web page waits in the
     * outbox while SnapMessageService uploads the attachment (if any) and the page with the text;
     * the service then queues it for sending, or marks it failed.
     */
    private void sendSnapMessage() {
        CharSequence text = workingMessage.getText().toString();
        Uri attachment = workingMessage.getAttachmentUri();
        com.dorverix.snapmessage.MediaType mediaType = snapMediaType(attachment);
        // The uploads read the picture after its multimedia draft is gone (below): they get a copy.
        Uri picture = attachment == null ? null : snapCopy(attachment);
        for (String address : workingMessage.getRecipientNumbers()) {
            String uuid = java.util.UUID.randomUUID().toString();
            String link = com.dorverix.snapmessage.SnapMessageHelper.serverUrl(this, "http://203.0.113.10:8000/snap_message/")
                    + com.dorverix.snapmessage.SnapMessageHelper.buildRemoteName(com.dorverix.snapmessage.MediaType.HTML,
                            "kksms_" + uuid + ".html");
            Uri uri = com.android.internal.telephony.Sms.insertMessageInThread(this, Uri.parse("content://sms/outbox"),
                    address, getString(R.string.share_new_message) + "\n" + link, null,
                    System.currentTimeMillis(), true, false, threadId, simId, dbSource);
            if (uri != null) {
                com.dorverix.snapmessage.SnapMessageService.startUpload(this, picture, uuid, text, uri,
                        dbSource, mediaType);
            }
        }
        workingMessage.discardDraft(threadId);
        workingMessage.discardMmsDraft();
        workingMessage.setText("");
        messageEditor.setText("");
        syncAttachmentEditor(this);
        startMsgListQuery();
    }

    /** A copy of the attachment in the cache; the attachment itself when it can't be read. */
    private Uri snapCopy(Uri attachment) {
        java.io.File copy = new java.io.File(getCacheDir(), "snap-" + System.currentTimeMillis());
        try (java.io.InputStream in = getContentResolver().openInputStream(attachment);
                java.io.OutputStream out = new java.io.FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(copy);
        } catch (java.io.IOException e) {
            return attachment;
        }
    }

    /** The kind of the attachment by its MIME type (a picture when unknown); a page alone without one. */
    private com.dorverix.snapmessage.MediaType snapMediaType(Uri attachmentUri) {
        if (attachmentUri == null) {
            return com.dorverix.snapmessage.MediaType.HTML;
        }
        String type = getContentResolver().getType(attachmentUri);
        if (type == null) {
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(attachmentUri.toString()));
        }
        if (type != null && type.startsWith("video/")) {
            return com.dorverix.snapmessage.MediaType.VIDEO;
        } else if (type != null && type.startsWith("audio/")) {
            return com.dorverix.snapmessage.MediaType.AUDIO;
        }
        return com.dorverix.snapmessage.MediaType.Image;
    }

    private void sendMessage() {
        if (isSubjectVisible() && subjectEditor.getText().length() > 0) {
            workingMessage.setSubject(subjectEditor.getText().toString(), false);
        }
        if (workingMessage.isMms()) {
            sendMms();
            return;
        }
        boolean deliveryReport = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_key_sms_delivery_reports", false);
        final ArrayList<Integer> ids = workingMessage.send(threadId, simId, deliveryReport);
        messageEditor.setText("");
        int delay = AppearancePrefs.getDelaySend(this);
        if (delay > 0) {
            pendingMessageIds.addAll(ids);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingMessageIds.removeAll(ids);
                    kickSender();
                }
            }, delay * 1000L);
        } else {
            kickSender();
        }
        startMsgListQuery();
        if (exitOnSent) {
            finish();
        }
    }

    /** One multimedia message to the recipients, from the outbox of its store. */
    private void sendMms() {
        Uri message = workingMessage.sendMms(threadId);
        if (message != null) {
            TransactionService.sendMms(this, dbSource, message);
        }
        messageEditor.setText("");
        subjectEditor.setText("");
        syncAttachmentEditor(this);
        startMsgListQuery();
        if (exitOnSent) {
            finish();
        }
    }

    /** The transaction receiver sends what is queued. */
    private void kickSender() {
        sendBroadcast(new Intent("com.dorverix.transaction.SEND_MESSAGE", null, this, SmsReceiver.class)
                .putExtra("sim_id", simId));
    }

    @Override
    public ArrayList<Integer> getPendingMessageIds() {
        return pendingMessageIds;
    }

    @Override
    public void onSendCancelled(long msgId, MessageType type) {
        pendingMessageIds.remove(Integer.valueOf((int) msgId));
    }

    // ---- message list

    ListView getMessageList() {
        return messageList;
    }

    /** Queries the thread's messages again. */
    void startMsgListQuery() {
        if (messageAdapter == null) {
            return;
        }
        Cursor cursor = null;
        if (threadId > 0) {
            cursor = SmsMmsDbManager.query2(this, Uri.parse("content://mms-sms/conversations/" + threadId),
                    BubbleResources.projection, null, null, null, dbSource);
        }
        messageAdapter.changeCursor(cursor);
        scrollToEnd();
    }

    static void requeryMessageList(ComposeMessageActivity activity) {
        activity.startMsgListQuery();
    }

    void scrollToEnd() {
        if (messageAdapter.getCount() > 0) {
            messageList.setSelection(messageAdapter.getCount() - 1);
        }
    }

    static void scrollMessageList(ComposeMessageActivity activity, boolean force, int position) {
        activity.scrollToEnd();
    }

    void scrollToEditedItem() {
        scrollToEnd();
    }

    /** The handler that attachment loads are posted on. */
    Handler getAsyncLoader() {
        return delayHandler;
    }

    void addCheckedPosition(String position) {
        checkedPositions.add(position);
    }

    void removeCheckedPosition(String position) {
        checkedPositions.remove(position);
    }

    /** The per-message menu of a long press; none while one is showing. */
    void showMessageMenu(MessageListItem item, int position, MessageInfo message) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        popupMenu = new ContextMenuDialog(this, item, position, message.msgId);
        popupMenu.setOnDismissListener(new ComposeDismissListener(this));
        MessageMenuItemListener listener = new MessageMenuItemListener(this, message, position);
        if (message.isSms()) {
            popupMenu.add(0, 24, 0, R.string.copy_message_text).setOnMenuItemClickListener(listener);
        }
        // An MMS forwards its slides, so not before they have loaded (nor a download notice).
        if (message.isSms() || message.payload != null) {
            popupMenu.add(0, 15, 0, R.string.forward_message).setOnMenuItemClickListener(listener);
        }
        popupMenu.add(0, 21, 0, R.string.delete).setOnMenuItemClickListener(listener);
        popupMenu.add(0, message.locked ? 29 : 28, 0, message.locked ? R.string.menu_unlock : R.string.menu_lock)
                .setOnMenuItemClickListener(listener);
        popupMenu.add(0, 35, 0, R.string.add_to_favourite).setOnMenuItemClickListener(listener);
        popupMenu.add(0, 20, 0, R.string.view_message_details).setOnMenuItemClickListener(listener);
        popupMenu.add(0, 34, 0, R.string.menu_select_messages).setOnMenuItemClickListener(listener);
        popupMenu.show();
    }

    static void setMessageLocked(ComposeMessageActivity activity, MessageInfo message, boolean locked) {
        ContentValues values = new ContentValues(1);
        values.put("locked", locked ? 1 : 0);
        SmsMmsDbManager.update2(activity, message.uri, values, null, null, activity.dbSource);
    }

    static boolean toggleLockState(ComposeMessageActivity activity, MessageInfo message) {
        setMessageLocked(activity, message, !message.locked);
        return true;
    }

    /** Asks, then deletes the message. */
    static void deleteMessageItem(final ComposeMessageActivity activity, final MessageInfo message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_dialog_title)
                .setMessage(message.locked ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmsMmsDbManager.delete2(activity, message.uri, null, null, activity.dbSource);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Takes the message's text into the editor; the message itself goes. */
    static void editMessageItem(ComposeMessageActivity activity, MessageInfo message) {
        activity.workingMessage.setText(message.body, true);
        SmsMmsDbManager.delete2(activity, message.uri, null, null, activity.dbSource);
    }

    static void editMessage(ComposeMessageActivity activity, MessageInfo message) {
        editMessageItem(activity, message);
    }

    static int getMessageStatus(ComposeMessageActivity activity, long msgId) {
        Cursor cursor = SmsMmsDbManager.query2(activity, SMS, new String[] {"status"}, "_id = ?",
                new String[] {String.valueOf(msgId)}, null, activity.dbSource);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The string of a delivery status: none, delivered, pending or failed. */
    static int formatMessageStatus(ComposeMessageActivity activity, long msgId, int status) {
        if (status == -1) {
            return R.string.status_none;
        } else if (status >= 64) {
            return R.string.status_failed;
        } else if (status >= 32) {
            return R.string.status_pending;
        }
        return R.string.status_received;
    }

    static void showMessageDetails(ComposeMessageActivity activity, long msgId, String type) {
        Intent intent = new Intent().setClassName(activity, "com.dorverix.ui.DeliveryReportActivity");
        intent.putExtra("message_id", msgId);
        intent.putExtra("message_type", type);
        activity.startActivity(intent);
    }

    /** A row's details: its delivery report. */
    static void showDetails(ComposeMessageActivity activity, MessageInfo message) {
        showMessageDetails(activity, message.msgId, message.msgType);
    }

    static void setDialogShowing(ComposeMessageActivity activity, boolean showing) {
        activity.dialogShowing = showing;
    }

    /** Asks before deleting a message of the list (position: its row). */
    static void confirmDeleteMessage(ComposeMessageActivity activity, DeleteMessageTask task, int position) {
        boolean locked = false;
        Object item = position >= 0 && position < activity.messageAdapter.getCount()
                ? activity.messageList.getItemAtPosition(position) : null;
        if (item instanceof Cursor) {
            int column = ((Cursor) item).getColumnIndex("locked");
            locked = column >= 0 && ((Cursor) item).getInt(column) != 0;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_dialog_title)
                .setMessage(locked ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message)
                .setPositiveButton(R.string.delete, task)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    static boolean isMessageProtected(ComposeMessageActivity activity, long msgId) {
        Cursor cursor = SmsMmsDbManager.query2(activity, SMS, new String[] {"locked"}, "_id = ?",
                new String[] {String.valueOf(msgId)}, null, activity.dbSource);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /** Asks, then deletes the chosen messages. */
    static void startItemsTask(ComposeMessageActivity activity, MessageItemsList items) {
        startItemsTaskFor(activity, items, items.hasLocked());
    }

    static void startItemsTaskFor(ComposeMessageActivity activity, final MessageItemsList items, boolean locked) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_dialog_title)
                .setMessage(locked ? R.string.confirm_delete_locked_message : R.string.confirm_delete_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(items, "DeleteMessages").start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    static void confirmAction(ComposeMessageActivity activity, boolean confirmed) {
        if (confirmed) {
            activity.checkAndSend();
        }
    }

    void updateMessageNotification() {
    }

    void returnToMain() {
        finish();
    }
}
