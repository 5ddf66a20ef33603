/*
 * On click, opens the message display screen for the sender address given to the constructor,
 * using the fragment's activity as context.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

import com.dorverix.ui.SnapMessageDisplayActivity;

final class OpenMessageClickListener implements View.OnClickListener {
    final ContactFragment fragment;
    private final String address;

    OpenMessageClickListener(ContactFragment contactFragment, String address) {
        this.fragment = contactFragment;
        this.address = address;
    }

    @Override
    public final void onClick(View view) {
        SnapMessageDisplayActivity.start(this.fragment.getActivity(), this.address);
    }
}
