/*
 * Acts on one phone number by the index of the tapped dialog item: 0 copies it, 1 calls it, 2
 * opens a composer for it, and 3 and 4 hand it to a contacts app. Other indexes, and a null
 * context, do nothing.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorverix.util.MessageUtils;

final class PhoneActionListener implements DialogInterface.OnClickListener{
        private final Context context;
        private final String number;

        PhoneActionListener(Context context, String number) {
            this.context = context;
            this.number = number;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (context != null) {
                switch (which) {
                case 0: {
                    MessageUtils.copyToClipboard(context, number);
                    break;
                }
                case 1: {
                    // ACTION_CALL places the call at once instead of opening the dialer, and needs
                    // the CALL_PHONE permission to succeed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    // resolveActivity returns null when no app handles the intent; checking first
                    // avoids the ActivityNotFoundException that startActivity would throw.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                }
                case 2: {
                    // Starts from the intent ComposeMessageActivity builds for 0L and 0, then
                    // retargets it by class name at SpecifyPhoneNumberMessageActivity, passing the
                    // number as address.
                    Intent intent = ComposeMessageActivity.createComposeIntent(context, 0L, 0);
                    intent.putExtra("address", number);
                    intent.setClassName(context, "com.dorverix.ui.SpecifyPhoneNumberMessageActivity");
                    context.startActivity(intent);
                    break;
                }

                case 3: {
                    Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                    intent.setType("vnd.android.cursor.dir/person");
                    // Each setType replaces the one before, so only the raw_contact directory type
                    // stays on the intent.
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                }
                case 4: {
                    // Lets the user pick a contact to add to or create a new one, with the number
                    // prefilled as a work phone.
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
