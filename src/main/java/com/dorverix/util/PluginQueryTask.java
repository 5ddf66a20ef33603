/*
 * Asks the plugin library call for an int for packageName and sends the result to the service's
 * handler. The message carries what 1 with arg1 set to that int, or what 3 if the call throws. The
 * message is sent in finally, so it goes out in either case.
 */
package com.dorverix.util;

import android.os.Message;

final class PluginQueryTask implements Runnable {
    private final String packageName;
    final GifDownLoadIntentService service;

    PluginQueryTask(GifDownLoadIntentService service, String packageName) {
        this.service = service;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        Message obtainMessage = this.service.handler.obtainMessage();
        try {
            obtainMessage.what = 1;
            obtainMessage.arg1 = com.morgoo.droidplugin.d.l.e().g(this.packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            obtainMessage.what = 3;
        } finally {
            obtainMessage.sendToTarget();
        }
    }
}
