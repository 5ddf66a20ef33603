/*
 * Navigation click handler that just finishes the favourites screen it was built for.
 */
package com.dorverix.favourite;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final FavouriteActivity activity;

    CloseClickListener(FavouriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
