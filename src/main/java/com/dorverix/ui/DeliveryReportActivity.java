/*
 * Shows the delivery and read status of each recipient of one SMS or MMS message, as a list under
 * a header. The message id and type come from saved state first and from the launching Intent
 * otherwise. SMS rows are read straight from the SMS table. MMS rows combine the requested reports
 * with a status map keyed by normalized recipient. When nothing is found, a single no-report row
 * is shown, and lock-manager hooks run on create, resume and destroy.
 */
package com.dorverix.ui;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.util.AppLockManager;
import com.dorverix.data.SqliteWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeliveryReportActivity extends ListActivity {

	private long messageId;
	private String messageType;

	/**
	 * The loaders read columns by index, so the order here matters; for example, in smsProjection
	 * column 1 is status and column 3 is type.
	 */
	static final String[] deliveryReportProjection = { "address", "d_rpt", "rr" };

	static final String[] statusProjection = { "address", "delivery_status", "read_status" };

	static final String[] smsProjection = { "address", "status", "date_sent", "type" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delivery_report_screen);


		Intent intent = getIntent();

		long msgId = 0;

		if (savedInstanceState != null) {

			msgId = savedInstanceState
					.getLong("message_id");
		}

		// A saved id of 0 counts as absent and falls back to the Intent extra, which itself
		// defaults to 0.
		this.messageId = (msgId == 0 ? intent.getLongExtra(
				"message_id",
				msgId) : msgId);

		String type = null;

		if (savedInstanceState != null) {

			type = savedInstanceState
					.getString("message_type");
		}

		// A null saved type also falls back to the Intent. Any type other than sms, including
		// null, takes the MMS path.
		this.messageType = (type == null ? intent
				.getStringExtra("message_type")
				: type);

		LayoutInflater inflater = getLayoutInflater();

		ListView listView = getListView();
		View header = inflater.inflate(R.layout.delivery_report_header, null);
		listView.addHeaderView(header, null, true);

		List reports = null;
		if ("sms".equals(this.messageType)) {

			reports = loadSmsReports();

		} else {

			reports = loadMmsReports();

			// Statuses are looked up only when the request query found rows; a null list goes
			// straight to the placeholder row.
			if (reports != null) {

				reports = getMmsStatuses(reports);

			}

		}

		if (reports == null) {

			reports = new ArrayList(1);
			reports.add(new DeliveryReportItem("", getString(R.string.no_report_1), null));

		}

		setListAdapter(new DeliveryReportAdapter(this, reports));

		AppLockManager.onActivityResumed(this);

	}

	@Override
	public void onResume() {

		super.onResume();

		AppLockManager.onAppResumed((Context) this);

		ListView listView = getListView();

		listView.invalidateViews();
		listView.requestFocus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLockManager.onActivityPaused(this);
	}

	/**
	 * Builds one row per requested report. The label is pending when there is no status map or no
	 * matching recipient. For items whose isEnabled is true, read status 129 gives expired and 128
	 * gives read. Otherwise delivery status 130 gives rejected, 0 pending, 129 or 134 delivered,
	 * and any other value failed. For example, (134, 0) on an enabled item gives delivered.
	 */
	private List getMmsStatuses(List reports) {

		Map recipientMap = loadStatusMap();

		List items = new ArrayList();

		for (ItemFlags item : (List<ItemFlags>) reports) {

			StringBuilder statusBuilder = new StringBuilder(
					getString(R.string.status_column));

			String status = "";

			if (recipientMap == null) {

				status = getString(R.string.pending);

			} else {

				String recipient = item.getName();
				// Normalized the same way as the keys in loadStatusMap, so the lookup compares
				// values of the same form.
				if (com.android.internal.telephony.Mms.isEmailAddress(recipient)) {

					recipient = com.android.internal.telephony.Mms.extractAddrSpec(recipient);

				} else {

					recipient = PhoneNumberUtils.stripSeparators(recipient);

				}

				boolean readStatusFound = false;
				IntPair statusValue = findRecipientStatus(
						recipientMap, recipient);

				if (statusValue == null) {

					status = getString(R.string.pending);

				} else {

					if (item.isEnabled()) {

						switch (statusValue.second) {

						case 129:

							status = getString(R.string.expired);
							readStatusFound = true;

							break;

						case 128:

							status = getString(R.string.read);
							readStatusFound = true;
							break;

						default:

							break;
						}

					}

					if (!readStatusFound) {

						switch (statusValue.first) {

						case 130:

							status = getString(R.string.rejected);

							break;

						case 0:

							status = getString(R.string.pending);
							break;

						case 129:
						case 134:

							status = getString(R.string.delivered);

							break;

						default:

							status = getString(R.string.failed);

							break;
						}

					}
				}

			}

			statusBuilder.append(status);

			String statusString = statusBuilder.toString();

			String recipientLabel = (new StringBuilder(
					getString(R.string.recipient_column)))
					.append(item.getName()).toString();

			items.add(new DeliveryReportItem(recipientLabel,
					statusString, null));

		}

		return items;
	}

	/**
	 * Returns null when the query gives no cursor or no row, and the caller turns that into the
	 * placeholder. The status maps as -1 to no report, 64 and above to failed, 32 to 63 to
	 * pending, and anything else to delivered; for example, 0 gives delivered and 40 gives
	 * pending.
	 */
	private List loadSmsReports() {

		List result = null;

		String id = (new StringBuilder("_id = ")).append(this.messageId)
				.toString();

		ContentResolver cr = this.getContentResolver();

		Cursor destination = SqliteWrapper.query(this, cr,
				com.android.internal.telephony.Sms.CONTENT_URI,
				smsProjection, id, null, null);

		if (destination != null) {

			try {

				if (destination.getCount() > 0) {

					result = new ArrayList();

					while (destination.moveToNext()) {

						String address = destination.getString(0);

						int status = destination.getInt(1);

						long sentTimestamp = destination.getLong(2);

						int messageType = destination.getInt(3);

						String sentOn = null;

						// A sent-on line is built only for type 2 with a positive send time;
						// otherwise sentOn stays null.
						if (messageType == 2
								&& sentTimestamp > 0) {

							sentOn = (new StringBuilder(
									getString(R.string.sent_on)))
									.append(MessageSender
											.formatTimestamp(this,
													sentTimestamp,
													true))
									.toString();

						}

						String statusValue = (new StringBuilder(
								getString(R.string.status_column)))
								.append(status == -1 ? getString(R.string.no_report_1)
										: status >= 64 ? getString(R.string.failed)
												: status >= 32 ? getString(R.string.pending)
														: getString(R.string.delivered))
								.toString();

						address = (new StringBuilder(
								getString(R.string.recipient_column)))
								.append(address).toString();

						result.add(new DeliveryReportItem(address,
								statusValue, sentOn));

					}

				}

			} finally {

				// Closed in finally, so the cursor is released even if reading a column throws.
				destination.close();

			}

		}

		return result;
	}

	/**
	 * Linear scan. Depending on the same Mms.isEmailAddress check used on the recipient, keys are compared either
	 * as exact strings or through PhoneNumberUtils.compare. The first match wins, and null means
	 * no status.
	 */
	private static IntPair findRecipientStatus(
			Map statuses, String recipient) {

		Iterator iterator = statuses.keySet().iterator();

		while (iterator.hasNext()) {

			Object key = iterator.next();

			if (com.android.internal.telephony.Mms.isEmailAddress(recipient)) {

				if (TextUtils.equals((String) key, recipient)) {

					return (IntPair) statuses.get(key);

				}

			} else {

				if (PhoneNumberUtils.compare((String) key, recipient)) {

					return (IntPair) statuses.get(key);

				}

			}

		}

		return null;
	}

	/**
	 * Returns null only when the query gives no cursor. An empty result gives an empty map, so
	 * each lookup then fails and each recipient shows as pending. A recipient listed twice keeps
	 * its last row, because put overwrites the earlier one.
	 */
	private Map loadStatusMap() {
		Map statuses = null;

		Uri uri = Uri.withAppendedPath(
				com.android.internal.telephony.Mms.REPORT_STATUS_URI,
				String.valueOf(messageId));

		ContentResolver cr = this.getContentResolver();
		Cursor cursor = SqliteWrapper.query(this, cr, uri, statusProjection,
				null, null, null);

		if (cursor != null) {

			try {

				statuses = new HashMap();

				while (cursor.moveToNext()) {

					String recipient = cursor.getString(0);

					if (com.android.internal.telephony.Mms.isEmailAddress(recipient)) {

						recipient = com.android.internal.telephony.Mms
								.extractAddrSpec(recipient);

					} else {

						recipient = PhoneNumberUtils
								.stripSeparators(recipient);

					}

					int deliveryStatus = cursor.getInt(1);
					int readStatus = cursor.getInt(2);

					statuses.put(recipient, new IntPair(
							deliveryStatus, readStatus));
				}
			} finally {
				cursor.close();
			}
		}
		return statuses;
	}

	/**
	 * Collects the address and the two report-request flags of each row into an ItemFlags. Returns
	 * null when there is no cursor or no row.
	 */
	private List loadMmsReports() {
		List result = null;

		Uri uri = Uri.withAppendedPath(
				com.android.internal.telephony.Mms.REPORT_REQUEST_URI,
				String.valueOf(messageId));

		ContentResolver cr = this.getContentResolver();
		Cursor cursor = SqliteWrapper.query(this, cr, uri,
				deliveryReportProjection, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					result = new ArrayList();

					while (cursor.moveToNext()) {

						String address = cursor.getString(0);
						int deliveryReportFlags = cursor
								.getInt(1);

						int readReportFlags = cursor.getInt(2);

						ItemFlags item = new ItemFlags(address,
								deliveryReportFlags,
								readReportFlags);

						result.add(item);

					}

				}
			} finally {

				cursor.close();

			}
		}
		return result;
	}

}
