/*
 * Reads and writes the PrivateBoxContact table through the SyncDbHelper database; each row pairs a
 * phone number (first column) with a name. Every method holds SyncDbHelper.lock while it touches
 * the database, and existsIn takes the same lock again, which Java allows because monitors are
 * re-entrant. Numbers are matched through MessageUtils.phoneNumberClause rather than plain
 * equality. Errors thrown inside the try blocks are logged and turn into a false or null result.
 */
package com.dorverix.privatebox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorverix.MmsApp;
import com.dorverix.util.AddressUtils;
import com.dorverix.util.DeviceUtils;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.SyncDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** 对隐私盒联系人进行操作的类 */
public final class PrivateBoxChecker {

    /**
     * 批量添加隐私盒联系人
     * 如果失败，返回false
     */
    public static boolean addContacts(HashMap contacts) {
        // Stays false for a null or empty map, so an empty batch also reports failure.
        boolean isOkay = false;
        if (contacts != null && contacts.size() > 0) {
            synchronized (SyncDbHelper.lock) { //首先需要对db进行加锁
                try {
                    SQLiteDatabase database = SyncDbHelper.getInstance().getWritableDatabase();
                    Set keys = contacts.keySet();
                    Iterator i = keys.iterator();
                    while (i.hasNext()) {
                        String address = (String)(i.next());
                        String name = (String)(contacts.get(address));
                        // Numbers already stored are skipped, so repeated calls add no duplicate
                        // rows, and the names on existing rows are not updated.
                        boolean exists = existsIn(database, address);
                        if (!exists) {
                            // The insert is positional, so the table's column order must be phone,
                            // then name.
                            String sql = "insert into PrivateBoxContact values(?,?)";
                            database.execSQL(sql, new Object[] {address, name});
                        }
                    }
                    // Reached only if every insert succeeded. An exception partway through leaves
                    // the earlier inserts in place and returns false.
                    isOkay = true;
                } catch (Exception ignored) {
                    Log.e("xx", "PrivateBoxContact::addContacts" + ignored.getMessage());
                }
            }
        }
        return isOkay;
    }

    /** True if the input phone assigned is in private contanst box */
    public static boolean isExistPhone(String address) {
        boolean ret = false;
        if (address != null) {
            synchronized (SyncDbHelper.lock) {
                try {
                    SQLiteDatabase db = null;
                    db = SyncDbHelper.getInstance().getReadableDatabase();
                    ret = existsIn(db, address);
                    // A direct match returns at once. Otherwise a second lookup runs only for
                    // country ISO "cn" and an address that AddressUtils accepts as a carrier
                    // address.
                    if (ret) {
                        return ret;
                    } else {
                        String countryIso = DeviceUtils.getCountryIso();
                        if (!"cn".equals(countryIso)) {
                            return ret;
                        }
                        boolean verify = AddressUtils.isCarrierAddress(address);
                        if (!verify) {
                            return ret;
                        }
                        // If the number already has a thread in mode 0, the result is false and
                        // the +86 lookup is not tried.
                        long threadId = MessageUtils.getThreadId(MmsApp.getInstance(), address, 0);
                        if (threadId > 0) {
                            ret = false;
                            return ret;
                        } else {
                            // The retry applies only when the stripped number has 11 characters,
                            // which is then looked up again with +86 in front; any other length
                            // keeps the false result.
                            String strippedNumber = AddressUtils.stripPrefix(address);
                            int length = strippedNumber.length();
                            if (length == 11) {
                                address = "+86" + strippedNumber;
                                db = SyncDbHelper.getInstance().getReadableDatabase();
                                ret = existsIn(db, address);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.e("jdoe", "PrivateBoxContact::isExistPhone" + ex.getMessage());
                }
            }
        }
        return ret;
    }

    /** True if the input phone assigned is in private contanst box */
    private static boolean existsIn(SQLiteDatabase database, String address) {
        Cursor cursor = null;
        if (database == null || address == null) {
            return true;
        }
        // Any row that matches the phone clause counts, and the cursor is closed in finally
        // whatever the outcome.
        String query = "select * from PrivateBoxContact"
        + " where " + MessageUtils.phoneNumberClause("phone", address);
        synchronized (SyncDbHelper.lock) {
            try {
                cursor = database.rawQuery(query, null);
                return (cursor != null && cursor.getCount() > 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /** Remove multiple contacts from private contact box */
    public static boolean removeContacts(ArrayList contacts) {
        boolean isOkay = false;
        if (contacts != null && contacts.size() > 0) {
            // Builds a single DELETE whose clauses are joined with OR; for example, two numbers
            // give "where <clause1> or <clause2>". A null or empty list runs nothing and returns
            // false.
            StringBuilder buffer = new StringBuilder();
            buffer.append("delete from ");
            buffer.append("PrivateBoxContact");
            buffer.append(" where ");
            for (int i = 0; i < contacts.size(); i++) {
                if (i != 0) {
                    buffer.append(" or ");
                }
                buffer.append(MessageUtils.phoneNumberClause("phone", (String)contacts.get(i)));
            }

            synchronized (SyncDbHelper.lock) {
                try {
                    SQLiteDatabase database = SyncDbHelper.getInstance().getWritableDatabase();
                    String sql = buffer.toString();
                    database.execSQL(sql);
                    isOkay = true;
                } catch (Exception ex) {
                    Log.e("jdoe", "PrivateBoxContact::revmoveContacts" + ex.getMessage());
                }
            }
        }
        return isOkay;
    }

    /**
     * Returns every stored number mapped to its name, or null if the query fails. If a number
     * appears twice, the later row's name overwrites the earlier one in the map.
     */
    public static HashMap getAllContacts() {
        HashMap contacts = null;
        synchronized (SyncDbHelper.lock) {
            SQLiteDatabase database = SyncDbHelper.getInstance().getReadableDatabase();
            Cursor cursor = null;
            try {
                String query = "select * from PrivateBoxContact";
                cursor = database.rawQuery(query, null);
                if (cursor != null) {
                    HashMap map = new HashMap();
                    // On an empty table the cursor is already after the last row, so the loop is
                    // skipped and an empty map is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String phone = cursor.getString(0);
                        String name = cursor.getString(1);
                        map.put(phone, name);
                        cursor.moveToNext();
                    }
                    contacts = map;
                }
            } catch (Exception ex) {
                Log.e("jdoe", "PrivateBoxContact::getAllContacts" + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contacts;
    }
}
