package com.dorverix.backup;

/**
 * One SMS of a backup file: the attributes of an "item" element, as written.
 */
final class SmsRecord
{
    String address;
    String person;
    String date;
    String protocol;
    String read;
    String status;
    String type;
    String replyPathPresent;
    String body;
    String locked;
    String errorCode;
    String seen;
}
