/*
 * Carries one thread recipient's details between components as a Parcelable. Setters fill it,
 * writeToParcel flattens the fields in a fixed order, and the package-private Parcel constructor
 * reads them back in that same order. Getters and the shortcut flag test read the values on the
 * receiving side, and release drops the two strings once they are no longer needed.
 */
package com.dorverix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the per-contact settings screen is opened with: one recipient of a thread.
 */
public class IndividualData implements Parcelable {

    /** Flag bit: the screen shows no home-screen shortcut button. */
    private static final int FLAG_NO_SHORTCUT = 1;

    public static final Parcelable.Creator CREATOR = new IndividualDataCreator();

    private String displayName;
    private String number;
    private long threadId;
    private long contactId;
    private long photoId;
    private int messageCount;
    private boolean locked;
    private int type;
    private int flags;
    /**
     * Starts at -1, meaning no colour, because no setter is shown for it; a copy read from a
     * parcel takes whatever value was written instead.
     */
    private int color = -1;
    private int subId;

    public IndividualData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two places shifts every later value.
     */
    IndividualData(Parcel in) {
        displayName = in.readString();
        number = in.readString();
        threadId = in.readLong();
        contactId = in.readLong();
        photoId = in.readLong();
        messageCount = in.readInt();
        // locked travels as an int, 1 or 0, and any non-zero value reads back as true.
        locked = in.readInt() != 0;
        type = in.readInt();
        flags = in.readInt();
        color = in.readInt();
        subId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int parcelFlags) {
        out.writeString(displayName);
        out.writeString(number);
        out.writeLong(threadId);
        out.writeLong(contactId);
        out.writeLong(photoId);
        out.writeInt(messageCount);
        out.writeInt(locked ? 1 : 0);
        out.writeInt(type);
        out.writeInt(flags);
        out.writeInt(color);
        out.writeInt(subId);
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields is a file descriptor.
        return 0;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhoneNumber() {
        return number;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /** Whether the recipient is a contact in the contacts provider. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isShortcutHidden() {
        // Tests bit 1 only, ignoring the other bits: flags 3 gives true and flags 2 gives false.
        return (flags & FLAG_NO_SHORTCUT) != 0;
    }

    /** The contact's colour, or -1 for none. */
    public int getColor() {
        return color;
    }

    public int getSubId() {
        return subId;
    }

    /** Lets go of the strings once the screen closes. */
    public void release() {
        // After this, getDisplayName and getPhoneNumber return null, while the ids, count and
        // flags keep their values.
        displayName = null;
        number = null;
    }
}
