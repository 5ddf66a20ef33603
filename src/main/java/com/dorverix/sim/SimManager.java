/*
 * Declares the dual-SIM operations each detector returns: multipart sending by slot, slot mapping,
 * SIM state and operator lookups, and accessors for the SMS column, the extra key and a message's
 * slot.
 */
package com.dorverix.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsMessage;

import java.util.ArrayList;

public abstract interface SimManager {
	
	public abstract int sendMultipartText(int simId, String address, String scAddress, ArrayList<String> messages, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents);
	public abstract int mapSlot(Context context, int simSlot);
	public abstract String getSimIdColumn();
	public abstract int getSimSlot(SmsMessage msg);
	public abstract String getExtraKey() ;
	public abstract boolean isSlotEnabled(int simSlot);
	public abstract String getSimOperator(int simSlot);

	

}
