package com.android.internal.telephony;

import android.provider.BaseColumns;

/**
 * MmsColumns
 *
 * Common columns of the MMS box tables.
 *
 */
public interface MmsColumns extends BaseColumns {
}
