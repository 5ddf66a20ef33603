/*
 * Click handler that cancels a pending send. It calls cancel on the item's progress view, reports
 * the message id and its MMS or SMS kind to the avatar callback when one is set, clears the view's
 * tag and shows a long toast.
 */
package com.dorverix.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.data.Contact;

final class CancelSendClickListener implements View.OnClickListener{
		final MessageListItem item;
        private final Context context;
        private final Contact entry;
        private final long messageId;

        CancelSendClickListener(MessageListItem m, long m2, Contact be, Context ctx)
        {
            super();
            item = m;
            messageId = m2;
            entry = be;
            context = ctx;
        }

        public final void onClick(View view){

        	item.progressView.cancel();
            if (item.avatarCallback != null)
            	item.avatarCallback.onSendCancelled(messageId, item.message.isMms()? MessageType.MMS: MessageType.SMS);

            item.progressView.setTag(null);

            // The toast uses the item's own context; the context passed in is kept for the
            // database update.
            Toast toast = Toast.makeText(item.getContext(), R.string.canceling_message, Toast.LENGTH_LONG);
            toast.show();
            // The row update runs on a new thread, and only when a contact was passed in.
            if (entry != null)
                (new Thread(new UpdateSendTypeTask(this, context))).start();
        }
    }
