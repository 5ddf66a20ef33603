/*
 * Adapts a dual-SIM device that uses MSimTelephonyManager and MSimSmsManager, each fetched
 * reflectively through a static getDefault and cached on first use so all slots share it. detect
 * rejects the device when the manager lacks a getSubscriberId taking a slot, and the per-slot
 * queries pass the slot number to such methods. initConfig starts with call-log slots "1" and "2"
 * and lowers them to "0" and "1" for one manufacturer and model pair, or when call-log probes
 * point to zero-based numbering.
 */
package com.dorverix.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class MSimDeviceDetector extends AbstractDualSim {
    private Object smsManager = null, telephonyManager = null;

    @Override
    public final SimManager detect(Context context,boolean isinit) {
        SimManager det = super.detect(context,isinit);
        if(det !=null){
        	// Only NoSuchMethodException turns the result into null; other Throwables from the
        	// probe leave the superclass result in place.
        	Object telephonyManager = getPhoneService(0);
        	try{
        		ReflectionUtils.invokeMethod(telephonyManager,"getSubscriberId", new Object[]{Integer.valueOf(0)});
        	}catch(NoSuchMethodException nme){
        		det = null; 
        	}catch(Throwable t){}
        }
        return det;
    }
    
    @Override
    public final String getSubscriberId3(int arg_sl, Context arg_cx) {
        String res = null;
        Object tm = getPhoneService(arg_sl);

        try {
            // Catches Throwable, so any failure yields null.
            res = (String)ReflectionUtils.invokeMethod(tm, "getSubscriberId", new Object[]{Integer.valueOf(arg_sl)});
        } catch (Throwable t) {
        }

        return res;
    }

    private static com.android.internal.telephony.msim.ITelephonyMSim getInternalTelephony() {
        com.android.internal.telephony.msim.ITelephonyMSim res = null;

        try {
           // Binds to "phone_msim"; any Throwable leaves the result null.
           res = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
        } catch (Throwable r_ex) {
        }

        return res;
    }


    @Override
    protected final Object getPhoneService(int arg_sl) {
      if (null == telephonyManager) {
    	  try {
      	
        // The slot is ignored; while the static call throws, the field stays null and the next
        // call tries again.
        telephonyManager = ReflectionUtils.invokeStaticWithTypes(
          "android.telephony.MSimTelephonyManager", "getDefault", (Object[])null, (Class[])null);
  		} catch (Throwable t) {
  			
  		}
      }
    
      return telephonyManager;
    }


    @Override
    protected final Object getTelephonyObject(int arg_sl) {
        return getInternalTelephony();
    }


    @Override
    public final String getSimOperator(int arg_sl) {
        String rInf = null;
        Object ttm = getPhoneService(arg_sl);
        
         try {
        	 rInf = (String)ReflectionUtils.invokeMethod(ttm, "getSimOperator", new Object[]{Integer.valueOf(arg_sl)});
        } catch (Exception ex) {
        
        	// Used only when the per-slot getSimOperator call throws.
        	rInf = super.getSimOperator(arg_sl);
        }

        return rInf;
    }

    @Override
    protected final Object getSmsService(int arg_sl) {
    	if (null == smsManager) {
          try {
        	  
            smsManager = ReflectionUtils.invokeStaticWithTypes(
            	"android.telephony.MSimSmsManager", "getDefault", (Object[])null, (Class[])null);
          } catch (Throwable t) {
        	
          }
        }

        return smsManager;
    }
    
    

	@Override
	protected final void initConfig() {
		// Message and MMS slots use the "sub_id" column numbered from "0", while the call log uses
		// "subscription" with the values chosen below.
		callLogExtraField = "subscription";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		mmsNetwork2 = "1";
		msgNetwork2 = "1";

		callNetwork1 = "1";
		callNetwork2 = "2";
		
		// Both values must be non-null, or the defaults above stay.
		String manufacturer = TelephonyUtils.getManufacturer();		
		String deviceModel = TelephonyUtils.getModel();
		
		if (manufacturer != null && deviceModel != null) {
			manufacturer = manufacturer.toLowerCase();
		
			// The manufacturer is lowercased above and the model here, so matching ignores case;
			// this device pair is checked before the call-log probes and skips them when it
			// matches.
			if (manufacturer.indexOf("jsr") >= 0 && deviceModel.toLowerCase().indexOf("d10") >= 0) {
				callNetwork1 = "0";
				callNetwork2 = "1";		
			} else if (CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "0", "0")
					&& !CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "2","2")) {
				// Reached when the "0" probe finds a call-log row and the "2" probe finds none.
				callNetwork1 = "0";
				callNetwork2 = "1";
			}

		}
	}


    @Override
    public final boolean isSlotEnabled(int arg_sl) {
        boolean isready = false;

        Object tm = getPhoneService(arg_sl);
        try {
        	// Any exception leaves isready false, and only SIM_STATE_READY makes it true.
        	isready= (((Integer)ReflectionUtils.invokeMethod(tm,
              "getSimState", new Object[]{Integer.valueOf(arg_sl)})).intValue() == TelephonyManager.SIM_STATE_READY); 
        } catch (Exception ex) {
        	
        }

        return isready;
    }

    @Override
    public final int sendMultipartText(int subId, String dest, String msgText, ArrayList divMsgs,
          ArrayList sentPendIntents, ArrayList delPendIntents) {
        return -4;
      }

    @Override
    public final String getExtraKey() {
        return null;
    }

    @Override
    public final String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public final int getSimSlot(SmsMessage msg) {
        int ret = 0;
        return ret;
    }

	@Override
	public final int mapSlot(Context context, int slot) {
		// 0 maps to 1 and 1 maps to 2; anything else, such as 2, is returned as is.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}
}
