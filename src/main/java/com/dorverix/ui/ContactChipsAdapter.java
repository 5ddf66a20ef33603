package com.dorverix.ui;

import android.content.Context;

public final class ContactChipsAdapter extends com.android.ex.chips.a_2 {
    public ContactChipsAdapter(Context context) {
        // Fixed constructor arguments. The base class defines what they mean.
        super(context, 10, 1);
    }

    /** Suggests the contacts whose name or number matches the recipient being typed. */
    void filter(String token) {
        getFilter().filter(token);
    }
}
