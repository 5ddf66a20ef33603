/*
 * Runnable that makes a list view's adapter notify a data change, doing nothing while no adapter
 * has been attached.
 */
package com.dorverix.drawerlayout;

final class ListRefreshTask implements Runnable {
    final NavigationFragmentListView listView;

    ListRefreshTask(NavigationFragmentListView listView) {
        this.listView = listView;
    }

    public final void run() {
        if (this.listView.adapter != null) {
            this.listView.adapter.notifyDataSetChanged();
        }
    }
}
