/*
 * Writes SMS rows to XML files in backupDir. The original messages from the Sms content provider
 * go to sms_backup_file.xml, and the private box from the SmsDatabaseHelper "sms" table goes to
 * sms_backup_file_private.xml. countItems queries the same sources to size the progress bar, and
 * run turns BACKUP_ALL into two writeBackup passes. writeBackup has openXmlFile create the file
 * and write the header, the open sms root and every row via writeItems, then closes the root, the
 * document and the stream. setProgressDialog must be called before run, because writeItems
 * advances the dialog for each row.
 */
package com.dorverix.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;
import android.widget.Toast;

import com.android.internal.telephony.Sms;
import com.dorverix.R;
import com.dorverix.provider.SmsDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class XmlBackupStrategy extends BackupStrategy
{

    /**
     * These are the 12 queried columns; writeItems emits them as attributes in this same order,
     * and the restore reader relies on that order by position.
     */
    private String columns[];

    public XmlBackupStrategy(Context context1)
    {
        context = context1;
        columns = (new String[] {
            "address", "person", "date", "protocol", "read", "status", "type", "reply_path_present", "body", "locked", 
            "error_code", "seen"
        });
        // Created up front so FileOutputStream can create the backup files; if mkdirs fails, the
        // problem shows up later as a write failure.
        File file = new File(backupDir);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    @Override
    public final int countItems(BackupOperation backupoperation)
    {
        Cursor cursor;
        int i;
        // The provider is queried only when the operation is not BACKUP_PRIVATE_BOX, and a null
        // cursor counts as zero.
        if (backupoperation != BackupOperation.BACKUP_PRIVATE_BOX && (cursor = context.getContentResolver().query(Sms.CONTENT_URI, columns, null, null, null)) != null)
        {
            i = cursor.getCount();
            cursor.close();
        } else
        {
            i = 0;
        }
        // BACKUP_ALL and BACKUP_PRIVATE_BOX add the private rows. With 120 provider rows and 30
        // private rows, BACKUP_ALL returns 150, the same total the two writeBackup passes reach.
        if (backupoperation != BackupOperation.BACKUP_ORIGINAL)
        {
            SQLiteDatabase sqlitedatabase = SmsDatabaseHelper.getInstance(context).getWritableDatabase();
            Cursor cursor1 = sqlitedatabase.query("sms", columns, null, null, null, null, null);
            if (cursor1 != null)
            {
                i += cursor1.getCount();
                cursor1.close();
            }
            sqlitedatabase.close();
        }
        return i;
    }

    @Override
    public final void run(BackupOperation backupoperation)
    {
        try
        {
            // The two passes run in turn and progressCount keeps counting across them, so the bar
            // fills toward the combined total from countItems.
            if (backupoperation == BackupOperation.BACKUP_ALL)
            {
                writeBackup(BackupOperation.BACKUP_ORIGINAL);
                writeBackup(BackupOperation.BACKUP_PRIVATE_BOX);
            } else
            {
                writeBackup(backupoperation);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Handles one file per call. Any exception is logged and reported with a toast instead of
     * thrown, and the method returns true even on failure, so under BACKUP_ALL a failed first pass
     * still lets the second run.
     */
    private boolean writeBackup(BackupOperation backupoperation)
    {
        FileOutputStream fileoutputstream = null;
        SQLiteDatabase sqlitedatabase = null;
        XmlSerializer xmlserializer = Xml.newSerializer();
        Cursor cursor = null;
        try
        {
            switch (backupoperation)
            {
            case BACKUP_ORIGINAL:
                cursor = context.getContentResolver().query(Sms.CONTENT_URI, columns, null, null, null);
                fileoutputstream = openXmlFile(cursor, new File(backupDir, "sms_backup_file.xml"), xmlserializer);
                break;

            case BACKUP_PRIVATE_BOX:
                sqlitedatabase = SmsDatabaseHelper.getInstance(context).getWritableDatabase();
                cursor = sqlitedatabase.query("sms", columns, null, null, null, null, null);
                fileoutputstream = openXmlFile(cursor, new File(backupDir, "sms_backup_file_private.xml"), xmlserializer);
                break;

            // Leaves the stream null, so the closing steps below fail into the catch and show the
            // write-failed toast.
            default:
                cursor = null;
                break;
            }
            // openXmlFile returned with the sms root still open. It is closed here, and
            // endDocument flushes the serializer's buffered output before the stream itself is
            // flushed and closed.
            xmlserializer.endTag(null, "sms");
            xmlserializer.endDocument();
            fileoutputstream.flush();
            fileoutputstream.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            Toast.makeText(context, context.getString(R.string.backup_write_failed), Toast.LENGTH_LONG).show();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (sqlitedatabase != null)
            {
                sqlitedatabase.close();
            }
            // On success the stream was already closed above; this second close covers the failure
            // paths, and any IOException it raises is ignored.
            if (fileoutputstream != null)
            {
                try
                {
                    fileoutputstream.close();
                }
                catch (IOException ioexception)
                {
                }
            }
        }
        return true;
    }

    /**
     * Creates or truncates the file and returns its stream with the header, the open sms root and
     * all items already written. If any step throws, including on a null cursor, the stream is
     * closed before the exception propagates.
     */
    private FileOutputStream openXmlFile(Cursor cursor, File file, XmlSerializer xmlserializer)
        throws IOException
    {
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        boolean opened = false;
        try
        {
            xmlserializer.setOutput(fileoutputstream, "UTF-8");
            // Passing true writes standalone="yes" in the declaration.
            xmlserializer.startDocument("UTF-8", Boolean.valueOf(true));
            xmlserializer.startTag(null, "sms");
            writeItems(cursor, xmlserializer);
            opened = true;
        }
        finally
        {
            if (!opened)
            {
                fileoutputstream.close();
            }
        }
        return fileoutputstream;
    }

    private void writeItems(Cursor cursor, XmlSerializer xmlserializer)
        throws IOException
    {
        // An empty cursor writes no items, leaving an empty sms root.
        if (!cursor.moveToFirst())
        {
            return;
        }
        do
        {
            // Each column is read as a string, and null becomes an empty string; restore maps
            // empty back to null only for person, protocol and reply_path_present.
            String address = cursor.getString(cursor.getColumnIndex("address"));
            if (address == null)
            {
                address = "";
            }
            String person = cursor.getString(cursor.getColumnIndex("person"));
            if (person == null)
            {
                person = "";
            }
            String date = cursor.getString(cursor.getColumnIndex("date"));
            if (date == null)
            {
                date = "";
            }
            String protocol = cursor.getString(cursor.getColumnIndex("protocol"));
            if (protocol == null)
            {
                protocol = "";
            }
            String read = cursor.getString(cursor.getColumnIndex("read"));
            if (read == null)
            {
                read = "";
            }
            String status = cursor.getString(cursor.getColumnIndex("status"));
            if (status == null)
            {
                status = "";
            }
            String type = cursor.getString(cursor.getColumnIndex("type"));
            if (type == null)
            {
                type = "";
            }
            String replyPathPresent = cursor.getString(cursor.getColumnIndex("reply_path_present"));
            if (replyPathPresent == null)
            {
                replyPathPresent = "";
            }
            String body = cursor.getString(cursor.getColumnIndex("body"));
            if (body == null)
            {
                body = "";
            }
            String locked = cursor.getString(cursor.getColumnIndex("locked"));
            if (locked == null)
            {
                locked = "";
            }
            String errorCode = cursor.getString(cursor.getColumnIndex("error_code"));
            if (errorCode == null)
            {
                errorCode = "";
            }
            String seen = cursor.getString(cursor.getColumnIndex("seen"));
            if (seen == null)
            {
                seen = "";
            }
            xmlserializer.startTag(null, "item");
            xmlserializer.attribute(null, "address", address);
            xmlserializer.attribute(null, "person", person);
            xmlserializer.attribute(null, "date", date);
            xmlserializer.attribute(null, "protocol", protocol);
            xmlserializer.attribute(null, "read", read);
            xmlserializer.attribute(null, "status", status);
            xmlserializer.attribute(null, "type", type);
            xmlserializer.attribute(null, "reply_path_present", replyPathPresent);
            // Keep only characters that can be stored safely in the XML attribute
            String filteredBody = "";
            for (int i = 0; i < body.length(); i++)
            {
                char c = body.charAt(i);
                boolean paired = Character.isHighSurrogate(c)
                        ? i + 1 < body.length() && Character.isLowSurrogate(body.charAt(i + 1))
                        : !Character.isLowSurrogate(c) || i > 0 && Character.isHighSurrogate(body.charAt(i - 1));
                if (Character.isDefined(c) && paired
                        && (!Character.isISOControl(c) || c == '\t' || c == '\n' || c == '\r'))
                {
                    filteredBody = (new StringBuilder(String.valueOf(filteredBody))).append(c).toString();
                }
            }
            xmlserializer.attribute(null, "body", filteredBody);
            xmlserializer.attribute(null, "locked", locked);
            xmlserializer.attribute(null, "error_code", errorCode);
            xmlserializer.attribute(null, "seen", seen);
            xmlserializer.endTag(null, "item");
            // Shared across both BACKUP_ALL passes, so the dialog must already be set through
            // setProgressDialog.
            progressCount = progressCount + 1;
            progressDialog.setProgress(progressCount);
        } while (cursor.moveToNext());
    }

    @Override
    public final void setProgressDialog(ProgressDialog progressdialog)
    {
        progressDialog = progressdialog;
    }
}
