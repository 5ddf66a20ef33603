package com.dorverix.ui;

/**
 * One row of the delivery report: the recipient's line, its status line and the "sent on" line
 * (null when there is none).
 */
final class DeliveryReportItem {
    final String address;
    final String status;
    final String timestamp;

    DeliveryReportItem(String address, String status, String timestamp) {
        this.address = address;
        this.status = status;
        this.timestamp = timestamp;
    }
}
