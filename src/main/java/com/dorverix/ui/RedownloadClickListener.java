/*
 * Retries fetching an MMS when the retry button is tapped. On API 21 and up it loads the stored
 * PDU and, if it can get text from it, passes that text and the URI to PushReceiver.handlePush.
 * Any other outcome, including an MmsException or an older API, starts TransactionService for the
 * URI and queues a transaction on ConnectivityHelper.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.NotificationInd;
import com.dorverix.mms.PduPersister;
import com.dorverix.transaction.PushReceiver;
import com.dorverix.transaction.TextPartReader;
import com.dorverix.transaction.TransactionService;
import com.dorverix.util.ConnectivityHelper;

final class RedownloadClickListener implements View.OnClickListener{
		final MessageListItem item;
        RedownloadClickListener(MessageListItem m)
        {
            item = m;
        }

        public final void onClick(View view){
            // Shows the retry text and hides the button.
            item.retryText.setVisibility(View.VISIBLE);
            item.retryButton.setVisibility(View.GONE);
            // True only when handlePush was called; it then suppresses the service fallback below.
            boolean downloadError;
            if (Build.VERSION.SDK_INT >= 21){
                downloadError = false;
                int subId = item.message.subId;
                Uri MMSUri = item.message.uri;
                try{
                    GenericPdu pdu = PduPersister.getPduPersister(subId).load(MMSUri);
                    String textBuf = null;
                    int mmsType = pdu.getMessageType();
                    switch (mmsType){
                        // A type 130 PDU is read as a NotificationInd, and its content location
                        // bytes become the text, decoded with the platform default charset; type
                        // 132 text comes from TextPartReader; other types yield none.
                        case 130:
                            NotificationInd retrieve = (NotificationInd) pdu;
                            textBuf = new String(retrieve.getContentLocation());
                            break;
                        case 132:
                            textBuf = TextPartReader.readText(item.context, MMSUri);
                            break;
                        default :
                            textBuf = null;
                            break;
                    }
                    // Both text and URI must be present; otherwise the flag stays false and the
                    // fallback runs.
                    if (textBuf != null && MMSUri != null){
                        PushReceiver.handlePush(item.context, subId, textBuf, MMSUri);
                        downloadError = true;
                    }
                }
                catch (MmsException e){
                    e.printStackTrace();
                    downloadError = false;
                }
            }else{
                downloadError = false;
            }

            if (!downloadError){
                // The service gets the URI as a string with type 1, and ConnectivityHelper gets
                // the same URI with 136 and the message's subId.
                Intent svc = new Intent(item.context, TransactionService.class);
                svc.putExtra("uri", item.message.uri.toString());
                svc.putExtra("type", 1);
                item.context.startService(svc);
                ConnectivityHelper.getInstance().enqueueTransaction(item.message.uri, 136, item.message.subId);
            }
        }
    }
