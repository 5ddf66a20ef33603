/*
 * Displays one delivery-report row: the recipient's name, a status text with a matching icon, and
 * an optional sent-on line. onFinishInflate must run before bindReport, which fills these views.
 */
package com.dorverix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;

public class DeliveryReportListItem extends LinearLayout {

	private TextView addressView;

	private TextView detailView;

	private TextView statusView;

	private ImageView statusIcon;

	DeliveryReportListItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		this.addressView = (TextView) findViewById(R.id.recipient);

		this.statusView = (TextView) findViewById(R.id.status);

		this.detailView = (TextView) findViewById(R.id.sent_on);

		this.statusIcon = (ImageView) findViewById(R.id.status_icon);

	}

	public DeliveryReportListItem(Context context, AttributeSet set) {

		super(context, set);

	}

	public final void bindReport(String address,
			String status, String sentOn) {

		if (!TextUtils.isEmpty(address)) {

			// The address is resolved through BlacklistEntry.get with false as its second
			// argument, and the returned name is shown instead of the raw address.
			this.addressView.setText(BlacklistEntry.get(
					address, false).getName());
		} else {

			this.addressView.setText("");
		}

		this.statusView.setText(status);

		Context context = this.getContext();

		String delivered = context.getString(R.string.delivered);
		String failed = context.getString(R.string.failed);
		String pending = context.getString(R.string.pending);
		String rejected = context.getString(R.string.rejected);

		// The icon is picked by exact equality with the localized labels. Rejected shares the
		// failed icon, and text matching none of them leaves whatever icon the view already had.
		if (status.compareTo(delivered) == 0) {
			this.statusIcon.setImageResource(R.drawable.divider_delivered);
		}
		else if (status.compareTo(failed) == 0) {
			this.statusIcon.setImageResource(R.drawable.divider_failed);
		}
		else if (status.compareTo(pending) == 0) {
			this.statusIcon.setImageResource(R.drawable.divider_pending);
		}
		else if (status.compareTo(rejected) == 0) {
			this.statusIcon.setImageResource(R.drawable.divider_failed);
		}

		// An empty or null sentOn hides the detail line so that it takes no space.
		if (TextUtils.isEmpty(sentOn))
			this.detailView.setVisibility(View.GONE);
		else {
			this.detailView.setVisibility(View.VISIBLE);
			this.detailView.setText(sentOn);
		}

	}

}
