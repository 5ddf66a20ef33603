/*
 * Shows a quick-reply dialog for the contact described by the launching intent's extras and sends
 * the typed text through SmsPopupUtilsService. onCreate builds the dialog and wires send buttons,
 * voice input, the template picker and the dismiss view to small listener classes. It then fills
 * the input from the saved draft plus the user's signature and clears notifications. Listeners
 * call back through static helpers such as sendReply, saveDraft and insertText. replySent is reset
 * on each resume and set by sendReply, and onStop reads it to decide whether ClearAllReceiver
 * clearing stays enabled.
 */
package com.dorverix.smspopup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.smspopup.controls.CharCounter;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.provider.QuickMessageUris;
import com.dorverix.smspopup.receiver.ClearAllReceiver;
import com.dorverix.smspopup.services.SmsPopupUtilsService;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.QuickTextView;
import com.dorverix.ui.TextChangeListener;

public class QuickReplyActivity extends Activity {

	/**
	 * Managed dialog id that TemplateClickListener passes to showDialog.
	 */
	static final int DIALOG_QUICKTEXT_ID = 3;
	/**
	 * onActivityResult handles only this request code.
	 */
	static final int REQUEST_CODE_VOICE = 8888;

	EditText messageInput;
	ImageButton slot0Button;
	private ImageButton slot1Button;
	private TextView slot0Label;
	private TextView slot1Label;
	private TextView charCounter;

	/**
	 * Built from the intent extras in onCreate; stays null when there are no extras.
	 */
	ContactItem replyRequest;
	/**
	 * The signature preference, with a leading space when non-empty. setInputText appends it and
	 * saveDraft strips it again.
	 */
	String signature;

	/**
	 * True once sendReply has handed a message off; reset in onResume and read in onStop.
	 */
	boolean replySent = false;

	/**
	 * Set only on dual-SIM devices where a detector is available.
	 */
	private boolean hasSlotInfo = false;

	/**
	 * Set while the speech recogniser is open.
	 */
	boolean voiceInputActive = false;

	static void setVoiceInputActive(QuickReplyActivity activity, boolean active) {
		activity.voiceInputActive = active;
	}

	static void markReplySent(QuickReplyActivity activity, boolean sent) {
		activity.replySent = sent;
	}

