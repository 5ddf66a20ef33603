/*
 * Loads contacts into the popup pager with an AsyncTask. onPreExecute shows the progress bar and
 * doInBackground copies the given ContactItems into a list. onPostExecute hides the bar, sets the
 * pager items and updates markedIds for the current contact.
 */
package com.dorverix.smspopup.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.dorverix.R;
import com.dorverix.smspopup.provider.ContactItem;

import java.util.ArrayList;

final class SmsPopupLoadTask extends AsyncTask<ContactItem, Void, Object> {

    final SmsPopupActivity activity;
    ProgressBar progressBar;
    
    SmsPopupLoadTask(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
        // The bar is looked up on the UI thread and kept in a field, so that onPostExecute can
        // hide it.
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected Object doInBackground(ContactItem... arg0) {
        ArrayList<ContactItem> names = new ArrayList<ContactItem>();
        // Items keep their argument order, and zero arguments give an empty list.
        for (ContactItem item : arg0) names.add(item);
        return names;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        ArrayList<ContactItem> names = (ArrayList<ContactItem>) result;
        progressBar.setVisibility(View.GONE);
        activity.contactPager.setItems(names);
        long readId = activity.contactPager.getCurrentContact().getId();
        // With exactly one item, the current contact's id is added to markedIds. With more items
        // it is removed; for example, with three contacts the current one is unmarked.
        if (activity.contactPager.getItemCount() == 1) {
            activity.markedIds.add(readId);
        } else {
            activity.markedIds.remove(readId);
        }
    }
    
}
