/*
 * Copies the check box state into the dialog's blockAll flag on each click, so the later block
 * step uses whatever the box shows.
 */
package com.dorverix.privatebox;

import android.view.View;
import android.widget.CheckBox;

final class BlockCheckListener implements View.OnClickListener {
    private final BlockThreadDialog dialog;
    private final CheckBox checkBox;
    BlockCheckListener(BlockThreadDialog dialog, CheckBox checkBox) {
        super();
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        dialog.setBlockAll(checkBox.isChecked());
    }
}
