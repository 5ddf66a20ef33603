/*
 * Adapts the shared dual-SIM base to a device whose TelephonyManager has per-slot overloads such
 * as getSubscriberId(int) and getSimState(int), which it reaches by reflection. detect keeps the
 * base result only if that overload can be called. The phone interface, TelephonyManager and SMS
 * manager are each looked up once and then cached in fields. initConfig chooses the call-log
 * column and network values by checking which columns the call log has, and mapSlot turns
 * zero-based slots into one-based ones.
 */
package com.dorverix.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class DefaultSimSupport extends AbstractDualSim {

	 private  Object smsManager = null;
	 private Object telephonyManager = null;
	 private com.android.internal.telephony.ITelephony phoneInterface = null;

	 @Override
	 public final SimManager detect(Context context, boolean hasPermissionReadSms)
	  {
	    // The base detect runs first, and a null result skips the probe and is returned unchanged.
	    SimManager sm = super.detect(context,hasPermissionReadSms);
	    // Probe for the per-slot getSubscriberId(int) overload
	    if (sm != null) { try
	      {
	        int getTechSimId0 = 0;
	        Object getTechSimId0params[] = new Object[1];
	        getTechSimId0params[0] = getTechSimId0;
	        // Only a NoSuchMethodException clears sm. Any other failure from this call, even one
	        // thrown from inside getSubscriberId, leaves sm as the base returned it.
	        ReflectionUtils.invokeMethod(getPhoneService(getTechSimId0),"getSubscriberId", getTechSimId0params);
	        
	      } catch (NoSuchMethodException ex)
	      {
	        Object[] logArgs = { "detect NoSuchMethodException e=" + ex };
	        sm = null;
	        
	      } catch (Throwable e) {
	        Object[] logArgs = { "detect exception e=" + e };
	      }
	    }

	    return sm;
	  }
	
	 @Override
	 public final String getSubscriberId3(int simSlotPos, Context context) {
		 String imsi = null;
		 try {
	          Object phone = getPhoneService(simSlotPos);
	          // Every failure, such as a missing overload or a result that is not a String, is
	          // swallowed and gives null.
	          imsi = (String)ReflectionUtils.invokeMethod(phone, "getSubscriberId", new Object[] { Integer.valueOf(simSlotPos) });
	        } catch (Throwable e) {
	        }
	        
		return imsi;
	 }
	 
	 private com.android.internal.telephony.ITelephony getPhoneInterface()
	  {
	    // The interface is kept once a lookup succeeds. If the binder lookup throws, the field
	    // stays null and the next call tries again.
	    if (phoneInterface != null) {
	      return phoneInterface;
	    }

	    try
	    {
	      phoneInterface = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));

	    } catch (Exception ex) {
	      ex.printStackTrace();
	    }
	    return phoneInterface;
	  }
	 
	 
	 @Override
	protected final Object getTelephonyObject(int simSlot) {
		return getPhoneInterface();
	}
	 
	 /**
	     * Returns the cached TelephonyManager instance, creating it on first use.
	     */
	 @Override
	 protected final Object getPhoneService(int mSimSlotPos)
		{
			try
			{
				// The slot argument does not choose an instance: one TelephonyManager serves every
				// slot, and callers pass the slot to its reflective methods instead.
				if (telephonyManager == null)
					telephonyManager = (TelephonyManager)TelephonyUtils.appContext.getSystemService("phone");
			}
			catch (Throwable e)
			{				
				
			}
			return telephonyManager;
		}

	  @Override
	  protected final Object getSmsService(int simSlot) {
		  try
		    {
		      if (smsManager == null)
		      {
		    	  // From SDK 14 the manager comes from a reflective static getDefault on
		    	  // MSimSmsManager. If that throws, the field stays null without trying
		    	  // SmsManager, and the next call repeats the attempt.
		    	  if (TelephonyUtils.getSdkVersion() >= 14) {
		    		  smsManager = ((Object)ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null));
		    		  return smsManager;
		    	  }
		    	  smsManager = SmsManager.getDefault();	    	  
		      }
		    }
		    catch (Exception ex) {}
		    return smsManager;
	  }

	  @Override
	  protected final void initConfig() {
			 // By default the call-log field is "simtype" with networks "1" and "2". When
			 // hasColumn reports no "simtype" column (-1), the field becomes "sub_id" with
			 // "0" and "1".
			 callLogExtraField="simtype";
			 // The message and MMS fields stay "sub_id" with "0" and "1" whatever the call-log
			 // check below finds.
			 msgExtraField="sub_id";
			 mmsExtraField="sub_id";
			 callNetwork1 = "1";
			 callNetwork2 = "2";
			 msgNetwork1 = "0";
			 mmsNetwork1 = "0";
			 msgNetwork2 = "1";
			 mmsNetwork2 = "1";
			 if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "simtype") == -1) {
				 callLogExtraField="sub_id";
				 callNetwork1 = "0";
				 callNetwork2 = "1";
				 
			 }
			
					  
	  }

	  @Override
	  public final boolean isSlotEnabled(int simSlot) {
		  Object tel = getPhoneService(simSlot);
		  if (tel != null)
			try {
				// A null tel or any failure, including a null result unboxed to int, gives false.
				// Only SIM_STATE_READY for the given slot counts as enabled.
				return (Integer)ReflectionUtils.invokeMethod(tel,"getSimState", new Object[]{Integer.valueOf(simSlot)})==android.telephony.TelephonyManager.SIM_STATE_READY;
			} catch (Throwable e) {
			}
				return false;
	  }

	  @Override
	  public final int sendMultipartText(int simId, String dest, String sc,
				ArrayList<String> messages, ArrayList<PendingIntent> sentIntents,
				ArrayList<PendingIntent> deliveryIntents) {
			
			// Returns -4 without sending anything or using the intents.
			return -4;
		}

	  @Override
	  public final String getSimIdColumn() {
		  return "sim_id";
	  }
	  
	  @Override
	  public final int getSimSlot(SmsMessage msg) {
	  	return 0;
	  }

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context context, int simSlot) {
		// Maps zero-based to one-based: 0 becomes 1 and 1 becomes 2, while any other value, such
		// as 2 or -1, comes back unchanged.
		if (simSlot == 0)
			simSlot = 1;
		else if (simSlot == 1)
			simSlot = 2;
		return simSlot;
	}
}
