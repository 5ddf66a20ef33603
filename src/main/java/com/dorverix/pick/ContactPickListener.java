package com.dorverix.pick;

import android.net.Uri;

/**
 * What the contact picker hands back: a typed number, one phone, several phones, or nothing.
 * Phones are rows of the contacts provider's phone table (Phone.CONTENT_URI/&lt;id&gt;).
 */
public interface ContactPickListener {
    void onTextPicked(String text);

    void onContactPicked(Uri phone);

    void onContactsPicked(Uri[] phones);

    void onCancelled();
}
