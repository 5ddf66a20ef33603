package com.dorverix.blocker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BlockerData from a Parcel.
 */
final class BlockerDataCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		BlockerData data = new BlockerData();
		
		// Fields are read in a fixed order: int, string, string, long, string, string, int, string.
		// BlockerData's writer must write them in the same order, or later fields get mixed up.
		data.setId(parcel.readInt());
		data.setName(parcel.readString());
		data.setNumber(parcel.readString());
		data.setDate(parcel.readLong());
		data.setContent(parcel.readString());
		data.setServiceCenter(parcel.readString());
		data.setSimId(parcel.readInt());
		data.setMode(parcel.readString());
		
		return data;
	}
	
	@Override
	public final Object[] newArray(int i) {
		return new BlockerData[i];
	}
}