	// -------------------------------------------------------
	// Activity lifecycle
	// -------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras nothing is built or shown, so the activity has no UI.
		if (extras != null) {
			replyRequest = new ContactItem(getApplicationContext(), extras);
			replyRequest.loadContactInfo();
			signature = PreferenceManager.getDefaultSharedPreferences(this)
					.getString(getString(R.string.pref_signature_setting_key), "");
			// Example: a stored signature "Bob" becomes " Bob", so appended text reads "Hi Bob".
			// An empty setting stays empty.
			if (signature.length() > 0) {
				signature = " " + signature;
			}

			View view = getLayoutInflater().inflate(R.layout.activity_quickreply, null);
			messageInput = (EditText) view.findViewById(R.id.message_input);
			TextView messageCounter = (TextView) view.findViewById(R.id.message_counter);
			ImageButton singleSendButton = (ImageButton) view.findViewById(R.id.button_message_send_single);
			Button voiceButton = (Button) view.findViewById(R.id.button_voice_input);
			slot0Button = (ImageButton) view.findViewById(R.id.button_simslot_0);
			slot1Button = (ImageButton) view.findViewById(R.id.button_simslot_1);
			slot0Label = (TextView) view.findViewById(R.id.simslot_label_0);
			slot1Label = (TextView) view.findViewById(R.id.simslot_label_1);

			// Dynamic layout switching based on carriers number.
			if (SimDetectorFactory.isDualSimEnabled(getApplicationContext())) {
				singleSendButton.setVisibility(View.GONE);

				slot0Button.setVisibility(View.VISIBLE);
				slot1Button.setVisibility(View.VISIBLE);
				slot0Label.setVisibility(View.VISIBLE);
				slot1Label.setVisibility(View.VISIBLE);
				// Slot enabling and carrier labels below are applied only when a detector exists.
				// Otherwise both slot buttons stay visible with their layout defaults.
				hasSlotInfo = SimDetectorFactory.getDetector(getApplicationContext()) != null;
			}

			// getCurrentDetector is checked separately because the slot states are read from it,
			// not from the getDetector result above.
			if (hasSlotInfo && SimDetectorFactory.getCurrentDetector() != null) {
				boolean enabled0 = SimDetectorFactory.getCurrentDetector().isSlotEnabled(0);
				boolean enabled1 = SimDetectorFactory.getCurrentDetector().isSlotEnabled(1);
				slot0Button.setEnabled(enabled0);
				slot1Button.setEnabled(enabled1);

				String label0 = ComposeMessageActivity.lookupCarrierName(getApplicationContext(), 0);
				String label1 = ComposeMessageActivity.lookupCarrierName(getApplicationContext(), 1);
				slot0Label.setText(label0);
				slot1Label.setText(label1);
			}

			//加voice 监听
			voiceButton.setOnClickListener(new VoiceInputClickListener(this));

			// The counter also receives the single send button. updateCounter below sets both for
			// the starting text before any typing.
			messageInput.addTextChangedListener(new CharCounter(messageCounter, singleSendButton));
			messageInput.setOnEditorActionListener(new QuickReplyEditorActionListener(this));

			charCounter = (TextView) view.findViewById(R.id.quickreply_header);
			CharCounter.updateCounter(messageInput.getText().toString(), messageCounter, singleSendButton);
			singleSendButton.setOnClickListener(new QuickReplySendListener(this));
			// The two slot buttons use different listener classes. SendClickListener takes the
			// slot from the clicked view's content description.
			slot0Button.setOnClickListener(new QuickReplyClickListener(this));
			slot1Button.setOnClickListener(new SendClickListener(this));

			// Build dialog and add view
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_message_dark);
			builder.setTitle(R.string.quickreply_draft);
			android.support.v7.app.AlertDialog dialog = builder.create();
			// Horizontal padding around the custom view, converted from dip.
			int padding = AvatarImageLoader.dipToPixels(this.getResources(), 5);
			dialog.setView(view, padding, 0, padding, 0);
			// Cancelling, for example with Back, saves the current text as a draft before
			// finishing.
			dialog.setOnCancelListener(new DraftCancelListener(this));

			// Prepare template popup.
			LinearLayout templateView = (LinearLayout) view.findViewById(R.id.templateView);
			templateView.setOnClickListener(new TemplateClickListener(this));

			// Prepare dismiss popup without sending message.
			LinearLayout dismissView = (LinearLayout) view.findViewById(R.id.dismissView);
			dismissView.setOnClickListener(new DismissClickListener(this, dialog));

			// Let the dialog's input field use the soft keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			dialog.setOnDismissListener(new QuickReplyDismissListener(this));

			if (replyRequest != null) {
				// The saved draft fills the input, and setInputText appends the signature.
				setInputText(replyRequest.getDraft());
			} else {
				setInputText("");
			}

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// Width comes from a dimension resource; height follows the content.
			params.width = getResources().getDimensionPixelOffset(R.dimen.notification_preference_width);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(params);

			// Outside touches do not cancel the dialog, so a stray tap cannot trigger the
			// draft-saving cancel path.
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();

