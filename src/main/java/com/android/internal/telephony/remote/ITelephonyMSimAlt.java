/*
 * Declares a binder interface for querying and changing SMS messages, addresses, SIM slots and
 * subscriptions, and for sending texts or raw PDUs. Every method can throw RemoteException, as any
 * cross-process binder call can. The nested Stub only turns a binder into this interface.
 * asInterface prefers an implementation found in the same process under the class-name descriptor.
 * Otherwise it wraps the binder in a dynamic proxy that answers asBinder and Object methods itself
 * and rejects all others, so callers holding a remote binder must expect every interface call to
 * fail.
 */
package com.android.internal.telephony.remote;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for multi-SIM messaging queries.
 */
public interface ITelephonyMSimAlt extends IInterface {

    boolean isDefaultSmsApp() throws android.os.RemoteException;

    boolean isSmsEnabled() throws android.os.RemoteException;

     boolean setSmsEnabled(boolean enabled) throws android.os.RemoteException;

    boolean isMessageRead(int messageId) throws android.os.RemoteException;

    boolean isMessageLocked(int messageId) throws android.os.RemoteException;

    int getMessageStatus(int messageId) throws android.os.RemoteException;

    int getMessageErrorCode(int messageId) throws android.os.RemoteException;

    int getMessageSlot(int messageId) throws android.os.RemoteException;

    Bundle getMessageDetails(int messageId) throws android.os.RemoteException;

    int getMessageTypeById(int messageId) throws android.os.RemoteException;

    String getMessageBody(int messageId) throws android.os.RemoteException;

    int getThreadIdByAddress(String smsAddress) throws android.os.RemoteException;

    int getCountForAddress(String smsAddress) throws android.os.RemoteException;

    boolean hasAddressForSlot(String smsAddress, int subId) throws android.os.RemoteException;

    void deleteMessageById(int messageId) throws android.os.RemoteException;

    boolean deleteByAddress(String smsAddress, int subId) throws android.os.RemoteException;

    void markMessageRead(int messageId)
            throws android.os.RemoteException;

    boolean isMessageIncoming(int messageId)
            throws android.os.RemoteException;

    boolean isMessageDraft(int messageId)
            throws android.os.RemoteException;

    boolean isMessageQueued(int messageId)
            throws android.os.RemoteException;

    boolean isMessageSent(int messageId)
            throws android.os.RemoteException;

    boolean isMessageFailed(int messageId)
            throws android.os.RemoteException;

    void resendMessage(int messageId)
            throws android.os.RemoteException;

    void cancelMessage(int messageId)
            throws android.os.RemoteException;

    boolean isMessageDelivered(int messageId)
            throws android.os.RemoteException;

    int getSmsCapacity()
            throws android.os.RemoteException;

    int getFreeSpaceForSlot (int subId) throws android.os.RemoteException;

     boolean setFlagForSlot (boolean enable, int subid) throws android.os.RemoteException;

    int getStorageStatus()
            throws android.os.RemoteException;

    int getMessageCount()
            throws android.os.RemoteException;

    int getMessageCountForType(int msgBoxType)
            throws android.os.RemoteException;

    void setAddressStatus(String smsAddress, int blockedStatus)
            throws android.os.RemoteException;

    void setPreferredSmsSlot (String address,
            int slot) throws android.os.RemoteException;

    int getIdByAddress (String smsAddress,
            int subId) throws android.os.RemoteException;

    boolean isSlotActive(int slotId)
            throws android.os.RemoteException;

    boolean isSimReady()
            throws android.os.RemoteException;

    boolean isRadioOn()
            throws android.os.RemoteException;

    boolean hasSmsPermission()
            throws android.os.RemoteException;

    int getAvailableSlots()
            throws android.os.RemoteException;

    int getSubscriptionForSlot(int slotId) throws android.os.RemoteException;

    int getSlotForSubscription(int subId) throws android.os.RemoteException;

    int getPrimarySlot() throws android.os.RemoteException;

    void setNotificationFlags(boolean sound, boolean vibrate,
            boolean isNetworkLossNotification) throws android.os.RemoteException;

    /**
     * Both text senders take the destination, the text and a subscription id; this one reports an
     * int while sendSmsText reports a boolean.
     */
    int sendMultipartMessage(String destination,
            String text, int subId) throws android.os.RemoteException;

    boolean sendSmsText ( String destination, String text, int subId)
            throws android.os.RemoteException;

    void clearCache() throws android.os.RemoteException;

    /**
     * Unlike the text senders, this takes already encoded PDU and service-center address bytes and
     * no subscription id.
     */
    int sendRawPdu(byte[] encodedPdu, byte[] encodedScAddress)
            throws android.os.RemoteException;

    /**
     * Turns the "phone_msim" binder into this interface. A binder of this process gives its own
     * object; a remote one gives a proxy that answers asBinder, while the calls, whose transaction
     * codes are not known here, end in a RemoteException.
     */
    abstract class Stub extends android.os.Binder implements ITelephonyMSimAlt {
        /**
         * The local lookup in asInterface matches on this string, which is the interface's fully
         * qualified class name.
         */
        private static final String DESCRIPTOR = ITelephonyMSimAlt.class.getName();

        public static ITelephonyMSimAlt asInterface(final android.os.IBinder binder) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before using it.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface gives an object only for a binder in this process with an
            // interface attached under DESCRIPTOR; the instanceof check also turns away null or
            // any other type attached under that string.
            android.os.IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephonyMSimAlt) {
                return (ITelephonyMSimAlt) local;
            }
            // Otherwise a dynamic proxy is built with this interface's class loader; the anonymous
            // handler captures the binder so it can be handed back later.
            return (ITelephonyMSimAlt) java.lang.reflect.Proxy.newProxyInstance(ITelephonyMSimAlt.class.getClassLoader(),
                    new Class[]{ITelephonyMSimAlt.class}, new java.lang.reflect.InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
                            // asBinder is matched by name alone and returns the wrapped binder, so
                            // the proxy can still be passed where the underlying IBinder is
                            // needed.
                            if ("asBinder".equals(method.getName())) {
                                return binder;
                            }
                            // equals, hashCode and toString are dispatched to the handler object
                            // itself, so they report the handler's identity rather than the
                            // binder's.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.invoke(this, args);
                            }
                            // Every remaining interface method fails with a RemoteException naming
                            // the method and the descriptor, which callers handle as they would a
                            // failing remote binder.
                            throw new RemoteException(method.getName() + " is not supported by " + DESCRIPTOR);
                        }
                    });
        }
    }
}
