/*
 * Moves whole conversations between the message stores addressed by two op ids, and moves single
 * messages between threads. processThreads walks thread ids in order; for each one, processThread
 * maps the thread's recipients to a thread in the target store, copies its SMS rows and then its
 * MMS PDUs, and deletes the source thread and carries over MessageThreads entries only when both
 * copies succeed. A ProgressCallback gets the message total, one onItemDone per message, and is
 * polled for cancellation before each message.
 */
package com.dorverix.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.Threads;
import com.android.internal.telephony.Mms;
import com.android.internal.telephony.Sms;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.data.IdNamePair;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.PduCache;
import com.dorverix.mms.PduPersister;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SmsMmsDbUtils {

	/**
	 * Built once at class load with the SIM id column requested, so the detector state at that
	 * moment decides whether the column is included.
	 */
	public static final String[] conversationColumns;
	public static final Uri simpleConversationsUri;
	private static final String[] addressColumns;
	private static final String[] readColumns;
	public static int nA;
	public static int typeSms;
	public static int typeMms;

	/**
	 * Stops at the first thread that fails and returns the ids handled before it. Example: ids 5,
	 * 9, 12 with 9 failing report progress 1/3 and 2/3, call onFailed unless cancelled, and return
	 * [5]. A thread for which no target thread is found still counts as handled.
	 */
	public static final ArrayList processThreads(final Context context, final ArrayList threads, final int queryId, final int writeId, final ProgressCallback callback) {
		final ArrayList added = new ArrayList();
		int i = 0;
		while (i < threads.size()) {
			callback.onProgress(i + 1, threads.size());
			if (!processThread(context, ((Long) threads.get(i)).longValue(), queryId, writeId, callback)) {
				if (!callback.isCancelled())
					callback.onFailed();
				break;
			}
			added.add((Long) threads.get(i));
			i++;
		}
		return added;
	}

	/**
	 * Returns the SMS columns to read, adding locked on API level 5 or later (nine columns instead
	 * of eight) and appending the detector's SIM id column when asked and one is reported, which
	 * gives ten.
	 */
	public static final String[] getConversationColumns(final boolean includeDetectedSimIdColumn) {
		final String[] defaultColumns;
		if (Build.VERSION.SDK_INT >= 5) {
			defaultColumns = new String[] { "_id", "thread_id", "address", "date", "read", "status", "type", "body", "locked" };
		} else {
			defaultColumns = new String[] { "_id", "thread_id", "address", "date", "read", "status", "type", "body" };
		}
		if (includeDetectedSimIdColumn && SimDetectorFactory.hasFallbackDetector()) {
			final String detectSimId = SimDetectorFactory.getCurrentDetector().getSimIdColumn();
			if (detectSimId != null) {
				final String[] ret = new String[defaultColumns.length + 1];
				for (int i = 0; i < defaultColumns.length; i++)
					ret[i] = defaultColumns[i];
				ret[defaultColumns.length] = detectSimId;
				return ret;
			}
		}
		return defaultColumns;
	}

	/**
	 * Returns true without copying anything when no target thread is found, and false when a
	 * cursor is null or a copy fails or is cancelled; after a failed copy the whole target thread
	 * is deleted from the new store.
	 */
	private static final boolean processThread(final Context context, final long oldThreadId, final int oldOpId, final int newOpId, final ProgressCallback callback) {
		final long newThreadId = findThreadId(context, oldThreadId, oldOpId, newOpId);
		if (newThreadId <= 0)
			return true;
		boolean result = false;
		final Cursor sms = SmsMmsDbManager.query2(context, Sms.CONTENT_URI, conversationColumns, "thread_id = " + oldThreadId, null, null, oldOpId);
		if (sms != null) {
			final Cursor mms = SmsMmsDbManager.query2(context, Mms.CONTENT_URI, new String[] { "_id", "msg_box" }, "thread_id = " + oldThreadId, null, null, oldOpId);
			if (mms != null) {
				try {
					// The total covers both cursors, so progress spans SMS and MMS together.
					callback.setTotal(sms.getCount() + mms.getCount());
					if (copySmsMessages(context, sms, newThreadId, newOpId, callback)) {
						if (copyMmsMessages(mms, oldOpId, newOpId, callback)) {
							// The source thread is deleted only after both copies succeed, so a
							// failure leaves the originals in place.
							SmsMmsDbManager.delete2(context, ContentUris.withAppendedId(Threads.CONTENT_URI, oldThreadId), null, null, oldOpId);
							// On devices flagged by DeviceUtils, and only for old op id 0, the
							// cached conversation of the old thread is invalidated; any error
							// there is ignored.
							if (DeviceUtils.IS_HTC_DEVICE && oldOpId == 0) {
								try {
									final Conversation thread = Conversation.get(context, oldThreadId, oldOpId, false);
									thread.invalidate();
								} catch (Throwable t) {
								}
							}
							final ContentValues values1 = new ContentValues();
							values1.put("read", 1);
							// The target thread is marked read, and the old thread's
							// MessageThreads set is stored under the new thread id in the new op's
							// instance.
							SmsMmsDbManager.update2(context, ContentUris.withAppendedId(Threads.CONTENT_URI, newThreadId), values1, null, null, newOpId);
							final MessageThreads newThreads = MessageThreads.getInstance(newOpId);
							final MessageThreads oldThreads = MessageThreads.getInstance(oldOpId);
							final Set oldThreadEntries = oldThreads.get(oldThreadId);
							newThreads.put(newThreadId, oldThreadEntries);
							result = true;
							// Insert a temporary message into the new thread and delete it again
							final ContentValues values = new ContentValues();
	                        values.put("thread_id", newThreadId);
	                        values.put("address", "123456");
	                        values.put("type", "1");
	                        values.put("read", "1");
	                        values.put("body", "Temp Message, delete it please");
	                        values.put("date", Long.valueOf(System.currentTimeMillis()));
	                        Uri res = null;
							try {
								final Uri SMS_URI = Uri.parse("content://sms");
								res = SmsMmsDbManager.insert2(context, SMS_URI, values, newOpId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							SmsMmsDbManager.delete2(context, res, null, null, newOpId);
						} else {
							// copying the mms messages failed.
							// Now delete the new imported messages
							SmsMmsDbManager.delete2(context, ContentUris.withAppendedId(Threads.CONTENT_URI, newThreadId), null, null, newOpId);
						}
					} else {
						// copying the sms messages failed.
						// Now delete the new imported messages
						SmsMmsDbManager.delete2(context, ContentUris.withAppendedId(Threads.CONTENT_URI, newThreadId), null, null, newOpId);
					}
					return result;
				} finally {
					// Both cursors are closed on every exit from the copy, including exceptions.
					sms.close();
					mms.close();
				}
			} else {
				// When the MMS query fails, the SMS cursor is closed and false is returned before
				// anything is copied.
				sms.close();
				return result;
			}
		}
		return result;
	}

	/**
	 * Copies each cursor row into the new store's SMS table and returns false on cancellation, on
	 * a second failed insert or on any exception, which is logged. Rows inserted before a failure
	 * stay in place; the caller removes them by deleting the thread.
	 */
	private static final boolean copySmsMessages(final Context context, final Cursor smsCursor, long newThreadId, final int newOpId, final ProgressCallback callback) {
		boolean success = true;
		try {
			if (smsCursor.moveToFirst()) {
				do {
					if (callback.isCancelled()) {
						success = false;
						break;
					}
					final ContentValues values = new ContentValues();
					final String address = smsCursor.getString(smsCursor.getColumnIndex("address"));
					values.put("address", address);
					values.put("date", smsCursor.getLong(smsCursor.getColumnIndex("date")));
					values.put("read", smsCursor.getInt(smsCursor.getColumnIndex("read")));
					values.put("status", smsCursor.getInt(smsCursor.getColumnIndex("status")));
					values.put("type", smsCursor.getInt(smsCursor.getColumnIndex("type")));
					values.put("body", smsCursor.getString(smsCursor.getColumnIndex("body")));
					if (Build.VERSION.SDK_INT >= 5)
						values.put("locked", smsCursor.getInt(smsCursor.getColumnIndex("locked")));
					// A non-positive thread id is resolved from the first message's address and
					// then reused for every later row.
					if (newThreadId <= 0)
						newThreadId = Conversation.getOrCreateThreadId(context, address, newOpId);
					values.put("thread_id", newThreadId);
					// The SIM id column is copied only when the fallback detector names one; if
					// reading it fails, the error is printed and the row is inserted without that
					// value.
					if (SimDetectorFactory.hasFallbackDetector()) {
						final String simId = SimDetectorFactory.getCurrentDetector().getSimIdColumn();
						try {
							if (simId != null)
								values.put(simId, smsCursor.getInt(smsCursor.getColumnIndex(simId)));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					final Uri result = SmsMmsDbManager.insert2(context, Sms.CONTENT_URI, values, newOpId);
					// A null insert result triggers one retry with the same fields rebuilt but
					// without the SIM id column; if the retry also yields null, the copy stops.
					if (result == null) {
						final ContentValues newvalues = new ContentValues();
						final String newaddress = smsCursor.getString(smsCursor.getColumnIndex("address"));
						newvalues.put("address", newaddress);
						newvalues.put("date", smsCursor.getLong(smsCursor.getColumnIndex("date")));
						newvalues.put("read", smsCursor.getInt(smsCursor.getColumnIndex("read")));
						newvalues.put("status", smsCursor.getInt(smsCursor.getColumnIndex("status")));
						newvalues.put("type", smsCursor.getInt(smsCursor.getColumnIndex("type")));
						newvalues.put("body", smsCursor.getString(smsCursor.getColumnIndex("body")));
						if (Build.VERSION.SDK_INT >= 5)
							newvalues.put("locked", smsCursor.getInt(smsCursor.getColumnIndex("locked")));
						if (newThreadId <= 0)
							newThreadId = Conversation.getOrCreateThreadId(context, newaddress, newOpId);
						newvalues.put("thread_id", newThreadId);
						final Uri res = SmsMmsDbManager.insert2(context, Sms.CONTENT_URI, newvalues, newOpId);
						if (res != null) {
							callback.onItemDone();
							continue;
						}
						success = false;
						break;
					}
					callback.onItemDone();
					continue;
				} while (smsCursor.moveToNext());
			}
		} catch (Exception ex) {
			success = false;
			Log.e("SmsMmsDbUtils", Log.getStackTraceString(ex));
		}

		return success;
	}

	/**
	 * Loads each PDU by id through the source persister and persists it through the target
	 * persister into the box that matches msg_box. Returns false on cancellation, on a null
	 * persist result or on an exception.
	 */
	private static final boolean copyMmsMessages(final Cursor mmsCursor, final int oldOpId, final int newOpId, final ProgressCallback callback) {
		boolean result = false;
		final PduPersister oldMessageContentReader = PduPersister.getPduPersister(oldOpId);
		final PduPersister destMessageCreator = PduPersister.getPduPersister(newOpId);
		boolean success = true;
		try {
			if (mmsCursor.moveToFirst()) {
				do {
					if (callback.isCancelled()) {
						success = false;
						break;
					}
					final long messageId = mmsCursor.getLong(0);
					Uri messageUri = ContentUris.withAppendedId(Mms.CONTENT_URI, messageId);
					final GenericPdu pdu = oldMessageContentReader.load(messageUri);
					final int msgType = mmsCursor.getInt(1);
					// Boxes 1 to 4 map to inbox, sent, drafts and outbox; any other value is
					// logged, counted as done and skipped without failing the copy.
					if (msgType == 3)
						messageUri = Uri.withAppendedPath(Mms.CONTENT_URI, "drafts");
					else if (msgType == 1)
						messageUri = Uri.withAppendedPath(Mms.CONTENT_URI, "inbox");
					else if (msgType == 4)
						messageUri = Uri.withAppendedPath(Mms.CONTENT_URI, "outbox");
					else if (msgType == 2)
						messageUri = Uri.withAppendedPath(Mms.CONTENT_URI, "sent");
					else {
						Log.e("SmsMmsDbUtils", "Unknown mms box");
						PduCache.getInstance(newOpId).purgeAll();
						PduCache.getInstance(oldOpId).purgeAll();
						callback.onItemDone();
						if (!mmsCursor.isLast())
							continue;
						break;
					}
					final Uri result1 = destMessageCreator.persist(pdu, messageUri);
					if (result1 == null) {
						success = false;
						break;
					}
					// The PDU caches of both op ids are purged after every message, so no loaded
					// PDU is kept between iterations.
					PduCache.getInstance(newOpId).purgeAll();
					PduCache.getInstance(oldOpId).purgeAll();
					callback.onItemDone();
				} while (mmsCursor.moveToNext());
			}
		} catch (Exception ex) {
			Log.e("SmsMmsDbUtils", Log.getStackTraceString(ex));
			success = false;
		}
		result = success;
		return result;
	}

	/**
	 * Moves the rows at uri that match the address and the address's own thread in the op's store
	 * to newThreadId, and returns the number of rows updated. Returns 0 when the thread lookup
	 * throws, the query fails or no row matches.
	 */
	public static int reassignThread(final Context context, final Uri uri, final String address, final long newThreadId, final int opId) {
		int result = 0;
		long oldThreadId = -1;
		try {
			oldThreadId = Conversation.getOrCreateThreadId(context, address, opId);
		} catch (Exception e) {
			return result;
		}
		ContentValues values = new ContentValues();
		values.put("thread_id", newThreadId);
		String[] whereValues = new String[] { address, Long.toString(oldThreadId) };
		Cursor cursor = SmsMmsDbManager.query2(context, uri, null, "address = ? and thread_id = ?", whereValues, null, opId);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return result;
			}
		} else
			return result;
		cursor.close();
		result = SmsMmsDbManager.update2(context, uri, values, "address = ? and thread_id = ?", whereValues, opId);
		// Insert a temporary message into the old thread and delete it again
		ContentValues valuesd = new ContentValues();
        valuesd.put("thread_id", oldThreadId);
        valuesd.put("address", "123456");
        valuesd.put("type", "1");
        valuesd.put("read", "1");
        valuesd.put("body", "Temp Message, delete it please");
        valuesd.put("date", Long.valueOf(System.currentTimeMillis()));
        Uri res = null;
		try {
			final Uri SMS_URI = Uri.parse("content://sms");
			res = SmsMmsDbManager.insert2(context, SMS_URI, valuesd, opId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The temporary row is removed only when the insert returned a URI.
		if (res != null)
			SmsMmsDbManager.delete2(context, res, null, null, opId);
		return result;
	}

	/**
	 * Reads the source thread's recipient_ids, resolves them to IdNamePair entries and gathers
	 * each non-empty name into a set, so duplicates collapse. The target is the thread that
	 * getOrCreateThreadId gives for that set in the write store; -1 comes back when the thread row
	 * is missing or any step throws.
	 */
	private static final long findThreadId(final Context context, final long threadId, final int queryId, final int writeId) {
		Cursor c = null;
		try {
			c = SmsMmsDbManager.query2(context, Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), new String[] { "recipient_ids" }, "_id = " + threadId, null, null, queryId);
			if (c != null && c.moveToFirst()) {
				final String recipientIdString = c.getString(0);
				final Set recipients = new HashSet();
				for (final IdNamePair pair : (List<IdNamePair>) AddressLookup.getInstance(queryId).resolve(recipientIdString)) {
					if (pair != null) {
						final String name = pair.name;
						if (!TextUtils.isEmpty(name))
							recipients.add(name);
					}
				}
				return Conversation.getOrCreateThreadId(context, recipients, writeId);
			}
		} catch (Exception ex) {
			// no thread found, -1 is returned below
		} finally {
			if (c != null)
				c.close();
		}
		return -1L;
	}

	static {
		addressColumns = new String[] { "_id", "address", "protocol" };
		readColumns = new String[] { "_id", "read" };
		simpleConversationsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		conversationColumns = getConversationColumns(true);
		nA = -1;
		typeSms = 0;
		typeMms = 1;
	}
}
