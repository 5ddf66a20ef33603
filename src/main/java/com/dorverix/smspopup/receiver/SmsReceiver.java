package com.dorverix.smspopup.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;

import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.ui.ClassZeroActivity;
import com.dorverix.util.MessageUtils;

/**
 * The entry of received messages and send results: hands each broadcast on to
 * SmsReceiverService under a wake lock, with the extras the service reads. As the default SMS app
 * the phone sends the same message twice (SMS_DELIVER, then SMS_RECEIVED); the first one stores
 * it, the second is dropped. A class-0 (flash) message opens ClassZeroActivity instead of being
 * stored.
 */
public class SmsReceiver extends WakefulBroadcastReceiver {
    public static final String ACTION_MESSAGE_SENT = "com.android.mms.transaction.MESSAGE_SENT";
    public static final String EXTRA_PRIVATE_BOX_OR_BLOCK = "com.dorverix.IS_PRIVATE_BOX_OR_BLOCK";
    public static final int FLAG_NORMAL = 0x10000;
    public static final int FLAG_PRIVATE_BOX = 0x10001;
    public static final int FLAG_BLOCKED = 0x10004;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Named, not referenced: the service builds only with the screens it checks (the
        // conversation list), the storing here does not need them.
        Intent service = new Intent(intent).setClassName(context,
                "com.dorverix.smspopup.services.SmsReceiverService");
        if (Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action)
                || Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (msgs == null || msgs.length == 0 || MessageUtils.isSameMessageAsLast(msgs[0])) {
                return;
            }
            String address = msgs[0].getDisplayOriginatingAddress();
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : msgs) {
                if (part.getDisplayMessageBody() != null) {
                    body.append(part.getDisplayMessageBody());
                }
            }
            boolean isPrivate = PrivateBoxChecker.isExistPhone(address);
            int flag = isPrivate ? FLAG_PRIVATE_BOX
                    : BlockerDatabase.isBlocked(address, body.toString()) ? FLAG_BLOCKED : FLAG_NORMAL;
            // The service knows one action for a received message.
            service.setAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            service.putExtra(EXTRA_PRIVATE_BOX_OR_BLOCK, flag);
            if (msgs[0].getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
                context.startActivity(new Intent(intent).setClass(context, ClassZeroActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (Build.VERSION.SDK_INT >= 19) {
                // From KitKat on the service stores nothing: the message is stored here, in the
                // private box for a private contact, in the blocker's table when blocked.
                int simId = SimDetectorFactory.getDetector(context) != null
                        ? SimDetectorFactory.getDetector(context).getSimSlot(msgs[0]) : -1;
                // The service's ContactItem knows the stored message by this uri (read, delete).
                service.putExtra("uri", MessageUtils.saveReceivedSms(context, msgs,
                        intent.getIntExtra("errorCode", 0), isPrivate ? 1 : 0, false, simId, null));
            }
        } else if (ACTION_MESSAGE_SENT.equals(action)) {
            service.putExtra("result", getResultCode());
        } else if (Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION.equals(action)) {
            // transaction.PushReceiver keeps every pushed MMS in the phone's store.
            service.putExtra("dbSrc", 0);
        }
        startWakefulService(context, service);
    }
}
