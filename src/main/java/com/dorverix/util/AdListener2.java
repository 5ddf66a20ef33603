package com.dorverix.util;

/**
 * Callbacks from the inbox ad to its host: the ad is ready to show, or the ad row was clicked.
 */
public interface AdListener2
{
    public void onAdReady();
    
    public void onAdClicked();
}
