package com.dorverix.ui;

import com.dorverix.R;

/**
 * The kinds of attachment the attachment panel offers, with the label and icon of their cell.
 * A picture, video or sound is chosen or captured (AttachmentTypeClickListener); a contact is picked.
 */
enum AttachmentType {
    IMAGE(R.string.attach_image, R.drawable.ic_attach_image, R.string.attach_pick_image, R.string.attach_take_photo),
    VIDEO(R.string.attach_video, R.drawable.ic_attach_video, R.string.attach_pick_video, R.string.attach_record_video),
    SOUND(R.string.attach_sound, R.drawable.ic_attach_sound, R.string.attach_pick_sound, R.string.attach_record_sound),
    CONTACT(R.string.attach_contact, R.drawable.ic_attach_contact, 0, 0);

    final int labelRes;
    final int iconRes;
    /** The choose and capture items of the dialog; 0 for a kind that has none. */
    final int pickRes;
    final int captureRes;

    AttachmentType(int labelRes, int iconRes, int pickRes, int captureRes) {
        this.labelRes = labelRes;
        this.iconRes = iconRes;
        this.pickRes = pickRes;
        this.captureRes = captureRes;
    }
}
