package com.dorverix.ui;

import com.dorverix.R;

/**
 * Shared resources of the message bubbles: the columns a thread's messages are queried with (SMS
 * and MMS rows of content://mms-sms/conversations/<thread>), and the SIM slot badges.
 */
public final class BubbleResources {
    public static final String[] projection = {
            "transport_type", "_id", "thread_id", "address", "body", "date", "date_sent", "read",
            "type", "status", "locked", "error_code", "sub", "sub_cs", "m_type", "msg_box", "d_rpt",
            "rr", "err_type", "normalized_date", "st", "m_size"
    };

    /** Badge drawables of SIM 1 and SIM 2. */
    public static final int[] simIcons = {R.drawable.ic_sim_slot_1, R.drawable.ic_sim_slot_2};

    private BubbleResources() {
    }
}
