/*
 * Dispatches actions on one message item by message.what. 1 passes the entry to editMessage and
 * refreshes the editor, 2 opens its attachment by type, 3 shows its details, 4 opens a compose
 * dialog with its body, and 5 asks to confirm deleting it. Every action reads the MessageInfo in
 * message.obj and the activity's shared state, such as workingMessage and dbSource.
 */
package com.dorverix.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorverix.data.ComposeDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler implementation for ComposeMessageActivity message processing.
 */
final class MessageItemActionHandler extends Handler {
    MessageItemActionHandler(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        // message.obj must be a MessageInfo or this cast throws ClassCastException. A null obj
        // makes the whole message a no-op, whatever its what code.
        final MessageInfo messageEntry = (MessageInfo) message.obj;

        if (messageEntry != null) {
            switch (message.what) {
                case 1: {
                    ComposeMessageActivity.editMessage(activity, messageEntry);
                    // populateEditor runs after editMessage, so the editor is filled from the
                    // state editMessage left. Focus then moves to the message editor before the
                    // compose state is updated.
                    activity.populateEditor();
                    activity.messageEditor.requestFocus();
                    activity.updateComposeState();
                }
                break;

                case 2: {
                    // Type 1 (a picture) loads through LoadGifTask. Types 2 to 4 (video, sound,
                    // slideshow) open the message's attachment. Any other type does nothing.
                    switch (messageEntry.attachmentType) {
                        case 1: {
                            // THREAD_POOL_EXECUTOR lets this load run in parallel with other
                            // AsyncTasks instead of queueing on the default serial executor.
                            new LoadGifTask(activity, activity, messageEntry).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        }
                        case 2:
                        case 3:
                        case 4: {
                            AttachmentUtils.viewAttachment(activity, messageEntry.messageUri, messageEntry.slideshow, activity.getAsyncLoader(), activity.dbSource);
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;

                case 3: {
                    ComposeMessageActivity.showDetails(activity, messageEntry);
                }
                break;

                case 4: {
                    // The whole case is skipped when workingMessage is null, so neither the dialog
                    // nor the delayed scroll happens.
                    if (activity.workingMessage != null) {
                        ComposeMessageActivity.editMessage(activity, messageEntry);

                        ComposeDialogBuilder builder = ComposeDialogBuilder.obtain(activity);
                        builder.setText(activity.workingMessage.getText());

                        builder.setDraft(false);

                        builder.setSource(activity.dbSource);
                        builder.setText(messageEntry.body);
                        builder.setRecipients((List) activity.workingMessage.getRecipientNumbers());
                        builder.setContent(activity.workingMessage.content);
                        // The dialog gets draft false, the activity's dbSource, the entry's body
                        // as text, the working message's recipients and content, and
                        // positiveListener on the positive button.
                        builder.show(DialogInterface.BUTTON_POSITIVE, activity.positiveListener, activity);

                        // Posted only after show, so the list scroll follows the dialog's
                        // appearance; DelayedScrollTask reaches the activity through this handler.
                        activity.delayHandler.postDelayed(new DelayedScrollTask(this), 200);
                    }
                }
                break;

                case 5: {
                    // DeleteMessageTask takes a list, so the single entry is wrapped; its position
                    // goes separately to confirmDeleteMessage.
                    ArrayList<MessageInfo> messageEntries = new ArrayList<>();
                    messageEntries.add(messageEntry);

                    DeleteMessageTask deleteTask = new DeleteMessageTask(activity,
                            messageEntries);
                    ComposeMessageActivity.confirmDeleteMessage(activity, deleteTask,
                            messageEntry.position);
                }
                break;

                default: {
                    String unknownMessage = "Unknown message: " + message.what;
                }
                break;
            }
        }
    }

    /**
     * Set once in the constructor; every case and DelayedScrollTask reach the activity through it.
     */
    final ComposeMessageActivity activity;
}
