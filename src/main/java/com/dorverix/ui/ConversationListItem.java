/*
 * Renders one row of a conversation list: a title built from recipient names with a message-count
 * mark and a draft mark, a snippet, a date, an avatar badge and several status icons.
 * bindConversation fills the row from a Conversation and registers it as a BlacklistEntry
 * listener. bindSummary fills it from a ConversationItem and clears the conversation. unbind,
 * which also runs on detach, removes the listener and clears the texts. Entry updates are posted
 * through a Handler and rebuilt by refreshState. Colors come either from theme values cached in
 * static fields shared by all rows or from a per-row color set before binding, and onFinishInflate
 * must run before any bind because it looks up every child view.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorverix.ExitPrivacyHelper;
import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.Conversation;
import com.dorverix.data.EntryUpdateListener;
import com.dorverix.scheduled.ScheduleUtils;
import com.dorverix.theme.ThemeManager;
import com.dorverix.util.MessageUtils;
import com.vendor.lib.text.TextFormatter;

public class ConversationListItem extends RelativeLayout implements Checkable, EntryUpdateListener {

	/**
	 * Static, so one value serves every row; -1 means not yet loaded. The two-argument constructor
	 * fills it once from resources, and refreshColors may later replace it from the theme.
	 */
	static int smsCountColor = -1;
	private static int smsDraftColor = -1;

	/**
	 * Theme version last applied to this row; refreshColors compares it with
	 * ExitPrivacyHelper.currentVersion so the theme is reapplied only after that version changes.
	 */
	private int themeVersion;

	ThemeManager themeHelper;

	ImageView statusIcon;

	private boolean inboxBackground;
	Context context;

	public static final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
	TextView titleView;
	private TextView messageView;
	private TextView dateView;
	private View attachmentView;
	QuickContactBadge contactBadge;
	private Drawable avatarDrawable;
	ImageView unreadIcon;
	private ImageView flagIcon;
	private ImageView emoticonView;
	/**
	 * Set true by bindSummary; while it is true, updateUnreadIndicator never bolds the title.
	 */
	boolean read;

	private String searchKey;
	/**
	 * Per-row text color. The value -2 selects the default resource and theme colors, and any
	 * other value becomes the title color and the base of the faded tones. It stays 0 until
	 * setItemBackgroundColor runs.
	 */
	private int itemBackgroundColor;
	/**
	 * Lets onEntryUpdated hand the rebuild to the thread that created this row's Handler instead
	 * of touching views directly.
	 */
	private Handler uiHandler = new Handler();

	Conversation conversation;

	Handler updateHandler;

	/**
	 * Unlike the two-argument constructor, this one does not load the static count and draft
	 * colors, so they stay -1 unless another row or refreshColors has set them.
	 */
	public ConversationListItem(Context context) {

		super(context);

		updateHandler = new ConversationIconHandler(this);

		this.context = context;

		this.themeHelper = ThemeManager.getInstance(this.context);

		// Read once at construction, so later preference changes do not reach an existing row.
		this.inboxBackground = PreferenceManager
				.getDefaultSharedPreferences(this.context).getBoolean(
						"inbox_ui_background", false);
	}

	public ConversationListItem(Context context, AttributeSet attrs) {

		super(context, attrs);

		updateHandler = new ConversationIconHandler(this);

		this.context = context;

		this.themeHelper = ThemeManager.getInstance(this.context);

		// Only the first row built this way loads the color, since the field is static; later rows
		// reuse it.
		if (smsCountColor == -1) {

			smsCountColor = context.getResources().getColor(
					R.color.sms_count_color);

		}

		if (smsDraftColor == -1) {

			smsDraftColor = context.getResources().getColor(
					R.color.sms_draft_color);

		}

		this.inboxBackground = PreferenceManager
				.getDefaultSharedPreferences(this.context).getBoolean(
						"inbox_ui_background", false);
	}

	public final void setAvatarDrawable(Drawable drawable) {

		this.avatarDrawable = drawable;
	}

	/**
	 * Does nothing unless a theme is active and its version differs from the one last applied, so
	 * repeated calls on the same row cost little. The context is cast to Activity, so the row must
	 * be created with an Activity context or the cast throws.
	 */
	public final void refreshColors() {

		if (themeHelper.isActive()
				&& this.themeVersion != ExitPrivacyHelper.currentVersion) {

			themeHelper.applyThemeToView(this,
					"ListView.ConversationListItem", 0, (Activity) this.context);

			this.themeVersion = ExitPrivacyHelper.currentVersion;
			// The current avatar is passed to the theme manager and replaced by its result;
			// updateContactBadge later hands this drawable to BlacklistEntry.getAvatar.
			this.avatarDrawable = ThemeManager.getInstance(context).getAvatar(
					this.avatarDrawable, (Activity) this.context);

			// Writes the static colors, so every row uses the themed values on its next title
			// build.
			ConversationListItem.smsCountColor = ThemeManager.getInstance(
					context).getColorSetting("Color", "sms_count_color",
					0);
			ConversationListItem.smsDraftColor = ThemeManager.getInstance(
					context).getColorSetting("Color", "sms_draft_color",
					0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the entry listener when the row leaves the window, so later entry updates no
		// longer refresh a detached row.
		unbind();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every bind method dereferences these fields, so binding before inflation has finished
		// throws a NullPointerException.
		this.titleView = (TextView) findViewById(R.id.date);
		this.messageView = (TextView) findViewById(R.id.subject);
		this.dateView = (TextView) findViewById(R.id.from);
		this.attachmentView = findViewById(R.id.attachment);
		this.unreadIcon = (ImageView) findViewById(R.id.unread);

		this.contactBadge = (QuickContactBadge) findViewById(R.id.avatar);

		this.statusIcon = (ImageView) findViewById(R.id.is_read);
		this.emoticonView = (ImageView) findViewById(R.id.emoticon_icon);
		this.flagIcon = (ImageView) findViewById(R.id.searchflag_icon);

		// Kept in a field because buildStatusText also uses it to pick the draft label's
		// appearance.
		this.fontSize = PreferenceManager.getDefaultSharedPreferences(
				getContext()).getString("font_size", "Normal");
		MessageUtils.applyTextSize(this.messageView, this.fontSize);
		MessageUtils.applyTextSize(this.titleView, this.fontSize);
		MessageUtils.applyTextSize(this.dateView, this.fontSize);

		// Custom fonts are applied only when the stored font setting differs from the default
		// descriptor string.
		if (!MessageUtils.getFontSetting(getContext()).equals(
				"DEFAULT;NORMAL;system;null;null;")) {
			MessageUtils.applyFont(getContext(), this.messageView);
			MessageUtils.applyFont(getContext(), this.titleView);
			MessageUtils.applyFont(getContext(), this.dateView);
		}

	}

	/**
	 * Returns null when no conversation is bound. Otherwise it returns the recipients' names
	 * joined by a comma and a space, then a count only when there are two or more messages, then a
	 * draft label when a draft exists. For example, three messages append the count text colored
	 * with smsCountColor when itemBackgroundColor is -2, or with a half-transparent
	 * itemBackgroundColor otherwise.
	 */
	final CharSequence buildStatusText() {

		// text appearance style resource of the draft label, by font size
		float textAppearance = 1.6973894E07F;

		int fadedColor = -16777216;

		// Alpha 128 of 255 gives about half opacity; for example, color 0xFF336699 becomes
		// 0x80336699. With -2 the initial value stays and is still passed to the draft
		// TextAppearanceSpan.
		if (this.itemBackgroundColor != -2) {

			fadedColor = Color.argb(128,
					Color.red(this.itemBackgroundColor),
					Color.green(this.itemBackgroundColor),
					Color.blue(this.itemBackgroundColor));

		}

		SpannableStringBuilder buf = null;

		if (this.conversation != null) {

			BlacklistEntryList recipients = this.conversation.getRecipients();

			String from = recipients.formatNames(", ");

			CharSequence formattedFrom = new TextFormatter(this.context, from, 4097).format();

			boolean hasMultipleMessages = this.conversation.getMessageCount() > 1;

			buf = new SpannableStringBuilder(formattedFrom);

			if (hasMultipleMessages) {

				// Records where the count text starts, so only the appended part is colored and
				// the names are not.
				int before = buf.length();
				buf.append(this.context.getResources().getString(
						R.string.message_count_format, this.conversation
								.getMessageCount()));

				if (this.itemBackgroundColor == -2) {

					buf.setSpan(new ForegroundColorSpan(
							ConversationListItem.smsCountColor), before,
							buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				} else {

					buf.setSpan(new ForegroundColorSpan(fadedColor),
							before, buf.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}

			}

			if (this.conversation.hasDraft()) {

				// This string is appended outside the styled range; index is taken after it, so
				// only the has_draft text gets the spans.
				buf.append(this.context.getResources().getString(
						R.string.audio_recorded));
				int index = buf.length();
				buf.append(this.context.getResources().getString(
						R.string.has_draft));

				// Only Huge and Large change the style; Normal and any other value keep the
				// initial one.
				switch (this.fontSize) {
				case "Huge":
					textAppearance = 1.697389E07F;
					break;
				case "Large":
					textAppearance = 1.6973892E07F;
					break;
				default:
					break;
				}

				buf.setSpan(
						new TextAppearanceSpan(context, (int) textAppearance,
								fadedColor), index, buf.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// This color span is set after the appearance span on the same range, so it is the
				// one that decides the draft text color: smsDraftColor for -2, the faded color
				// otherwise.
				if (this.itemBackgroundColor == -2) {

					buf.setSpan(new ForegroundColorSpan(
							ConversationListItem.smsDraftColor), index,
							buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				} else {

					buf.setSpan(new ForegroundColorSpan(fadedColor),
							index, buf.length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				}

			}

		}

		return buf;
	}

	/**
	 * A single recipient gets its own avatar from BlacklistEntry.getAvatar, with this row's
	 * avatarDrawable passed along. No conversation, or several recipients, gets the shared group
	 * badge drawable. The click listener is attached again on each call.
	 */
	final void updateContactBadge() {

		Drawable avatarDrawable;

		if (this.conversation != null
				&& this.conversation.getRecipients().size() == 1) {

			BlacklistEntry entry = (BlacklistEntry) this.conversation
					.getRecipients().get(0);

			avatarDrawable = entry.getAvatar(this.context,
					this.avatarDrawable);

		} else {

			Drawable drawable = this.context.getResources().getDrawable(
					R.drawable.divider_android_contact_badge);

			avatarDrawable = drawable;

		}

		this.contactBadge.setImageDrawable(avatarDrawable);
		this.contactBadge.setVisibility(VISIBLE);
		this.contactBadge.setOnClickListener(this.clickListener);
	}

	/**
	 * Rebinds the title and the badge after a recipient's name or photo changed.
	 */
	static void refreshState(ConversationListItem item) {
		// Skips rows whose conversation was cleared by bindSummary, so a summary row keeps its
		// fixed title.
		if (item.conversation != null) {
			item.titleView.setText(item.buildStatusText());
			item.updateContactBadge();
		}
	}

	private final int enabledValue = 1;

	@Override
	public final void onEntryUpdated(BlacklistEntry entry) {

		// The entry argument is ignored: the whole title and badge are rebuilt, and the work is
		// posted through uiHandler rather than run in this call.
		this.uiHandler.post(new ConversationListItemRefresher(this));

	}

	private final int disabledValue = 0;

	private View.OnClickListener clickListener = new ConversationListItemClickListener(
			this);

	/**
	 * Binds a fixed summary row. The title is the important label, the snippet is the item's
	 * display name, the badge is a themed or tinted thread drawable, and the status icons are
	 * hidden.
	 */
	public final void bindSummary(Context context, ConversationItem item) {

		// Clearing the conversation first makes buildStatusText, refreshState and the Checkable
		// methods treat this row as having no conversation.
		this.conversation = null;

		this.dateView.setText(MessageSender.formatTimestamp(context,
				item.getTimestamp()));
		this.titleView.setText(context.getString(R.string.important));
		this.titleView.getPaint().setFakeBoldText(false);

		this.messageView.setText(item.getDisplayName());

		Drawable drawable;

		if (this.themeHelper.isActive()) {

			drawable = context.getResources().getDrawable(
					R.drawable.divider_thread_important);

		} else {

			drawable = context.getResources().getDrawable(
					R.drawable.divider_thread);

			int themeColor = MessageUtils
					.getThemeColor(context);

			// 0 and -1 are treated as no theme color and leave the drawable untinted.
			if (themeColor != 0 && themeColor != -1) {

				drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
			}

		}

		if (drawable != null) {

			this.contactBadge.setImageDrawable(drawable);
		}

		applyTextColors();

		this.contactBadge.setVisibility(VISIBLE);
		this.attachmentView.setVisibility(View.GONE);
		this.statusIcon.setVisibility(View.GONE);
		this.emoticonView.setVisibility(View.GONE);
		this.unreadIcon.setVisibility(View.GONE);

		this.read = true;

		this.contactBadge.setOnClickListener(this.clickListener);
	}

	/**
	 * An argument of 0 shows the unread icon and bolds the title only if the row is not marked
	 * read. Any other value hides the icon and removes the bold. Bold is set on titleView's paint,
	 * so it lasts until it is changed again.
	 */
	public final void updateUnreadIndicator(int unread) {

		if (unread == 0) {

			this.unreadIcon.setVisibility(View.VISIBLE);

			if (!this.read) {

				this.titleView.getPaint().setFakeBoldText(true);

			}

		} else {

			this.unreadIcon.setVisibility(View.GONE);
			this.titleView.getPaint().setFakeBoldText(false);

		}

	}

	/**
	 * The field is replaced before the null checks, so the Checkable methods act on the new
	 * conversation even when nothing else is bound. Nothing is drawn when the conversation or its
	 * snippet is null. Otherwise the method fills the date, title and snippet, shows the
	 * attachment view when needed, sets the badge and starts a background ContactNameLookupTask.
	 */
	public final void bindConversation(Context context, Conversation conversation) {

		this.conversation = conversation;

		if (this.conversation != null
				&& conversation.getSnippet() != null) {

			conversation.refresh();
			dateView.setText(MessageSender.formatTimestamp(context,
					conversation.getDate()));
			titleView.setText(buildStatusText());
			// Registered so onEntryUpdated can rebuild this row; unbind removes it again.
			BlacklistEntry.addListener(this);
			String messageBody = conversation.getSnippet();

			// Both markers must be present; a snippet with only one of them is shown as it is.
			// When both are present, the snippet becomes ScheduleUtils.extractBody's result
			// followed by the schedule_sms label.
			if (messageBody != null && messageBody.contains("#scs#")
					&& messageBody.contains("#sce#")) {

				String scheduledSmsMarker = ScheduleUtils
						.extractBody(messageBody);

				messageBody = scheduledSmsMarker
						+ context.getString(R.string.schedule_sms);

			}

			CharSequence shortMessage = new TextFormatter(
					this.context,
					messageBody, 4097)
					.format();
			this.messageView.setText(shortMessage);
			boolean hasAttachment = conversation.hasAttachment();
			attachmentView
					.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
			// Places the snippet to the left of the attachment view so the two do not overlap.
			if (attachmentView.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView
						.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, R.id.attachment);
				messageView.setLayoutParams(params);
			}
			// The unread listener is attached to every stored thread (an id other than 0); the
			// private box's list sets the unread mark through it alone.
			if (conversation.getThreadId() != disabledValue)

				conversation
						.setUpdateListener(new com.dorverix.ui.UnreadCountListener(
								this));

			updateContactBadge();

			// A new thread is started on every bind that has a snippet, and the task receives this
			// row.
			new Thread(new ContactNameLookupTask(this))
					.start();

			// Called last so that a custom color overrides any color set earlier in the bind.
			applyTextColors();

		}

	}

	private String fontSize;

	/**
	 * Any value other than -2 colors the title with itemBackgroundColor, and the snippet and date
	 * with the same RGB at alpha 0xcc (204 of 255, about 80%). With -2 and no active theme, the
	 * snippet and date get the read text color. With -2 and an active theme nothing is changed, so
	 * the theme's colors remain.
	 */
	private void applyTextColors() {

		if (!(this.itemBackgroundColor == -2)) {

			this.titleView.setTextColor(itemBackgroundColor);
			int r = Color.red(itemBackgroundColor);
			int g = Color.green(itemBackgroundColor);
			int b = Color.blue(itemBackgroundColor);

			this.messageView.setTextColor(Color.argb(0xcc, r, g, b));
			this.dateView.setTextColor(Color.argb(0xcc, r, g, b));

		} else if (!(this.themeHelper.isActive())) {

			int textColor1 = getContext().getResources().getColor(
					R.color.conversation_item_text_read);
			this.messageView.setTextColor(textColor1);
			this.dateView.setTextColor(textColor1);
		}

	}

	/**
	 * Builds a string of the recipients' numbers, reduced to digits and joined by underscores, and
	 * checks searchKey against it after each number is added. The icon's final visibility follows
	 * the check made once every number is included; for example, +1 555-0100 and 555-0101 give
	 * 15550100_5550101.
	 */
	public final void updateFlagIcon() {

		boolean matched = false;

		if (conversation != null && searchKey != null) {

			String addresses = "";

			BlacklistEntryList recipients = conversation.getRecipients();
			if (recipients != null) {
				for (BlacklistEntry addr : (Iterable<BlacklistEntry>) recipients) {

					String number = addr.getNumber();
					if (!TextUtils.isEmpty(number)) {

						if (TextUtils.isEmpty(addresses)) {
							// \D+ strips every non-digit, so spaces, dashes and a leading plus
							// never affect the match.
							addresses = number.replaceAll("\\D+", "");
						} else {
							addresses += "_"
									+ number.replaceAll("\\D+", "");
						}

						matched = MessageUtils.containsWithSeparator(searchKey,
								addresses);

						if (matched) {

							Drawable flagDrawable = this
									.getResources()
									.getDrawable(
											R.drawable.divider_address_pin);

							if (themeHelper.isActive()) {
								flagDrawable
										.setColorFilter(
												ConversationListItem.smsCountColor,
												PorterDuff.Mode.SRC_IN);
							}

							flagIcon.setImageDrawable(flagDrawable);
							flagIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		if (matched) {
			return;
		}

		flagIcon.setVisibility(View.GONE);
	}

	/**
	 * Shows the emoticon icon when body contains the first recipient's number, with hyphens and
	 * spaces removed and wrapped in colons; for example, 555-0100 gives the token :5550100:. A
	 * conversation must be bound, since it is dereferenced without a null check, and the method
	 * does nothing when there are no recipients.
	 */
	public final void updateEmoticonIcon(String body) {

		if ((this.conversation.getRecipients() != null)
				&& (this.conversation.getRecipients().size() > 0)) {

			String exp = ":"
					+ ((BlacklistEntry) this.conversation
							.getRecipients().get(0))
							.getNumber().replace("-", "")
							.replace(" ", "") + ":";

			if (!TextUtils.isEmpty(body)

			&& (body.contains(exp))) {

				Drawable emoticonDrawable = this.getResources().getDrawable(
						R.drawable.divider_emoticon);

				if (this.themeHelper.isActive()) {
					emoticonDrawable.setColorFilter(
							ConversationListItem.smsCountColor,
							PorterDuff.Mode.SRC_IN);
				}

				this.emoticonView.setImageDrawable(emoticonDrawable);

				this.emoticonView.setVisibility(View.VISIBLE);

			} else {

				this.emoticonView.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Each view is null-checked, so unbind can run even if onFinishInflate never did. The
	 * conversation field is left as it is.
	 */
	public final void unbind() {

		BlacklistEntry.removeListener(this);

		if (this.messageView != null) {
			this.messageView.setText(null);
		}

		if (this.titleView != null) {
			this.titleView.setText(null);
		}

		if (this.dateView != null) {
			this.dateView.setText(null);
		}

		if (this.contactBadge != null) {
			this.contactBadge.setBackgroundDrawable(null);
		}

	}

	/**
	 * The checked state lives in the Conversation, not the view, so it follows the conversation
	 * when a recycled row is rebound. With no conversation the call is ignored and isChecked
	 * returns false.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (this.conversation != null) {
			this.conversation.setChecked(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return this.conversation != null && this.conversation.isChecked();
	}

	@Override
	public void toggle() {
		if (this.conversation != null) {

			this.conversation
					.setChecked(!this.conversation.isChecked());
		}
	}

	/**
	 * Takes effect at the next updateFlagIcon call.
	 */
	public final void setSearchKey(String searchKey) {

		this.searchKey = searchKey;

	}

	/**
	 * Read by buildStatusText and applyTextColors, so it must be set before binding to affect the
	 * row.
	 */
	public final void setItemBackgroundColor(int color) {

		this.itemBackgroundColor = color;

	}

}
