/*
 * Places a snap-message flow can start from: compose screen, navigation, or the attachment dialog.
 */
package com.dorverix.snapmessage;

public enum SnapMessageSource {
    ComposeMessage,
    Navigation,
    SnapAttachmentDialog
}
