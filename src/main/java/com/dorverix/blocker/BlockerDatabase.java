/*
 * Stores blocked messages, a blacklist of phone numbers and a keyword list in three SQLite tables,
 * and decides whether an incoming address or message body should be blocked. Every method that
 * touches the database takes SyncDbHelper.lock, opens the writable database from the shared helper
 * and closes it again before the lock is released. Phone numbers are reduced to digits when
 * inserted, and isBlocked reduces the incoming address the same way, so the two sides compare in
 * the same form. Failures are printed and turned into a return value: a row id of -1 or 0, false,
 * a zero count, or the list read so far.
 */
package com.dorverix.blocker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorverix.MmsApp;
import com.dorverix.util.SyncDbHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class BlockerDatabase {
   // Tries the second set of values when the first insert gives no row id or fails.
   public static long insertMessage(ContentValues column1, ContentValues column2) {
      long rowId = 0L;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            try {
               database = SyncDbHelper.getInstance().getWritableDatabase();
               rowId = database.insert("blocker_meaasge", null, column1);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // A rowId still at 0 (the first insert threw before assigning it) or -1 (the insert
            // failed) triggers the retry.
            if (rowId <= 0L) {
               try {
                  rowId = database.insert("blocker_meaasge", null, column2);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } finally {
            if (database != null) {
               database.close();
            }

         }

         // Lets an open BlockerActivity query its list again.
         MmsApp.getInstance().getContentResolver().notifyChange(BlockerActivity.CONTENT_URI, null);
         // The change notification above goes out even when both inserts failed; the id is then
         // -1, or 0 if both inserts threw before assigning anything.
         return rowId;
      }
   }

   /**
    * Checks the address against the blacklist first and the body against the keywords second,
    * returning on the first hit; a null address or body skips that check.
    */
   public static synchronized boolean isBlocked(String address, String body) {
      if (address != null) {
         // Strips every non-digit, so "+1 (555) 010-2000" becomes "15550102000", matching the
         // digits-only form insertBlacklistEntry stores.
         String digits = address.replaceAll("\\D+", "");
         // Both lists are reloaded from the database on every call, so a new entry takes effect on
         // the next check without any cache to clear.
         Iterator blacklistIterator = getBlacklist().iterator();

         while(blacklistIterator.hasNext()) {
            if (((BlacklistEntry)blacklistIterator.next()).phone.equals(digits)) {
               return true;
            }
         }
      }

      if (body != null) {
         Iterator keywordIterator = getKeywords().iterator();

         while(keywordIterator.hasNext()) {
            // Plain case-sensitive substring test: "Win" does not match "win", and an empty
            // keyword matches every body.
            if (body.contains(((KeywordEntry)keywordIterator.next()).keyword)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Counts rows by querying the whole blocked-message table and reading the cursor size; any
    * exception yields 0.
    */
   public static int getMessageCount() {
      int count = 0;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;
         Cursor cursor = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            cursor = database.query("blocker_meaasge", null, null, null, null, null, null);
            if (cursor != null) {
               count = cursor.getCount();
            }
         } catch (Exception e) {
            e.printStackTrace();
            count = 0;
         } finally {
            if (cursor != null) {
               cursor.close();
            }

            if (database != null) {
               database.close();
            }

         }
      }

      return count;
   }

   /**
    * Returns true only if at least one row was removed, so clearing an already empty table reports
    * false.
    */
   public static boolean deleteAllMessages() {
      boolean deleted = false;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            if (database.delete("blocker_meaasge", null, null) > 0) {
               deleted = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (database != null) {
               database.close();
            }

         }
      }
      return deleted;
   }

   /**
    * Starts as true and turns false when no row matched the id or the delete threw.
    */
   public static boolean deleteMessage(String id) {
      boolean deleted = true;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            // The id is passed as a bound argument, so it is compared as a value rather than
            // spliced into the SQL.
            if (database.delete("blocker_meaasge", " _id = ? ", new String[]{id}) <= 0) {
               deleted = false;
            }
         } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
         } finally {
            if (database != null) {
               database.close();
            }

         }
      }
      return deleted;
   }

   /**
    * Returns the new row id, or -1 if opening the database or the insert failed.
    */
   public static long insertBlacklistEntry(BlacklistEntry entry) {
      long rowId = -1L;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", entry.name);
            // Only the number is normalized; "555-0100" is stored as "5550100", while the name is
            // stored unchanged.
            values.put("phone", entry.phone.replaceAll("\\D+", ""));
            rowId = database.insert("blocker_blacklist", null, values);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (database != null) {
               database.close();
            }

         }
      }
      return rowId;
   }

   /**
    * Reads every blacklist row into BlacklistEntry objects; the caller gets a new list each time.
    */
   public static ArrayList getBlacklist() {
      synchronized (SyncDbHelper.lock) {
         ArrayList entries = new ArrayList();
         SQLiteDatabase database = null;
         Cursor cursor = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            cursor = database.query("blocker_blacklist", null, null, null, null, null, null);
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and an empty list is returned.
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
               BlacklistEntry entry = new BlacklistEntry();
               // Reads by position, taking the phone from the first column and the name from the
               // second in the table's column order.
               entry.phone = cursor.getString(0);
               entry.name = cursor.getString(1);
               entries.add(entry);
               cursor.moveToNext();
            }
         } catch (Exception e) {
            // An exception mid-read is swallowed, and the entries added before it are still
            // returned.
            e.printStackTrace();
         } finally {
            if (cursor != null) {
               cursor.close();
            }

            if (database != null) {
               database.close();
            }

         }

         return entries;
      }
   }

   /**
    * Matches the stored digits exactly, so the caller must pass the digits-only form; "555-0100"
    * would find nothing and return false.
    */
   public static boolean deleteBlacklistNumber(String phone) {
      boolean deleted = true;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            if (database.delete("blocker_blacklist", " phone = ? ", new String[]{phone}) <= 0) {
               deleted = false;
            }
         } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
         } finally {
            if (database != null) {
               database.close();
            }

         }
      }
      return deleted;
   }

   /**
    * Stores the keyword as given, with no trimming or case change, and returns the row id or -1 on
    * failure.
    */
   public static long insertKeyword(KeywordEntry entry) {
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;
         long rowId = -1L;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("keyword", entry.keyword);
            rowId = database.insert("blocker_keyword_list", null, values);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (database != null) {
               database.close();
            }

         }

         return rowId;
      }
   }

   /**
    * Reads every keyword row into KeywordEntry objects, returning an empty or partial list if the
    * query fails.
    */
   public static ArrayList getKeywords() {
      synchronized (SyncDbHelper.lock) {
         ArrayList entries = new ArrayList();
         SQLiteDatabase database = null;
         Cursor cursor = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            cursor = database.query("blocker_keyword_list", null, null, null, null, null, null);
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
               KeywordEntry entry = new KeywordEntry();
               // The keyword is taken from the first column of each row.
               entry.keyword = cursor.getString(0);
               entries.add(entry);
               cursor.moveToNext();
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (cursor != null) {
               cursor.close();
            }

            if (database != null) {
               database.close();
            }

         }

         return entries;
      }
   }

   /**
    * Deletes by exact, case-sensitive match on the stored keyword text; returns false when nothing
    * matched or the delete threw.
    */
   public static boolean deleteKeyword(String keyword) {
      boolean deleted = true;
      synchronized (SyncDbHelper.lock) {
         SQLiteDatabase database = null;

         try {
            database = SyncDbHelper.getInstance().getWritableDatabase();
            if (database.delete("blocker_keyword_list", " keyword = ? ", new String[]{keyword}) <= 0) {
               deleted = false;
            }
         } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
         } finally {
            if (database != null) {
               database.close();
            }

         }
      }
      return deleted;
   }
}
