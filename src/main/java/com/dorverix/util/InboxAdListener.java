/*
 * Callbacks for the inbox ad row; AdClickListener calls onAdClicked on row clicks.
 */
package com.dorverix.util;

public interface InboxAdListener
{
    public void onAdReady();
    
    public void onAdClicked();
}
