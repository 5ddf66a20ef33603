/*
 * Context-menu click handler for one message at a given list position. Each item id maps to one
 * action on the held message, mostly through static helpers on ComposeMessageActivity: lock,
 * unlock, delete, edit, forward, view attachment, status, details, copy, multi-select and add to
 * favourites. It returns false when there is no message or the id is unknown. Item 17 returns
 * whatever toggleLockState returns, and every other known id returns true.
 */
package com.dorverix.ui;

import android.content.ContentUris;
import android.view.MenuItem;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.favourite.FavouriteDb;
import com.dorverix.favourite.FavouriteItem;
import com.dorverix.util.MessageUtils;
import com.tracking.events.Analytics;

import java.util.ArrayList;

final class MessageMenuItemListener implements android.view.MenuItem.OnMenuItemClickListener
{

    public final boolean onMenuItemClick(MenuItem menuitem)
    {
    boolean flag = true;
    if(messageItem == null){
    flag = false;
    } else{
    switch(menuitem.getItemId()){
    	case 28:
    	ComposeMessageActivity.setMessageLocked(activity,messageItem, true);
    break;

        case 29:
    	ComposeMessageActivity.setMessageLocked(activity,messageItem, false);
    break;

        case 21:
    	ComposeMessageActivity.deleteMessageItem(activity,messageItem);
    break;

        case 17:
    	flag = ComposeMessageActivity.toggleLockState(activity,messageItem);
    break;

        // After the message is loaded into the editor, the editor takes focus and the scroll to
        // the edited item is posted on delayHandler after activity.scrollDelay.
        case 14:
    	ComposeMessageActivity.editMessageItem(activity,messageItem);
		activity.populateEditor();
		activity.messageEditor.requestFocus();
		activity.delayHandler.postDelayed(new ScrollToItemTask(this), activity.scrollDelay);
    break;

        case 15:
    // An MMS is copied to drafts first (MmsCopyTask leaves an SMS alone), then forwarded.
    new MmsCopyTask(activity, messageItem).run();
    new ForwardMessageTask(activity, messageItem).run();
    break;

        // The attachment URI is built by appending msgId to the MMS content URI, and no slideshow
        // is passed.
        case 16:
    	AttachmentUtils.viewAttachment(activity,
		ContentUris.withAppendedId(com.android.internal.telephony.Mms.CONTENT_URI, messageItem.msgId), null,
		activity.getAsyncLoader(), activity.dbSource);
    break;

        case 30:
    	// The status is read by message id, then turned into a string resource id for the toast.
    	int i = ComposeMessageActivity.formatMessageStatus(activity,messageItem.msgId, ComposeMessageActivity.getMessageStatus(activity,messageItem.msgId));
    Toast.makeText(activity, i, Toast.LENGTH_SHORT).show();
    break;

        case 20:
    	ComposeMessageActivity.showMessageDetails(activity,messageItem.msgId, messageItem.msgType);
    break;

        // Wraps the single message in a one-element list and passes it to startItemsTaskFor
        // together with the message's locked flag.
        case 18:
    ArrayList arraylist = new ArrayList();
    arraylist.add(messageItem);
    MessageItemsList msg = new MessageItemsList(activity, arraylist);
    ComposeMessageActivity.startItemsTaskFor(activity,msg, messageItem.locked);
    break;

        case 33:
    if(activity.popupMenu !=null)
    activity.popupMenu.dismiss();
    break;

        // Switches the list to choice mode 3 (multiple modal) and starts the action mode handled
        // by multiChoiceListener; the pressed row is checked only when position is 0 or more.
        case 34:
    activity.messageList.setChoiceMode(3);
    activity.messageList.startActionMode(activity.multiChoiceListener);
    if(position>=0)
    	activity.messageList.setItemChecked(position, true);
    break;

        case 24:
    MessageUtils.copyToClipboard(activity,messageItem.body);
    break;

        case 25:
    int j = ComposeMessageActivity.isMessageProtected(activity,messageItem.msgId)?R.string.message_is_locked:R.string.message_is_not_locked;
    Toast.makeText(activity, j, Toast.LENGTH_SHORT).show();
    break;

        // Stores the contact, address, body, the current time in milliseconds as a string, and the
        // isMe flag. The toast appears only when addFavourite returns a positive value, but the
        // analytics event is logged either way.
        case 35:
    String s = messageItem.contact;
    String s1 = messageItem.address;
    String s2 = messageItem.body;
    long ll = System.currentTimeMillis();
    FavouriteItem item = new FavouriteItem();
    item.name = s;
    item.address = s1;
    item.body = s2;
    item.date = String.valueOf(ll);
    item.isMe = messageItem.isMe();
    if(FavouriteDb.addFavourite(item)>0L)
    	Toast.makeText(activity, activity.getString(R.string.favourite_added), Toast.LENGTH_SHORT).
    													show();
    Analytics.logEvent(activity, "Favorite_click_add_to_favorite");
    break;

      	default:
      	flag = false;
      	break;
    	}
    }
   return flag;
}

private MessageInfo messageItem;
/**
 * A negative position means no row is checked when multi-select starts.
 */
private int position;
final ComposeMessageActivity activity;

public MessageMenuItemListener(ComposeMessageActivity composemessageactivity, MessageInfo messageitem,int i)
{
    super();
    activity = composemessageactivity;
    messageItem = messageitem;
    position=i;
}

}
