package com.android.internal.telephony;

import android.net.Uri;
import android.os.Environment;

/**
 * Constants for the mms scrapSpace provider
 */
public final class ScrapSpace {
    /*
     * path of the temporary scrap file on external storage
     */
    public static final String SCRAP_FILE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/mms/scrapSpace/.temp.jpg";

    /**
     * The content:// style URL for the mms scrapSpace content
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://mms/scrapSpace");
}
