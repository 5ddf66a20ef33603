/*
 * Handles the intents the SMS receiver passes on, one at a time on the IntentService worker
 * thread: received SMS, WAP push for multimedia messages, results of sent messages, and delayed
 * database checks. Received messages become ContactItem objects. After mute-list, block and
 * private-box checks, processIncomingSms turns them into popups, notifications and reminders.
 * Before API 19, a single-part SMS is kept in the static pendingMessages map, and an alarm brings
 * the service back ten seconds later to check that the message reached the inbox; if it did not,
 * the service stores it itself. Each path through onHandleIntent that returns normally ends with
 * SmsReceiver.completeWakefulIntent.
 */
package com.dorverix.smspopup.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.data.IdNamePair;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.smspopup.provider.RemindersProvider;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.receiver.SmsReceiver;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.smspopup.util.NotificationSettings;
import com.dorverix.smspopup.util.MessageFolderMover;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.smspopup.util.MainThreadRunner;
import com.dorverix.smspopup.util.WakeLockManager;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.ConversationListFragment;
import com.dorverix.ui.ConversationItem;
import com.dorverix.util.MessageThreads;
import com.dorverix.util.MessageUtils;
import com.stats.tracking.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SmsReceiverService extends IntentService {
    /**
     * Also passed to super, so it names the worker thread.
     */
    private static final String logTag = SmsReceiverService.class.getName();
    private Context appContext;
    /**
     * Reset for every intent and then read from the "result" extra. For sent messages it decides
     * the target folder and the toast.
     */
    private int resultCode;
    /**
     * Written by onStartCommand and read by onHandleIntent. When true, the intent is only
     * completed and not processed.
     */
    private boolean redelivery = false;
    /**
     * Initialised while the service object is built, so toasts go to that thread's Looper. Codes
     * posted here must match the cases in ServiceToastHandler.
     */
    public Handler handler = new ServiceToastHandler(this);
    /**
     * Fetched lazily on the first call to scheduleCheckSms and then shared by all instances.
     */
    private static AlarmManager alarmManager;

    public SmsReceiverService() {
        super(logTag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // save this flag so that we know it when processing the intent
        redelivery = false;
        // The platform sets this flag when it re-delivers an intent whose earlier handling did not
        // finish.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            redelivery = true;
        }

        return super.onStartCommand(intent, flags, startId);
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.logVerbose("``SmsReceiverService:onHandleIntent");
        resultCode = 0;
        // A null or re-delivered intent still reaches completeWakefulIntent at the end of the
        // method.
        if (null == intent || redelivery) {
            //nothing to handle
        } else {
            resultCode = intent.getIntExtra("result", 0);
            String action = intent.getAction();
            String type = intent.getType();
            DebugLog.traceWarn("onHandleIntent--dataType:" + type);

            // This branch calls getAction() directly, while the branches below compare against
            // action with the constant first.
            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                // An intent with no extras carries no PDUs, so the wake lock is released and the
                // method stops here.
                if (intent.getExtras() == null) {
                    SmsReceiver.completeWakefulIntent(intent);
                    return;
                }

                // Process and incoming SMS message.
                SmsMessage[] incomingSms;
                // From KitKat the platform parses the PDUs; earlier releases use the loader's own
                // parsing.
                if (AvatarImageLoader.isKitKatOrLater()) {
                    incomingSms = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                } else {
                    incomingSms = AvatarImageLoader.getMessagesFromPdus(intent);
                }
                // The slot is read from the first part only, so at least one part is required. The
                // value stays -1 when no dual-SIM detector exists.
                int simId = -1;
                if (SimDetectorFactory.getDetector(getApplicationContext()) != null) {
                    simId = SimDetectorFactory.getDetector(getApplicationContext()).getSimSlot(incomingSms[0]);
                }
                // The default 0x10000 matches neither flag below, so a missing extra leaves both
                // false.
                int blockOrPrivateFlag = intent.getIntExtra("com.dorverix.IS_PRIVATE_BOX_OR_BLOCK", 0x10000);
                boolean isInPrivateBox = (blockOrPrivateFlag == 0x10001);
                boolean isBlockedSms = (blockOrPrivateFlag == 0x10004);
                // From API 19 SmsReceiver has stored the message and hands its uri on.
                Uri messageInboxUri = intent.getParcelableExtra("uri");
                ContactItem smsMsg = null;
                // Before API 19 this service writes private-box and blocked messages itself; their
                // uri then replaces the (absent) extra. Normal messages are only checked later.
                if (Build.VERSION.SDK_INT < 19) {
                    if (isInPrivateBox || isBlockedSms) {
                        int errorCode = intent.getIntExtra("errorCode", 0);
                        messageInboxUri = MessageUtils.saveReceivedSms(this, incomingSms, errorCode, isInPrivateBox ? 1 : 0, false, simId, null);
                    } else if (incomingSms.length > 0 && incomingSms.length == 1) {
                        // check db after 10s.
                        int scheduleKey = new Random().nextInt(999999);
                        // The key falls in 0..999998 and stays in the static map until
                        // checkStoredSms handles the alarm for it.
                        pendingMessages.put(scheduleKey, incomingSms);
                        scheduleCheckSms(this, scheduleKey, simId, false);
                    }
                }
                try {
                    // The current time is used as the timestamp. If construction fails, the wake
                    // lock is released and nothing further is shown.
                    smsMsg = new ContactItem(appContext, incomingSms, System.currentTimeMillis(), messageInboxUri, isInPrivateBox, simId);
                } catch (Exception e) {
                    Log.e("xx", "new SmsMmsMessage Exception");
                    SmsReceiver.completeWakefulIntent(intent);
                    return;
                }

                // Despite its name, this is the sender address with dashes and spaces removed,
                // wrapped in colons. For example, "12-34 56" becomes ":123456:", so only a whole
                // entry of the mute list matches, not a substring of a longer number.
                String serverCenterAddress = ":" + smsMsg.getAddress().replace("-", "").replace(" ", "") + ":";
                String muteList = MessageUtils.getMuteList(appContext);
                boolean filterMessage = false;
                if (!TextUtils.isEmpty(muteList)
                        && muteList.contains(serverCenterAddress))
                    filterMessage = true;
                // Only a message that is not muted and that isSamePopupInfo does not report as a
                // repeat goes on to the popup and notification logic.
                if (!filterMessage && incomingSms != null && false == MessageUtils.isSamePopupInfo(smsMsg)) {
                    DebugLog.traceDebug("checkIsSamePopupAtThisMinute---Not Same");
                    // Process the new SMS message.
                    processIncomingSms(appContext, smsMsg);
                }
            } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
                String mimeType = "application/vnd.wap.mms-message";
                // Only a push whose type is the multimedia message MIME type is handled; any other
                // WAP push is ignored.
                if (mimeType.equals(type)) {
                    processSmsFromIntent(this, intent);

                    Analytics.logEvent(this, "recv_mms_num");
                }
            } else if ("com.android.mms.transaction.MESSAGE_SENT".equals(action)) {
                // setClassName returns the same Intent, so the incoming intent itself is
                // redirected to the system Messaging receiver and reused below.
                PackageManager packageManager = getPackageManager();
                Intent systemMessagingIntent = null;

                // This is a broadcast from SmsMessageSender when a message is sent.
                Intent smsReceiverIntent = intent.setClassName("com.android.mms",
                        "com.android.mms.transaction.SmsReceiver");

                // forward to the system Messaging app only when it has a receiver but no composer
                if (packageManager.queryBroadcastReceivers(smsReceiverIntent, 0).size() > 0) {
                    // If the system app has its own composer activity, this service handles the
                    // result itself. If the app has the receiver but no composer, the intent is
                    // forwarded instead.
                    Intent composeIntent = new Intent();
                    composeIntent.setClassName("com.android.mms",
                            "com.android.mms.ui.ConversationComposer");
                    if (packageManager.queryIntentActivities(composeIntent, 0).size() > 0) {
                        systemMessagingIntent = null;
                    } else {
                        systemMessagingIntent = smsReceiverIntent;
                    }
                }

                // move the message to the folder matching the result code
                if (systemMessagingIntent == null) {
                    // The message uri comes from the intent data, falling back to the "uri" extra.
                    Uri messageUri = intent.getData();
                    if (null == messageUri) {
                        messageUri = (Uri) intent.getParcelableExtra("uri");
                    }

                    // RESULT_OK moves the message to sent; radio-off or no-service moves it to
                    // queued; any other code moves it to failed.
                    if (resultCode == Activity.RESULT_OK) {
                        MessageFolderMover.moveToFolder(this,
                                messageUri, Telephony.Sms.MESSAGE_TYPE_SENT);
                    } else if (resultCode != SmsManager.RESULT_ERROR_RADIO_OFF
                            && resultCode != SmsManager.RESULT_ERROR_NO_SERVICE) {
                        MessageFolderMover.moveToFolder(this,
                                messageUri, Telephony.Sms.MESSAGE_TYPE_FAILED);
                    } else {
                        MessageFolderMover.moveToFolder(this,
                                messageUri, Telephony.Sms.MESSAGE_TYPE_QUEUED);
                    }
                }

                // a multimedia message's PDU file, which the platform has read
                if (intent.getStringExtra("file") != null) {
                    // The file path comes from the "file" extra and is deleted once the send
                    // result has arrived.
                    new java.io.File(intent.getStringExtra("file")).delete();
                }

                // These codes match ServiceToastHandler: 0 shows "delivered", 2 shows "not sent".
                // Queued messages show no toast.
                if (resultCode == Activity.RESULT_OK) {
                    handler.sendEmptyMessage(0);
                } else if (resultCode == SmsManager.RESULT_ERROR_RADIO_OFF
                        || resultCode == SmsManager.RESULT_ERROR_NO_SERVICE) {
                    // queued for a later attempt, no toast
                } else {
                    handler.sendEmptyMessage(2);
                }

                // forward the send result to the system Messaging app
                if (null != systemMessagingIntent) {
                    try {
                        Log.v(logTag, "SMSReceiver: Broadcasting send complete to system messaging app");
                        // The PendingIntent delivers the broadcast with the original result code,
                        // so the system app sees the same outcome.
                        PendingIntent.getBroadcast(this, 0, systemMessagingIntent, 0).send(resultCode);
                    } catch (PendingIntent.CanceledException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if ("com.dorverix.smspopup.MESSAGE_RECEIVED".equals(action)) {
                intent.getExtras();
            } else if (action.contains("com.dorverix.action.check_sms")) {
                // Matched with contains because scheduleCheckSms appends the message key to the
                // action.
                checkStoredSms(intent);

                DebugLog.traceDebug("````CHECK_SMS_ACTION");
            }
        }

        // do this when lookups and popup services are complete
        SmsReceiver.completeWakefulIntent(intent);
    };

    /**
     * Holds message parts keyed by schedule key between the first receipt and the delayed check.
     * Because it is static, it lasts only as long as the process.
     */
    private static SparseArray pendingMessages = new SparseArray();

    /**
     * Decides whether a received message gets a popup and a notification, and schedules its
     * reminders. Both flags start from the private-box, blocker or per-contact settings. They may
     * then be overridden for unnamed senders, and finally they drive the popup, the notification
     * and the reminders.
     */
    public static void processIncomingSms(Context ctx, ContactItem sms) {
        // Class-0 (flash) messages, blocked messages, and messages from an unknown name with an
        // empty body end here with no popup, notification or reminder.
        if (sms.hasMessageClass() && (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0)) {
            return;
        }
        if (sms.isBlocked()) {
            return;
        }
        if (ctx.getString(android.R.string.unknownName).equals(sms.getDisplayName()) && "".equals(sms.getBody())) {
            return;
        }
        // The thread is marked changed before any notification work, so it is marked even when
        // nothing is shown.
        Conversation.markThreadChanged(sms.getThreadId());
        NotificationSettings settings = new NotificationSettings(ctx, sms.getTimestamp(), sms.getSimSlot(), sms.getAddress());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        boolean enable = false;
        boolean popup = false;
        // The private-box check runs first, so a number that is both private and blocked follows
        // the private-box preference. Neither case ever pops up.
        boolean privateBoxMessage = PrivateBoxChecker.isExistPhone(sms.getAddress());
        boolean isBlockedMessage = BlockerDatabase.isBlocked(sms.getAddress(), sms.getBody());
        if (privateBoxMessage) {
            enable = preferences.getBoolean("pb_pref_notif_enabled_key", true);
            popup = false;
        } else if (isBlockedMessage) {
            enable = preferences.getBoolean("blocker_notify_when_blocked_message", true);
            popup = false;
        } else {
            popup = settings.getBooleanSetting(R.string.contact_popup_enabled_default, true, "contact_popup_enabled");
            enable = settings.getBooleanSetting(R.string.enabled_by_default, true, "contact_enabled");
        }
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // True whenever the call state is idle, meaning no call is ringing or active. Below it
        // gates the popup.
        boolean phoneLocked = manager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        MainThreadRunner.runOnMainThread(ctx);
        boolean isPopup = preferences.getBoolean(ctx.getString(R.string.pref_notif_popup_key), true);
        // A full wake lock is taken when either a popup or a notification may follow.
        if ((isPopup && popup) || enable)
            WakeLockManager.acquireFullWakeLockWithFlag(ctx, false);

        boolean collapseMessage = preferences.getBoolean("pref_collapse_unnamed_contacts_messages", false);
        if (collapseMessage) {
            boolean muteNotification = preferences.getBoolean("stranger_mute_notification", false);
            boolean showPopupWindows = preferences.getBoolean("stranger_popup_windows", true);
            // Unnamed contacts are only looked up when their messages should be muted or kept from
            // popping up; otherwise the settings above stand.
            if (muteNotification || !showPopupWindows) {
                // 查询未命名联系人列表
                Cursor cursor = null;
                ArrayList<String> recentContactArray = null;
                ArrayList<ConversationItem> recentContactItems = null;

                if (sms != null) {
                    // The conversations are queried for the subscription of the incoming message.
                    cursor = SmsMmsDbManager.query2(ctx,
                            Conversation.CONTENT_URI,
                            Conversation.CONVERSATION_PROJECTION, null,
                            null, null, sms.getSubscriptionId());
                    if (cursor != null) {
                        if (cursor.getCount() == 0) {
                            // No entry found.
                        } else {
                            recentContactItems = new ArrayList<ConversationItem>();
                            // Maps digit-only phone numbers to contact names. For example, "+1
                            // (555) 010" is stored under "1555010". A later contact with the same
                            // digits replaces an earlier one.
                            HashMap<String, String> phoneBook = new HashMap<String, String>();
                            String[] projection = {
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                            };

                            Cursor pCur = ctx.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    null);

                            if (pCur != null) {
                                pCur.moveToFirst();
                                while (!pCur.isAfterLast()) {
                                    String number = pCur.getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String name = pCur.getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                                    if (number != null) {
                                        number = number.replaceAll("\\D+", "");
                                        phoneBook.put(number, name);
                                    }
                                    pCur.moveToNext();
                                }
                                pCur.close();
                            }

                            // move cursor to first row
                            cursor.moveToFirst();
                            // Conversations with no messages, no draft and no attachment are
                            // skipped. The loop ends at the first conversation that is not
                            // skipped.
                            while (!cursor.isAfterLast()) {
                                ConversationItem ci = new ConversationItem();
                                boolean privacy = false;

                                int threadID = cursor.getInt(0);

                                String message_count = cursor.getString(cursor.getColumnIndex("message_count"));

                                boolean isLocked = MessageThreads.getInstance(sms.getSubscriptionId()).hasDraft(threadID);
                                boolean hasAttachment = cursor.getInt(cursor.getColumnIndex("has_attachment")) == 1 ? true : false;

                                if (message_count.equals("0") && !isLocked
                                        && !hasAttachment) {
                                    cursor.moveToNext();
                                    continue;
                                }
                                ci.setThreadId(threadID);
                                // Get the addresses in a comma-separated
                                // string. They are in ordered by date.
                                String address = cursor.getString(3);
                                String name = null;
                                // Recipient numbers are reduced to digits and joined with "_".
                                // More than one recipient marks the conversation as private, which
                                // keeps it out of the unnamed list.
                                List<IdNamePair> addresses = AddressLookup.getInstance(0).resolve(address);
                                if (addresses != null) {
                                    String numbers = null;
                                    for (IdNamePair np : addresses) {
                                        if (np == null || np.name == null) {
                                            continue;
                                        }
                                        if (numbers != null) {
                                            numbers = numbers + "_" + np.name.replaceAll("\\D+", "");
                                            privacy = true;
                                        } else {
                                            numbers = np.name.replaceAll("\\D+", "");
                                        }

                                    }
                                    // A group key such as "123_456" never matches the phone book,
                                    // so only single-recipient conversations can find a name.
                                    name = phoneBook.get(numbers);
                                    ci.setAddress(numbers);
                                }

                                boolean hasName = !TextUtils.isEmpty(name);
                                // Only a conversation that is neither named nor a group counts as
                                // an unnamed contact.
                                if (!hasName && !privacy) {
                                    recentContactItems.add(ci);
                                }

                                // only the first conversation with content is checked
                                recentContactArray = new ArrayList<String>();
                                // Because of the break that follows, this list holds at most one
                                // address.
                                for (ConversationItem mmsti : recentContactItems) {
                                    recentContactArray.add(mmsti.getAddress());
                                }
                                break;
                            }
                        }
                        cursor.close();
                    }
                }
                // If the sender's digits equal that address, the stranger preferences replace both
                // flags. A muted stranger gets no notification.
                if (recentContactArray != null && recentContactArray.contains(sms.getAddress().replaceAll("\\D+", ""))) {
                    enable = !muteNotification;
                    popup = showPopupWindows;
                }
            }
        }

        // The popup is considered only while neither the conversation list nor the compose screen
        // is in the foreground. Analytics records whether it was shown and why not.
        if (!ConversationListFragment.isVisible && !ComposeMessageActivity.inForeground) {
            // A popup needs both the popup flag and an idle call state. It takes a partial wake
            // lock and shows the contact's avatar notification.
            if (popup && phoneLocked) {
                WakeLockManager.acquirePartialWakeLock(ctx);
                if (sms != null) {
                    MmsApp.getAvatar().showNotification(sms.getContactId());
                }
                Analytics.logEvent(ctx, "popup_sms_num");
            } else {
                if (popup) {
                    Analytics.logEvent(ctx, "popup_not_sms_num_reason_para", "enable_popup");
                } else if (!popup) {
                    Analytics.logEvent(ctx, "popup_not_sms_num_reason_para", "not_enable_popup");
                }
                Analytics.logEvent(ctx, "popup_not_sms_num");
            }
        }

        // Each reminder row holds a display name, an enabled flag and two numeric strings for the
        // interval and the count.
        Cursor c = ctx.getContentResolver().query(RemindersProvider.CONTENT_URI, new String[] {
                "contact_displayname", "enable_reminders", "reminder_interval", "number_of_reminders"
        }, null, null, null);

        // Get name and enable values and track enable in enable
        // Check each name against the name of the contact
        boolean alreadyExists = false;
        if (c != null && c.getCount() > 0) {
            // Starting before the first row, moveToNext visits rows 0 through the last before
            // isLast ends the loop.
            while (!c.isLast()) {
                c.moveToNext();
                String name = c.getString(c.getColumnIndex("contact_displayname"));
                if (name != null && sms.getDisplayName().trim().equals(name.trim())) {
                    String enableStr = c.getString(c.getColumnIndex("enable_reminders"));
                    // A reminder is enabled only when the value is "1". When several rows share
                    // the sender's display name, alreadyExists keeps the value of the last one.
                    alreadyExists = "1".equals(enableStr);
                    if (alreadyExists) {
                        String interval = c.getString(c.getColumnIndex("reminder_interval"));
                        String repeatCount = c.getString(c.getColumnIndex("number_of_reminders"));
                        int i = Integer.parseInt(interval);
                        int r = Integer.parseInt(repeatCount);
                        sms.setReminderInterval(i);
                        sms.setReminderCount(r);
                        // The row's interval and count are copied onto the message before the
                        // per-contact reminder is scheduled.
                        ReminderService.scheduleContactReminder(ctx, sms);
                    }
                }
            }
        }
        if (c != null) {
            c.close();
        }
        if (enable) {
            ContactItem contact = sms;
            // The notification is shown only when enable survived the checks above; otherwise only
            // an analytics event is logged.
            ManageNotification.show(ctx, contact, 1, settings);

            // the default reminder is only scheduled when no contact reminder was set
            if (!alreadyExists) {
                ReminderService.scheduleReminder(ctx, contact);
            }

            Analytics.logEvent(ctx, "notify_sms_num");
        } else {
            Analytics.logEvent(ctx, "notify_not_sms_num");
        }
    }

    /**
     * Loads the newest multimedia message from the database named by the "dbSrc" extra. The load
     * is tried up to eight times, one second apart, so the wait can reach about eight seconds. If
     * no message appears, nothing is processed.
     */
    public static void processSmsFromIntent(Context ctx, Intent intent) {
        int getContentStatus = 0;
        int dbSrc = intent.getIntExtra("dbSrc", 0);
        int maxTestNum = 8;
        ContactItem sms = null;
        while (sms == null && getContentStatus < maxTestNum) {
            sms = AvatarImageLoader.loadContactItem(ctx, dbSrc);
            if (sms == null) {
                getContentStatus++;
                try {
                    // An interrupted sleep is ignored, and the loop just tries again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
            } else {
                // This is the same colon-wrapped mute-list match as on the SMS path, so muted
                // senders are dropped here too.
                String serverCenterAddress = ":" + sms.getAddress().replace("-", "").replace(" ", "") + ":";
                String muteList = MessageUtils.getMuteList(ctx);
                boolean filterMessage = false;
                if (!TextUtils.isEmpty(muteList)
                        && muteList.contains(serverCenterAddress))
                    filterMessage = true;
                if (!filterMessage)
                    processIncomingSms(ctx, sms);
                break;
            }
        }
    }

    /**
     * Sets an alarm that starts this service with the check-sms action about ten seconds from now,
     * using wall-clock time. setExact is used from KitKat, where a plain set may be delayed.
     */
    private static void scheduleCheckSms(Context context, int messageKey, int simId, boolean checkAgain) {
        DebugLog.traceDebug("```setCheckSmsAlarm");
        if (alarmManager == null)
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setClass(context, SmsReceiverService.class);
        intent.putExtra("extra_check_sms_key", messageKey);
        intent.putExtra("extra_sim_id", simId);
        intent.putExtra("extra_check_again", checkAgain);
        // The key is appended to the action so each pending check is a distinct PendingIntent.
        // With request code 0 and FLAG_UPDATE_CURRENT, equal intents would otherwise replace one
        // another's extras.
        intent.setAction("com.dorverix.action.check_sms" + messageKey);

        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long delay = System.currentTimeMillis() + 10000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, delay, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, delay, pendingIntent);
        }
    }

    /**
     * Handles the alarm from scheduleCheckSms. It compares the first part's body of the stored
     * parts with the bodies of the nine newest inbox messages.
     */
    private void checkStoredSms(Intent intent) {
        final int messageKey = intent.getIntExtra("extra_check_sms_key", -1);
        final int simId = intent.getIntExtra("extra_sim_id", -1);
        final boolean checkAgain = intent.getBooleanExtra("extra_check_again", false);
        boolean alreadyInDB = false;
        boolean missed = true;
        if (messageKey != -1) {
            // The sort string "date desc limit 0,9" also limits the query to the nine newest rows.
            Cursor lastMessages = SmsMmsDbManager.query2(appContext,
                    com.android.internal.telephony.SmsInbox.CONTENT_URI,
                    new String[] {
                        "body"
                    },
                    null,
                    null,
                    "date desc limit 0,9",
                    0);
            if (lastMessages != null) {
                // A missing entry, such as one lost when the process ended, leaves the check with
                // nothing to compare.
                SmsMessage[] incomingSms = (SmsMessage[]) pendingMessages.get(messageKey);
                if (incomingSms != null && incomingSms.length > 0) {
                    if (incomingSms[0] != null) {
                        // The display body is preferred, falling back to the raw body. The
                        // comparison needs an exact string match.
                        String referenceBody = incomingSms[0].getDisplayMessageBody();
                        if (referenceBody == null) {
                            referenceBody = incomingSms[0].getMessageBody();
                        }

                        if (!TextUtils.isEmpty(referenceBody)) {
                            missed = false;
                            while (lastMessages.moveToNext()) {
                                String body = lastMessages.getString(lastMessages
                                        .getColumnIndex("body"));
                                if (!TextUtils.isEmpty(body) && body.equals(referenceBody)) {
                                    alreadyInDB = true;
                                }
                            }
                        }
                        // An empty reference body ends the check here, before the key is removed
                        // from the map.
                        if (missed) {
                            lastMessages.close();
                            return;
                        }
                        // The first time a message is not found, the service saves it itself and
                        // schedules one more check under a new key with checkAgain set. That
                        // second check only logs the result.
                        if (!alreadyInDB) {
                            if (checkAgain) {
                                Analytics.logEvent(getApplicationContext(), "receive_sms_check_db_insertagain_chkagain_para",
                                        "not_in_db");
                            } else {
                                MessageUtils.saveReceivedSms(this, incomingSms, 0, 0, false, simId, null);
                                final int scheduleKey = new Random().nextInt(999999);
                                pendingMessages.put(scheduleKey, incomingSms);
                                scheduleCheckSms(this, scheduleKey, simId, true);
                                Analytics.logEvent(getApplicationContext(), "receive_sms_check_db_para", "not_in_db");
                            }
                        } else {
                            if (checkAgain) {
                                Analytics.logEvent(getApplicationContext(), "receive_sms_check_db_insertagain_chkagain_para",
                                        "in_db");
                            } else {
                                Analytics.logEvent(getApplicationContext(), "receive_sms_check_db_para", "in_db");
                            }
                        }
                    }

                }
                if (lastMessages != null) {
                    lastMessages.close();
                }
            }
        }
        // Removes the handled key; removing a key that is absent has no effect.
        pendingMessages.remove(messageKey);
    }


}
