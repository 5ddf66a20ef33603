package com.dorverix.blocker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One blocked message, as BlockerActivity opens it. Written to a Parcel in the order that
 * BlockerDataCreator reads: int, String, String, long, String, String, int, String.
 */
public final class BlockerData implements Parcelable {

    public static final Parcelable.Creator CREATOR = new BlockerDataCreator();

    private int id;
    private String name;
    private String number;
    private long date;
    private String content;
    private String serviceCenter;
    private int simId;
    private String mode;

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setNumber(String number) { this.number = number; }
    public void setDate(long date) { this.date = date; }
    public void setContent(String content) { this.content = content; }
    public void setServiceCenter(String serviceCenter) { this.serviceCenter = serviceCenter; }
    public void setSimId(int simId) { this.simId = simId; }
    public void setMode(String mode) { this.mode = mode; }

    public String getName() { return name; }
    public String getNumber() { return number; }
    public long getDate() { return date; }
    public String getContent() { return content; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(number);
        parcel.writeLong(date);
        parcel.writeString(content);
        parcel.writeString(serviceCenter);
        parcel.writeInt(simId);
        parcel.writeString(mode);
    }
}
