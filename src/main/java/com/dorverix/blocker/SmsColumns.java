/*
 * Gathers the column names of an SMS message row as instance fields, one string per column, each
 * preset to its name, so callers can refer to every column through a single object instead of
 * repeating literals.
 */
package com.dorverix.blocker;

public final class SmsColumns {

    /**
     * The fields are public and not final, so a holder can change a name on its own instance.
     */
    public String columnId = "_id";
    public String columnType = "type";
    public String columnThreadId = "thread_id";
    public String columnAddress = "address";
    public String columnDate = "date";
    public String columnDateSent = "date_sent";
    public String columnRead = "read";
    public String columnSeen = "seen";
    public String columnStatus = "status";
    public String columnSubject = "subject";
    public String columnBody = "body";
    public String columnPerson = "person";
    public String columnProtocol = "protocol";
    public String columnReplyPathPresent = "reply_path_present";
    public String columnServiceCenter = "service_center";
    public String columnLocked = "locked";
    public String columnSubId = "sub_id";
    public String columnMtu = "mtu";
    public String columnErrorCode = "error_code";
    public String columnCreator = "creator";
    public String columnSimId = "sim_id";

}
