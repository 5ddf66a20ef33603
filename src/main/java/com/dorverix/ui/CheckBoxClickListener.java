/*
 * Click handler that passes the check box's current checked state to the DeleteConfirmListener
 * through setConfirmed, so the listener follows each click on the box.
 */
package com.dorverix.ui;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements android.view.View.OnClickListener{

	private final CheckBox checkBox;
	private final DeleteConfirmListener callback;

	CheckBoxClickListener(DeleteConfirmListener deleteconfirmlistener, CheckBox checkbox)
	{
		super();
		callback = deleteconfirmlistener;
		checkBox = checkbox;
	}

    public final void onClick(View view)
    {
    callback.setConfirmed(checkBox.isChecked());
    }
}
