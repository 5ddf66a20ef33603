/*
 * Carries the inputs of a merged conversation query, passed as the cookie of a message that
 * WorkerHandler handles with arg1 6.
 */
package com.dorverix.util;

import android.database.Cursor;

import com.dorverix.data.Conversation;

public final class QueryRequest {

    public Conversation conversation;
    public String address;
    public Cursor cursor;
    public boolean hasMms;
    public int limit;
    public boolean smsOnly;
    public long threadId;
    public int token;
}
