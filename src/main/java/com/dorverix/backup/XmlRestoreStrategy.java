/*
 * Restores messages from the two XML files written by the backup strategy. countItems parses them
 * into privateMessages and messages and returns their combined size, and run then inserts only
 * from those lists, so countItems must be called first with the same operation. Each record is
 * inserted only when no row with the same date, address and type exists. Private records are
 * checked against the SmsDatabaseHelper "sms" table and the others against the Sms content
 * provider, and both go through SmsMmsDbManager.insert2, with last argument 1 or 0 respectively.
 * Progress advances once per record, whether it is inserted or skipped.
 */
package com.dorverix.backup;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.android.internal.telephony.Sms;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.SmsDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlRestoreStrategy extends BackupStrategy
{

    /**
     * Records parsed from the private file by countItems; null when that file does not exist or
     * was not read.
     */
    private List privateMessages;
    private List messages;
    private ContentResolver resolver;

    public XmlRestoreStrategy(Context context1)
    {
        context = context1;
        // Kept for duplicate lookups on the content provider in insertMessages.
        resolver = context1.getContentResolver();
    }

    @Override
    public final int countItems(BackupOperation backupoperation)
    {
        // These checks compare against BACKUP_* values: any operation other than BACKUP_ORIGINAL
        // reads the private file, and any operation other than BACKUP_PRIVATE_BOX reads the main
        // file.
        if (backupoperation != BackupOperation.BACKUP_ORIGINAL)
        {
            privateMessages = readPrivateBackupFile();
        }
        if (backupoperation != BackupOperation.BACKUP_PRIVATE_BOX)
        {
            messages = readBackupFile();
        }
        int i;
        int j;
        // A null list counts as zero, so 30 private records and no main file give 30.
        if (privateMessages != null)
        {
            i = privateMessages.size();
        } else
        {
            i = 0;
        }
        j = i;
        if (messages != null)
        {
            j = i + messages.size();
        }
        return j;
    }

    @Override
    public final void run(BackupOperation backupoperation)
    {
        try
        {
            // Skipped when the private file was absent, which leaves privateMessages null.
            if (backupoperation != BackupOperation.BACKUP_ORIGINAL && privateMessages != null)
            {
                SQLiteDatabase sqlitedatabase = SmsDatabaseHelper.getInstance(context).getWritableDatabase();
                for (SmsRecord smsrecord : (List<SmsRecord>)privateMessages)
                {
                    // The duplicate key is date, address and type, compared as the stored strings;
                    // a record that already has a match is skipped but still counted.
                    Cursor cursor = sqlitedatabase.query("sms", new String[] {
                        "_id"
                    }, "date = ? AND address = ? AND type = ?", new String[] {
                        smsrecord.date, smsrecord.address, smsrecord.type
                    }, null, null, null);
                    if (!cursor.moveToFirst())
                    {
                        ContentValues messageToInsert = new ContentValues();
                        messageToInsert.put("address", smsrecord.address);
                        // Empty strings from the backup become null again for person, protocol and
                        // reply_path_present; every other field is stored as read.
                        messageToInsert.put("person", smsrecord.person.equals("") ? null : smsrecord.person);
                        messageToInsert.put("date", smsrecord.date);
                        messageToInsert.put("protocol", smsrecord.protocol.equals("") ? null : smsrecord.protocol);
                        messageToInsert.put("read", smsrecord.read);
                        messageToInsert.put("status", smsrecord.status);
                        messageToInsert.put("type", smsrecord.type);
                        messageToInsert.put("reply_path_present", smsrecord.replyPathPresent.equals("") ? null : smsrecord.replyPathPresent);
                        messageToInsert.put("body", smsrecord.body);
                        messageToInsert.put("locked", smsrecord.locked);
                        messageToInsert.put("error_code", smsrecord.errorCode);
                        messageToInsert.put("seen", smsrecord.seen);
                        // A failed insert is only logged, so the remaining records are still
                        // processed.
                        try
                        {
                            SmsMmsDbManager.insert2(context, Sms.CONTENT_URI, messageToInsert, 1);
                        }
                        catch (Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                    // Counted per record, inserted or not, so a complete run ends the bar at the
                    // countItems total.
                    progressCount = progressCount + 1;
                    progressDialog.setProgress(progressCount);
                    cursor.close();
                }
            }
            if (backupoperation != BackupOperation.BACKUP_PRIVATE_BOX)
            {
                // insertMessages accepts a null list and then does nothing.
                insertMessages(messages);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    public final void setProgressDialog(ProgressDialog progressdialog)
    {
        progressDialog = progressdialog;
    }

    /**
     * Mirrors the private loop, but checks for duplicates through the content resolver on
     * Sms.CONTENT_URI and inserts with last argument 0.
     */
    private void insertMessages(List list)
    {
        if (list != null)
        {
            for (SmsRecord smsrecord : (List<SmsRecord>)list)
            {
                Cursor cursor = resolver.query(Sms.CONTENT_URI, new String[] {
                    "_id"
                }, "date = ? AND address = ? AND type = ?", new String[] {
                    smsrecord.date, smsrecord.address, smsrecord.type
                }, null);
                if (!cursor.moveToFirst())
                {
                    ContentValues messageToInsert = new ContentValues();
                    messageToInsert.put("address", smsrecord.address);
                    messageToInsert.put("person", smsrecord.person.equals("") ? null : smsrecord.person);
                    messageToInsert.put("date", smsrecord.date);
                    messageToInsert.put("protocol", smsrecord.protocol.equals("") ? null : smsrecord.protocol);
                    messageToInsert.put("read", smsrecord.read);
                    messageToInsert.put("status", smsrecord.status);
                    messageToInsert.put("type", smsrecord.type);
                    messageToInsert.put("reply_path_present", smsrecord.replyPathPresent.equals("") ? null : smsrecord.replyPathPresent);
                    messageToInsert.put("body", smsrecord.body);
                    messageToInsert.put("locked", smsrecord.locked);
                    messageToInsert.put("error_code", smsrecord.errorCode);
                    messageToInsert.put("seen", smsrecord.seen);
                    try
                    {
                        SmsMmsDbManager.insert2(context, Sms.CONTENT_URI, messageToInsert, 0);
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                progressCount = progressCount + 1;
                progressDialog.setProgress(progressCount);
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the file does not exist. Otherwise the START_DOCUMENT event creates the
     * list, so a readable file yields at least an empty list, and a parse or read error returns
     * the records gathered before it.
     */
    private List readBackupFile()
    {
        XmlPullParser xmlpullparser = Xml.newPullParser();
        File file = new File(backupDir, "sms_backup_file.xml");
        List list = null;
        if (!file.exists())
        {
            return list;
        }
        try (FileInputStream fileinputstream = new FileInputStream(file))
        {
            // Read as UTF-8, matching the encoding the backup writes.
            xmlpullparser.setInput(fileinputstream, "UTF-8");
            int i = xmlpullparser.getEventType();
            SmsRecord smsrecord = null;
            // Event codes follow XmlPullParser: 0 is START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG
            // and 3 END_TAG. An item start tag reads its attributes, and the matching end tag adds
            // that record.
            while (i != 1)
            {
                switch (i)
                {
                case 0:
                    list = new ArrayList();
                    break;

                case 2:
                    if ("item".equals(xmlpullparser.getName()))
                    {
                        smsrecord = readRecord(xmlpullparser);
                    }
                    break;

                case 3:
                    if ("item".equals(xmlpullparser.getName()))
                    {
                        // Resetting smsrecord makes each end tag add only the record read at its
                        // own start tag.
                        list.add(smsrecord);
                        smsrecord = null;
                    }
                    break;

                default:
                    break;
                }
                i = xmlpullparser.next();
            }
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            return list;
        }
        catch (XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the private file the same way as readBackupFile, except that a FileNotFoundException
     * is logged before the list, still null, is returned.
     */
    private List readPrivateBackupFile()
    {
        XmlPullParser xmlpullparser = Xml.newPullParser();
        File file = new File(backupDir, "sms_backup_file_private.xml");
        List list = null;
        if (!file.exists())
        {
            return list;
        }
        try (FileInputStream fileinputstream = new FileInputStream(file))
        {
            xmlpullparser.setInput(fileinputstream, "UTF-8");
            int i = xmlpullparser.getEventType();
            SmsRecord smsrecord = null;
            for (; i != 1; i = xmlpullparser.next())
            {
                switch (i)
                {
                case 0:
                    list = new ArrayList();
                    break;

                case 2:
                    if ("item".equals(xmlpullparser.getName()))
                    {
                        smsrecord = readRecord(xmlpullparser);
                    }
                    break;

                case 3:
                    if ("item".equals(xmlpullparser.getName()))
                    {
                        list.add(smsrecord);
                        smsrecord = null;
                    }
                    break;

                default:
                    break;
                }
            }
        }
        catch (FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
        }
        catch (XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        return list;
    }

    // Attributes are read by position, in the order they are written on backup
    private static SmsRecord readRecord(XmlPullParser xmlpullparser)
    {
        // Index 8 is the body as filtered on backup; a file whose attributes come in another order
        // would fill the wrong fields.
        SmsRecord smsrecord = new SmsRecord();
        smsrecord.address = xmlpullparser.getAttributeValue(0);
        smsrecord.person = xmlpullparser.getAttributeValue(1);
        smsrecord.date = xmlpullparser.getAttributeValue(2);
        smsrecord.protocol = xmlpullparser.getAttributeValue(3);
        smsrecord.read = xmlpullparser.getAttributeValue(4);
        smsrecord.status = xmlpullparser.getAttributeValue(5);
        smsrecord.type = xmlpullparser.getAttributeValue(6);
        smsrecord.replyPathPresent = xmlpullparser.getAttributeValue(7);
        smsrecord.body = xmlpullparser.getAttributeValue(8);
        smsrecord.locked = xmlpullparser.getAttributeValue(9);
        smsrecord.errorCode = xmlpullparser.getAttributeValue(10);
        smsrecord.seen = xmlpullparser.getAttributeValue(11);
        return smsrecord;
    }
}
