package com.dorverix.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.dorverix.MmsApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A message address with what the contacts provider knows of it: name, contact id, photo. Entries
 * are cached by number. The cache makes them as BlacklistEntry, the name the list code uses for
 * the same contact, so each cached contact is both. A lookup that may not block runs on one
 * background thread, and the update listeners hear of each entry whose data changed.
 */
public class Contact {

    /** getType values. */
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_EMAIL = 2;
    private static final int TYPE_SELF = 3;

    private static final String[] LOOKUP_PROJECTION = {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_ID };

    private static final String[] PROFILE_PROJECTION = {
            ContactsContract.Profile._ID,
            ContactsContract.Profile.DISPLAY_NAME,
            ContactsContract.Profile.PHOTO_ID };

    private static final HashMap<String, BlacklistEntry> cache = new HashMap<String, BlacklistEntry>();
    private static final ArrayList<EntryUpdateListener> listeners = new ArrayList<EntryUpdateListener>();
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    private static BlacklistEntry me;

    public boolean isProfile;
    public long contactId;
    private String number;
    private String name;
    private long photoId;
    private byte[] photoData;
    private BitmapDrawable avatar;
    boolean stale;
    private boolean queued;

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * The cached entry for a number. A new or invalidated entry is looked up in the contacts
     * provider now when canBlock is set, otherwise on the background thread.
     */
    public static BlacklistEntry get(String number, boolean canBlock) {
        String key = key(number);
        BlacklistEntry entry;
        synchronized (cache) {
            entry = cache.get(key);
            if (entry == null) {
                entry = new BlacklistEntry(number, null);
                entry.stale = true;
                cache.put(key, entry);
            }
        }
        entry.update(canBlock);
        return entry;
    }

    /** The user's own entry, from the contacts provider's profile. */
    public static BlacklistEntry getMe(boolean canBlock) {
        BlacklistEntry entry;
        synchronized (cache) {
            if (me == null) {
                me = new BlacklistEntry("", null);
                me.isProfile = true;
                me.stale = true;
            }
            entry = me;
        }
        entry.update(canBlock);
        return entry;
    }

    /** Marks every cached entry for a new lookup on its next get. */
    public static void loadBlacklist() {
        synchronized (cache) {
            for (Contact entry : cache.values()) {
                entry.invalidate();
            }
            if (me != null) {
                me.invalidate();
            }
        }
    }

    /** Starts the cache afresh, e.g. after the threads, and with them their addresses, are gone. */
    public static void clearAll(Context context) {
        synchronized (cache) {
            cache.clear();
            me = null;
        }
    }

    public static void addListener(EntryUpdateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(EntryUpdateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Drops this entry from the cache; the next get of its number makes a new one. */
    public void clear() {
        synchronized (cache) {
            String key = key(number);
            if (cache.get(key) == this) {
                cache.remove(key);
            }
        }
    }

    /** The contact's name, or the number when the provider has none. */
    public synchronized String getName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    /** "Name <number>", or the number alone when there is no other name. */
    public synchronized String getNameAndNumber() {
        if (TextUtils.isEmpty(name) || name.equals(number)) {
            return number;
        }
        return name + " <" + number + ">";
    }

    public synchronized String getNumber() {
        return number;
    }

    public synchronized void setNumber(String number) {
        this.number = number;
    }

    public synchronized long getContactId() {
        return contactId;
    }

    public synchronized long getPhotoId() {
        return photoId;
    }

    public synchronized int getType() {
        if (isProfile) {
            return TYPE_SELF;
        }
        return number != null && Patterns.EMAIL_ADDRESS.matcher(number).matches() ? TYPE_EMAIL : TYPE_PHONE;
    }

    /** True when the address belongs to a contact in the contacts provider. */
    public synchronized boolean isLocked() {
        return contactId > 0;
    }

    /** The contact's entry in the contacts provider. */
    public synchronized Uri getUri() {
        if (isProfile) {
            return ContactsContract.Profile.CONTENT_URI;
        }
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
    }

    /** The contact's photo, or defaultValue when it has none. */
    public synchronized Drawable getAvatar(Context context, Drawable defaultValue) {
        if (avatar == null && photoData != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            if (bitmap != null) {
                avatar = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return avatar != null ? avatar : defaultValue;
    }

    /** A colour of its own for each address, the same on every call. */
    public synchronized int getAvatarColor() {
        String seed = isProfile ? "me" : String.valueOf(number);
        float hue = (seed.hashCode() & 0x7fffffff) % 360;
        return Color.HSVToColor(new float[] { hue, 0.6f, 0.75f });
    }

    synchronized void invalidate() {
        stale = true;
    }

    void update(boolean canBlock) {
        synchronized (this) {
            if (!stale) {
                return;
            }
            if (!canBlock) {
                if (!queued) {
                    queued = true;
                    loader.execute(new LookupTask(this));
                }
                return;
            }
        }
        lookup(false);
    }

    /** Reads the entry from the contacts provider; notify tells the listeners when it changed. */
    final void lookup(boolean notify) {
        Context context = MmsApp.getInstance();
        String newName = null;
        long newContactId = 0;
        long newPhotoId = 0;
        byte[] newPhoto = null;
        String newNumber;
        synchronized (this) {
            newNumber = number;
        }
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (isProfile) {
                cursor = resolver.query(ContactsContract.Profile.CONTENT_URI, PROFILE_PROJECTION, null, null, null);
                newNumber = ownNumber(context, newNumber);
            } else if (getType() == TYPE_PHONE && !TextUtils.isEmpty(newNumber)) {
                cursor = resolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(newNumber)), LOOKUP_PROJECTION, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                newContactId = cursor.getLong(0);
                newName = cursor.getString(1);
                newPhotoId = cursor.getLong(2);
            }
            if (newPhotoId != 0) {
                newPhoto = readPhoto(resolver, isProfile ? ContactsContract.Profile.CONTENT_URI
                        : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, newContactId));
            }
        } catch (RuntimeException e) {
            Log.w("Contact", "contact lookup failed", e);
            synchronized (this) {
                queued = false;
            }
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        boolean changed;
        synchronized (this) {
            changed = !TextUtils.equals(name, newName) || contactId != newContactId || photoId != newPhotoId
                    || !TextUtils.equals(number, newNumber);
            name = newName;
            contactId = newContactId;
            photoId = newPhotoId;
            number = newNumber;
            if (changed) {
                photoData = newPhoto;
                avatar = null;
            }
            stale = false;
            queued = false;
        }
        if (changed && notify && this instanceof BlacklistEntry) {
            ArrayList<EntryUpdateListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<EntryUpdateListener>(listeners);
            }
            for (EntryUpdateListener listener : copy) {
                listener.onEntryUpdated((BlacklistEntry) this);
            }
        }
    }

    private static String ownNumber(Context context, String fallback) {
        try {
            String line1 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            return TextUtils.isEmpty(line1) ? fallback : line1;
        } catch (SecurityException e) {
            return fallback;
        }
    }

    private static byte[] readPhoto(ContentResolver resolver, Uri contactUri) {
        InputStream in = null;
        try {
            in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Numbers that differ only in separators share one entry. */
    private static String key(String number) {
        if (number == null) {
            return "";
        }
        return number.indexOf('@') >= 0 ? number : PhoneNumberUtils.stripSeparators(number);
    }

    private static final class LookupTask implements Runnable {
        private final Contact entry;

        LookupTask(Contact entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            entry.lookup(true);
        }
    }
}
