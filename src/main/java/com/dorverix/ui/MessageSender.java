package com.dorverix.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.text.format.Time;

/**
 * Static helpers of the message screens: the time shown beside a thread or a message, the
 * compose screen's error dialog and viewing its attachment.
 */
public class MessageSender {

	/** An error of the compose screen, with an OK button. */
	static void showErrorDialog(ComposeMessageActivity activity, String title, String message) {
		new AlertDialog.Builder(activity)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Shows the message being written (its uri in the store) with its attachment. attachType is
	 * the attachment editor's code (3 slideshow, 7 video, 8 sound, 9 picture); the viewer shows
	 * the whole message whatever it is, as AttachmentUtils.viewAttachment does for a sent one.
	 */
	static void viewAttachment(ComposeMessageActivity activity, Uri msgUri, int attachType, int dbSrc) {
		AttachmentUtils.viewAttachment(activity, msgUri, null, activity.getAsyncLoader(), dbSrc);
	}

	/**
	 * Today gives the time, an earlier day of this year the month and day, an older one the date
	 * with the year.
	 */
	public static String formatTimestamp(Context context, long when) {
		return formatTimestamp(context, when, false);
	}

	/**
	 * full adds the date to the time, and the time to the date, whatever the day.
	 */
	public static String formatTimestamp(Context context, long when, boolean full) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();
		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL
				| DateUtils.FORMAT_CAP_AMPM;
		if (then.year != now.year) {
			flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.yearDay != now.yearDay) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		if (full) {
			flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
		}
		return DateUtils.formatDateTime(context, when, flags);
	}

	/**
	 * Shows the multimedia message msgUri (its attachment of kind type, or its slides) in the app
	 * that views it.
	 */
	public static void viewAttachment(android.app.Activity activity, android.net.Uri msgUri, int type, int dbSrc) {
		AttachmentUtils.viewAttachment(activity, msgUri, null, null, dbSrc);
	}
}
