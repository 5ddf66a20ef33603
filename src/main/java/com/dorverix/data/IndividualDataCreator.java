/*
 * Parcelable creator that rebuilds IndividualData through its Parcel constructor and allocates
 * typed IndividualData arrays.
 */
package com.dorverix.data;

import android.os.Parcel;
import android.os.Parcelable;

final class IndividualDataCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new IndividualData(parcel);
    }

    public final Object[] newArray(int i) {
        return new IndividualData[i];
    }
}
