/*
 * Resets the owner's activity to page 0 when run; SmsPopupUiThreadCallback posts it to the UI
 * thread.
 */
package com.dorverix.smspopup.ui;

final class SmsPopupUiRunnable implements Runnable {

    final SmsPopupUiThreadCallback owner;
    
    SmsPopupUiRunnable(SmsPopupUiThreadCallback owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        SmsPopupActivity.setCurrentPage(owner.activity, 0);
    }
};
