package com.dorverix.pick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hosts the multi-picker for a caller that waits for an activity result: RESULT_OK carries the
 * chosen phones in EXTRA_PHONE_URIS (a typed number as a tel: URI).
 */
public class ContactPickActivity extends Activity implements ContactPickListener {
    public static final String EXTRA_PHONE_URIS = "com.dorverix.extra.PHONE_URIS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ContactPickFragment()).commit();
        }
    }

    @Override
    public void onTextPicked(String text) {
        onContactsPicked(new Uri[] {Uri.fromParts("tel", text, null)});
    }

    @Override
    public void onContactPicked(Uri phone) {
        onContactsPicked(new Uri[] {phone});
    }

    @Override
    public void onContactsPicked(Uri[] phones) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHONE_URIS, phones));
        finish();
    }

    @Override
    public void onCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
