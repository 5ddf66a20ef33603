package com.dorverix.smspopup.receiver;

/**
 * SmsReceiver for the app's own send results (MESSAGE_SENT): the manifest entry of SmsReceiver
 * demands BROADCAST_SMS, which only the phone holds, so the results come in here.
 */
public class SmsSentReceiver extends SmsReceiver {
}