			// Notifications are cleared once the reply dialog is on screen.
			ManageNotification.clearAll(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_VOICE:
				if (resultCode == Activity.RESULT_OK) {
					// The first recognition result replaces the input, and setInputText appends
					// the signature.
					setInputText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
					return;
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground starts with no reply sent.
		replySent = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any pending clear is cancelled. Clearing is enabled only when no reply was sent since
		// the last resume.
		ClearAllReceiver.cancelPending(getApplicationContext());
		ClearAllReceiver.setClearEnabled(!replySent);
	}

	// -------------------------------------------------------
	// Helper methods
	// -------------------------------------------------------

	static void insertText(QuickReplyActivity activity, String text) {
		activity.setInputText(text);
	}

	private void setInputText(String text) {
		// Example: text "Hi" with signature " Bob" gives "Hi Bob" with the cursor at 2, before the
		// signature. A null text leaves the input unchanged, but the header below is still
		// refreshed.
		if (messageInput != null && text != null) {
			messageInput.setText(text + signature);
			messageInput.setSelection(text.length());
		}

		if (charCounter != null && replyRequest != null) {
			// The header text is formatted with the contact's name.
			charCounter.setText(getString(R.string.quickreply_charsleft, replyRequest.getContactName()));
		}
	}

	static void sendReply(QuickReplyActivity activity, String text, int slot) {
		// The keyboard is hidden first, even when nothing is sent; a null text then does nothing
		// more.
		activity.hideKeyboard();
		if (text != null) {
			// Empty text or a missing replyRequest only shows the empty-message toast and keeps
			// the dialog open.
			if (text.length() > 0 && activity.replyRequest != null) {
				Intent intent = new Intent(activity.getApplicationContext(), SmsPopupUtilsService.class);
				intent.setAction("com.dorverix.smspopup.ACTION_QUICKREPLY");
				intent.putExtras(activity.replyRequest.toBundle());
				intent.putExtra("com.dorverix.smspopup.EXTRAS_QUICKREPLY", text);
				intent.putExtra("com.dorverix.smspopup.EXTRAS_SLOT_ID", slot);
				// The intent carries the contact bundle, the text and the slot, which is -1 when
				// no slot applies. startWakefulService holds a wake lock while the service starts.
				WakefulBroadcastReceiver.startWakefulService(activity.getApplicationContext(), intent);
				Toast.makeText(activity, R.string.quickreply_send_sent, Toast.LENGTH_LONG).show();
				// Marked before finishing so that the later onStop sees the send.
				markReplySent(activity, true);
				activity.finish();
			} else {
				Toast.makeText(activity, R.string.quickreply_send_empty, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created during construction, before onCreate, and handed to the quick-text view in
	 * onCreateDialog.
	 */
	private final TextChangeListener quickTextListener = new QuickReplyTextListener(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		android.support.v7.app.AlertDialog.Builder builder = null;
		switch (id) {
			case DIALOG_QUICKTEXT_ID:
				startManagingCursor(
						this.getContentResolver().query(QuickMessageUris.CONTENT_URI, null, null, null, null));

				builder = new android.support.v7.app.AlertDialog.Builder(this);

				QuickTextView qtView = (QuickTextView) LayoutInflater.from(this).inflate(R.layout.view_quicktext, null);
				// Picking a text goes through quickTextListener, and the select callback then
				// dismisses this dialog.
				qtView.setClickListener(quickTextListener);
				builder.setView(qtView);
				android.support.v7.app.AlertDialog quickTextDialog = builder.create();
				quickTextDialog.setOnDismissListener(new QuickReplyQuickTextDismissListener(this, qtView));
				qtView.setSelectCallback(new QuickReplyDialogDismissTask(this, quickTextDialog));
				dialog = quickTextDialog;
				break;
			default:
				// Other ids fall back to the superclass, which returns null for ids it does not
				// know.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	static void saveDraft(QuickReplyActivity activity, String msg) {
		if (msg != null) {
			// Save draft message, without the signature if it was appended.
			String signature = activity.signature;
			// Only a trailing signature is removed, and lastIndexOf finds that trailing copy, so
			// "Hi Bob Bob" with " Bob" saves "Hi Bob". replyRequest must be non-null here.
			if (null != signature && !"".equals(signature) && msg.endsWith(signature)) {
				activity.replyRequest.saveDraft(msg.substring(0, msg.lastIndexOf(signature)));
			} else {
				activity.replyRequest.saveDraft(msg);
			}
		}
	}

	final void hideKeyboard() {
		// Does nothing until onCreate has built the input, for example when the activity had no
		// extras.
		if (messageInput != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(), 0);
		}
	}

	public static int getSimSlotIndex(View v) {
		// Maps the clicked view's content description: "sim0" to 0, "sim1" to 1, anything else to
		// -1.
		String desc = v.getContentDescription().toString();
		switch (desc) {
			case "sim0":
				return 0;
			case "sim1":
				return 1;
			default:
				break;
		}
		return -1;
	}

}
