/*
 * Renders one message row of a conversation list. bindMessage either builds the pending-download
 * layout for message type 130 or hands off to bindContent, which sets the avatar, bubble colors,
 * body text, attachment thumbnail, status icons and the delayed-send countdown from a MessageInfo.
 * Fixed child views are found in onFinishInflate. Views inside stubs (retry views, thumbnail
 * footer, share container) are revealed when first needed and then kept in fields. onTouch and
 * classifyTouch sort touches into tap, long press or move, while clicks go to the owner's Handler
 * or toggle the list's checked state. The avatar drawables are static and shared by every
 * instance, and onDetachedFromWindow releases loaders and drawables.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.circularprogressbar.CircularProgressBar;
import com.dorverix.data.Contact;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.lib.ui.LetterTileFactory;
import com.dorverix.lib.ui.LetterTileProvider;
import com.dorverix.scheduled.ScheduleUtils;
import com.dorverix.theme.ThemeManager;
import com.dorverix.timedatepicker.TimeDatePickerActivity;
import com.dorverix.snapmessage.SnapMessageHelper;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.ConnectivityHelper;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListItem extends LinearLayout implements MessageViewCallback, OnClickListener, OnTouchListener {
  /**
   * Result codes of classifyTouch. TOUCH_MOVE means the pointer travelled more than the 10 px slop
   * and is not public.
   */
  public static int TOUCH_TAP = 1;
  public static int TOUCH_LONG_PRESS = 2;
  private static int TOUCH_MOVE = 3;

  /**
   * The message currently bound. Every bindMessage replaces it, and the click, touch and loader
   * callbacks read it.
   */
  public MessageInfo message;
  /**
   * Row index in the ListView, used to flip that row's checked state in selection mode.
   */
  int itemPosition;
  boolean recycled;

  /**
   * Shared by every row and built once, by whichever constructor runs while defaultAvatarDrawable
   * is still null. selfAvatarDrawable stays null unless an active theme supplies a self avatar.
   */
  private static Drawable selfAvatarDrawable;
  private static Drawable defaultAvatarDrawable;
  Context context;

  private boolean showSender;

  /**
   * Share marker text, built once per view in bindContent. A body containing it is shown as a
   * share button instead of as text.
   */
  private String snapMessageUrl;
  private Button shareButton;
  private LinearLayout shareContainer;
  private TextView bodyText;
  private TextView infoText;
  /**
   * Both live in a stub and stay null until ensureRetryViews reveals it.
   */
  TextView retryText;
  Button retryButton;

  /**
   * Raw screen position and wall-clock time of the last ACTION_DOWN, compared against ACTION_UP in
   * classifyTouch.
   */
  private float touchDownX, touchDownY;
  private long touchDownTime;
  /**
   * Reset on every ACTION_DOWN. Set on ACTION_CANCEL and on any ACTION_UP that is not a long
   * press.
   */
  boolean touchHandled;
  private QuickContactBadge contactBadge;
  private ImageView imageView;
  private ImageButton downloadButton;
  public LinearLayout bubbleLayout;

  private ThumbnailPresenter thumbnailPresenter;
  private MessageBindingCallback thumbnailCallback;
  private View footerView;
  /**
   * Holds text only when the body consists of exactly one run of five or more digits; otherwise
   * linkifyPhones leaves it null and copyText does nothing.
   */
  private String copyableText;

  private ImageView flagIcon;
  private ImageView statusIcon;
  private ImageView errorIcon;

  private ImageView speakerIcon;

  /**
   * Target of sendMessageToHandler. Clicks are dropped while it is null.
   */
  private Handler handler;

  private ImageView lockIcon;

  CircularProgressBar progressView;
  AvatarCallback avatarCallback;


  private boolean fontApplied;
  private ThemeManager themeManager;
  /**
   * The current bubble background, kept so its drawable callback can be cleared on detach.
   */
  private Drawable bubbleDrawable;

  /**
   * Set only through setBubbleColor. When it is not -1, no theme is active and the message is
   * outgoing, it tints the share button.
   */
  private int bubbleColor;

  private int textColor;

  private ImageView simIcon;
  
  /**
   * Loaded lazily, with 0 meaning not loaded yet, so a resource color that is itself 0 is read
   * again on each call.
   */
  private int highlightColor;
  /**
   * Falls back to the application instance when context is null so the color resource can still be
   * read. Deselecting sets the row background to transparent rather than restoring an earlier
   * background.
   */
  public void setHighlighted(boolean isSelected) {
    if (highlightColor == 0) {
      if (context == null) {
        context = MmsApp.getInstance();
      }
      highlightColor = context.getResources().getColor(R.color.conversation_item_highlight_color);
    }
    if (isSelected) {
      this.setBackgroundColor(highlightColor);
    } else {
      this.setBackgroundColor(Color.TRANSPARENT);
    }
  }


  /**
   * Runs once per instance because fontApplied blocks every later call, even one with a different
   * size setting. Custom fonts are applied only when the stored font setting differs from the
   * default string compared below.
   */
  public void applyFonts(String res) {
    if (fontApplied) {
      return;
    }
    fontApplied = true;

    MessageUtils.applyTextSize(bodyText, res);
    MessageUtils.applyTextSize(infoText, res);
    MessageUtils.applyTextSize(retryButton, res);
    MessageUtils.applyTextSize(retryText, res);

    String f = MessageUtils.getFontSetting(getContext());
    if (!f.equals("DEFAULT;NORMAL;system;null;null;")) {
      MessageUtils.applyFont(getContext(), bodyText);
      MessageUtils.applyFont(getContext(), infoText);
      MessageUtils.applyFont(getContext(), retryButton);
      MessageUtils.applyFont(getContext(), retryText);
    }
  }

  /**
   * Drops the image click listener and the download button's message tag, and stops background
   * thumbnail loading. Called from onDetachedFromWindow.
   */
  public void releaseResources() {
    if (imageView != null) {
      imageView.setOnClickListener(null);
    }
    if (downloadButton != null) {
      downloadButton.setTag(null);
    }
    if (thumbnailPresenter != null) {
      thumbnailPresenter.cancelBackgroundLoading();
    }
  }

  public MessageInfo getMessage() {
    return message;
  }

  /**
   * When a theme is active, the (Activity) cast below requires an Activity context. Unlike the
   * two-argument constructor, this one leaves highlightSpan null.
   */
  public MessageListItem(Context context) {
    super(context);
    this.context = context;
    themeManager = ThemeManager.getInstance(context.getApplicationContext());
    // set for avatar
    if (MessageListItem.defaultAvatarDrawable == null) {
      int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.message_item_avatar_size);
      if (themeManager.isActive()) {
        Drawable temp = themeManager.getThemeDrawable("Drawable", "composemessage_self_avatar", 1, (Activity) this.context);
        if (temp != null) {
          MessageListItem.selfAvatarDrawable = MessageUtils.scaleDrawable(temp, avatarSize, avatarSize);
        }
      }
      Drawable drawable = context.getResources().getDrawable(R.drawable.default_avatar);
      MessageListItem.defaultAvatarDrawable = MessageUtils.scaleDrawable(drawable, avatarSize, avatarSize);
    }
    // The row is its own touch listener, so onTouch sees the row's events as well as the body
    // text's.
    setOnTouchListener(this);
  }

  /**
   * Constructor used when the row is inflated from XML. Besides the one-time static avatar setup,
   * it builds highlightSpan from the text color resource.
   */
  public MessageListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    themeManager = ThemeManager.getInstance(context.getApplicationContext());

    int textColor = this.context.getResources().getColor(R.color.text_color);
    highlightSpan = new ForegroundColorSpan(textColor);

    if (MessageListItem.defaultAvatarDrawable == null) {
      int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.message_item_avatar_size);
      if (themeManager.isActive()) {
        Drawable selfAvatar = themeManager.getThemeDrawable("Drawable", "composemessage_self_avatar", 1,
            (Activity) this.context);
        if (selfAvatar != null) {
          MessageListItem.selfAvatarDrawable = MessageUtils.scaleDrawable(selfAvatar, avatarSize, avatarSize);
        }
      }
      Drawable drawable = context.getResources().getDrawable(R.drawable.default_avatar);
      MessageListItem.defaultAvatarDrawable = MessageUtils.scaleDrawable(drawable, avatarSize, avatarSize);
    }
    setOnTouchListener(this);
  }

 
  /**
   * Fixed children are looked up once here. Views inside stubs (retry, footer, share) are not
   * found yet and are fetched on demand later.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    bodyText = (TextView) findViewById(R.id.text_view);
    bodyText.setOnTouchListener(this);
    // LinkMovementMethod makes spans in the body clickable, including the number links added by
    // linkifyPhones.
    bodyText.setMovementMethod(LinkMovementMethod.getInstance());

    DisplayMetrics d = getResources().getDisplayMetrics();
    int s = getResources().getDimensionPixelSize(R.dimen.min_avatar_xandy);
    int m = getResources().getDimensionPixelSize(R.dimen.msg_block_margin_right);
    // Caps the body width at the screen width minus two avatar slots and three margins. With a
    // 1080 px screen, 48 px avatars and 16 px margins: 1080 - 96 - 48 = 936 px.
    int w = d.widthPixels-2*s-3*m;

    bodyText.setMaxWidth(w);

    infoText = (TextView) findViewById(R.id.info_view);
    flagIcon = (ImageView) findViewById(R.id.flag_icon);
    statusIcon = (ImageView) findViewById(R.id.status_icon);
    errorIcon = (ImageView) findViewById(R.id.error_icon);

    contactBadge = (QuickContactBadge) findViewById(R.id.badge);

    progressView = (CircularProgressBar) findViewById(R.id.progress);

    bubbleLayout = (LinearLayout) findViewById(R.id.custom_style);

    simIcon = (ImageView) findViewById(R.id.sim_icon);

    lockIcon = (ImageView) findViewById(R.id.lockedIndicator);
    speakerIcon = (ImageView) findViewById(R.id.speakerIcon);
  }

  /**
   * Clears drawable and listener references so a detached row holds no bitmaps or running loaders.
   * Also cancels the countdown animation and clears its background.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    releaseResources();

    if (bubbleLayout != null) {
      bubbleLayout.setBackgroundDrawable(null);
    }
    if (bubbleDrawable != null) {
      bubbleDrawable.setCallback(null);
      bubbleDrawable = null;
    }
    if (contactBadge != null) {
      contactBadge.setImageDrawable(null);
    }
    if (progressView != null) {
      progressView.cancel();
      progressView.setBackgroundDrawable(null);
    }
  }

  public final void bindMessage(MessageInfo msgInfo, boolean showSender, int position) {
    // True only when the view already holds a message with the same id, that is, a rebind of the
    // same row. bindContent then leaves the avatar, body and info line alone unless the message is
    // SMS or has a slideshow.
    boolean messageChanged = message != null && message.msgId == msgInfo.msgId;
    message = msgInfo;
    itemPosition = position;
    this.showSender = showSender;

    switch (msgInfo.messageType) {
      // MMS notification whose content is not downloaded yet
      case 130:
        setThumbnailVisible(false);

        StringBuilder sb = new StringBuilder(context.getString(R.string.loading_prefix));
        // Size in kilobytes, rounded up: 1500 bytes gives (1500 + 1023) / 1024 = 2, exactly 1024
        // gives 1, and 0 gives 0.
        sb.append(String.valueOf((message.messageSize + 1023) / 1024));
        sb.append(context.getString(R.string.unit));
        String sizeText = sb.toString();

        // Passing a null body means buildBody shows only the subject line.
        bodyText.setText(buildBody(null, message.subject, message.highlight, message.textContentType));
        StringBuilder sb1 = new StringBuilder(sizeText);
        sb1.append(" ");
        sb1.append(message.timestamp);
        infoText.setText(formatSender(sb1.toString()));

        // States 0x80 and 0 show only the retry text when auto download is on and mobile data is
        // not suspended; otherwise they fall through into default and show the retry button.
        // States 0x88 and 0x81 show the text, and any other state shows the button.
        switch (message.getDownloadState()) {
          case 0x80:
          case 0:
            boolean autoDownload = ConnectivityHelper.getInstance().isAutoDownload();
            boolean dataSuspended = (MmsApp.getInstance().getTelephonyManager().getDataState() == TelephonyManager.DATA_SUSPENDED);
            if (autoDownload && !dataSuspended) {
              showTextRetry();
              break;
            }
            // otherwise offer the download button

          default:
            // Keeps the row long-clickable while the retry button takes clicks. The button's
            // listener is rebuilt for this row on every bind.
            this.setLongClickable(true);
            ensureRetryViews();
            retryText.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new RedownloadClickListener(this));
            break;

          case 0x88:
          case 0x81:
            showTextRetry();
            break;
        }

        flagIcon.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
        // The avatar color, or -1 when there is none, becomes the fallback bubble color in
        // applyBubbleColors.
        int bgColor = -1;
        bgColor = loadAvatar(message.address, false);
        applyBubbleColors(bgColor, message.isOutgoing());
        break;

      default:
        bindContent(messageChanged);
        break;
    }
  }

  public final void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * The contact name is prefixed only for incoming messages, in rows that show senders, with a
   * non-empty contact. Outgoing rows get the text unchanged.
   */
  private String formatSender(String senderName) {
    String sender = senderName;
    if (showSender && !message.isOutgoing() && !TextUtils.isEmpty(message.contact)) {
      sender = context.getString(R.string.sender_format, message.contact, sender);
    }
    return sender;
  }

  private void showTextRetry() {
    ensureRetryViews();
    retryText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.GONE);
  }

  /**
   * Returns the contact's avatar color for other people, and -1 for the user's own row or an empty
   * address, which makes applyBubbleColors skip the avatar-color step. With a theme active, the
   * fallback image is the themed self avatar; otherwise it is the default avatar.
   */
  private int loadAvatar(String address, boolean isMe) {
    Drawable contactDrawable;
    int bgColor;
    if (!isMe && TextUtils.isEmpty(address)) {
      contactDrawable = MessageListItem.defaultAvatarDrawable;
      bgColor = -1;
    } else {
      Contact contactForAvatar;
      if (isMe) {
        contactForAvatar = Contact.getMe(false);
      } else {
        contactForAvatar = Contact.get(address, false);
      }
      if (themeManager.isActive()) {
        contactDrawable = contactForAvatar.getAvatar(this.context, MessageListItem.selfAvatarDrawable);
      } else {
        contactDrawable = contactForAvatar.getAvatar(this.context, MessageListItem.defaultAvatarDrawable);
      }

      if (!isMe) {
        bgColor = contactForAvatar.getAvatarColor();
      } else {
        bgColor = -1;
      }
    }

    // set avatar
    contactBadge.setImageDrawable(contactDrawable);
    // Every bind attaches the same avatarClickListener, created once per view.
    contactBadge.setOnClickListener(avatarClickListener);

    return bgColor;
  }

  /**
   * Builds the row for a downloaded message. For an MMS rebound under the same id with no
   * slideshow loaded yet, it skips reloading the avatar, body and info line and refreshes only
   * colors, icons and attachment state.
   */
  final void bindContent(boolean messageChanged) {
    // Retry views exist only if an earlier pending-download bind revealed them. Hiding both keeps
    // a recycled row from showing them.
    if (retryButton != null) {
      retryButton.setVisibility(GONE);
      retryText.setVisibility(GONE);
    }

    int bgColor = -1;
    this.bodyText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

    // True for any SMS and for any MMS whose slideshow is already loaded. Either case forces the
    // avatar and text refresh.
    boolean hasMMSContent = message.isSms() || message.slideshow != null;
    // isMe comes from the box id, while the bubble and text colors use message.isOutgoing.
    boolean isMe = com.android.internal.telephony.Sms.isOutgoingType(message.boxId);
    if (!messageChanged || hasMMSContent) {
      // The user's own row passes a null address, so loadAvatar uses Contact.getMe.
      String address = isMe ? null : message.address;
      bgColor = loadAvatar(address, isMe);
    }
    applyBubbleColors(bgColor, isMe);

    // The formatted text is cached on the MessageInfo, so bolding and link spans are built once
    // per message. On a miss, buildBody also sets copyableText as a side effect.
    CharSequence buff = message.getCachedFormattedMessage();
    if (buff == null) {
      // A scheduled message shows its text without the schedule's marker.
      String body = message.isScheduled() ? ScheduleUtils.extractBody(message.body) : message.body;
      buff = buildBody(body, message.subject, message.highlight, message.textContentType);
      message.setCachedFormattedMessage(buff);
    }
    // A tap opens the dialog of this row's own number, whether its text was built now or cached.
    copyableText = linkifyPhones(getContext(), new SpannableStringBuilder(buff));

    // The marker is the localized share prefix, a newline and the server address from
    // SnapMessageHelper, and it is built once per view.
    if (snapMessageUrl == null) {
      StringBuilder sb2 = new StringBuilder(getContext().getString(R.string.share_new_message));
      sb2.append("\n");
      sb2.append(SnapMessageHelper.serverUrl(getContext(), "http://203.0.113.10:8000/snap_message/"));
      snapMessageUrl = sb2.toString();
    }

    // leaving this block skips only the share/body part, the rest is still bound
    shareBlock:
    if (buff.toString().contains(snapMessageUrl)) {
      // Every occurrence of the prefix plus newline is removed, so what remains is the rest of the
      // body, starting with the server address.
      StringBuilder sb3 = new StringBuilder(getContext().getString(R.string.share_new_message));
      sb3.append("\n");
      String snapMessageShareUrl = sb3.toString();
      String mySnapMessageUrl = buff.toString().replace(snapMessageShareUrl, "");
      if (!TextUtils.isEmpty(mySnapMessageUrl)) {
        // The share container is inside a stub. If the stub is absent, the labeled break ends this
        // block and leaves the body view as the previous bind set it, while the SIM, info,
        // attachment and icon steps below still run.
        if (shareContainer == null) {
          View vv = findViewById(R.id.custom_style_no_transparent_v9);
          if (vv != null) {
            vv.setVisibility(View.VISIBLE);
            shareContainer = (LinearLayout) findViewById(R.id.share_contaner);
          } else {
            break shareBlock;
          }
        }

        shareContainer.setVisibility(View.VISIBLE);
        bodyText.setVisibility(View.GONE);
        if (shareButton == null) {
          shareButton = (Button) findViewById(R.id.share_button);
        }
        // Outgoing rows without a theme get a rounded button in bubbleColor. All other cases fall
        // back to colorPrimary.
        if (bubbleColor != -1 && !themeManager.isActive() && message.isOutgoing()) {
          GradientDrawable gd = new GradientDrawable();
          gd.setColor(bubbleColor);
          gd.setCornerRadius(getResources().getDimensionPixelOffset(R.dimen.msg_item_corners));
          shareButton.setBackgroundDrawable(gd);
        } else {
          int tempColor = getResources().getColor(R.color.colorPrimary);
          shareButton.setBackgroundColor(tempColor);
        }
        // The listener receives the remaining text, not the whole body.
        shareButton.setOnClickListener(new SnapOpenClickListener(this, mySnapMessageUrl));
      }
    } else {
      // The body text is replaced only when the content refresh runs. Any share container left by
      // an earlier bind is hidden.
      if (!messageChanged || hasMMSContent) {
        bodyText.setText(buff);
      }
      bodyText.setVisibility(View.VISIBLE);

      View v = findViewById(R.id.share_contaner);
      if (v != null) {
        v.setVisibility(View.GONE);
      }
    }
    if (simIcon != null) {
      // The SIM badge appears only for a positive slot when SimDetectorFactory has a fallback
      // detector. Slot 0 and negative slots hide it.
      if (message.simSlot != 0 && SimDetectorFactory.hasFallbackDetector()
          && message.simSlot >= 0) {
        simIcon.setVisibility(View.VISIBLE);
        // Maps the slot to a zero-based icon index and clamps anything past the second icon back
        // to the first: slot 1 gives 0, slot 2 gives 1, slot 3 gives 0.
        int simIndex = message.simSlot - 1;
        if (simIndex > 1) {
          simIndex = 0;
        }
        Drawable backgroundDrawable = getResources().getDrawable(BubbleResources.simIcons[simIndex]);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
          simIcon.setBackground(backgroundDrawable);
        } else {
          simIcon.setBackgroundDrawable(backgroundDrawable);
        }
      } else {
        simIcon.setVisibility(View.GONE);
      }
    }
    if (!messageChanged || hasMMSContent) {
      // While the message is sending, the info line shows the R.string.delete_message text in
      // place of the timestamp.
      String senderName = (message.isSending() ? context.getResources().getString(R.string.delete_message)
          : message.timestamp);
      infoText.setText(formatSender(senderName));
    }

    if (message.isSms()) {
      // Clearing the PDU listener on an SMS leaves no load callback registered on the message.
      setThumbnailVisible(false);
      message.setOnPduLoaded((MessageInfoListener) null);

    } else {
      if (message.attachmentType != 0) {
        // imageView and downloadButton are looked up only in setThumbnailVisible, once a footer
        // exists. setImage(null) on a fresh bind triggers that lookup and clears the previous
        // thumbnail.
        if (!messageChanged) {
          setImage((Bitmap) null);
        }

        MessageInfo msgInfo = message;
        int attachmentState = msgInfo.attachmentType;
        // Types 1 to 3 make the thumbnail clickable and long-clickable. Types 2 to 4 also show the
        // download button, with the resend icon for type 3. Type 1 therefore has only the image
        // listeners, and type 4 only the button.
        switch (attachmentState) {
          case 1:
          case 2:
          case 3:
            imageView.setOnClickListener(new ImageClickListener(this, msgInfo));
            imageView.setOnLongClickListener(new ImageLongClickListener(this));
            break;

          default:
            imageView.setOnClickListener(null);
        }

        msgInfo = message;
        attachmentState = msgInfo.attachmentType;
        switch (attachmentState) {
          case 2:
          case 3:
          case 4:
            downloadButton.setTag(msgInfo);
            downloadButton.setVisibility(View.VISIBLE);
            this.setLongClickable(true);
            // The row gets an ActionClickListener, and the download button carries the message in
            // its tag, which releaseResources clears.
            this.setOnClickListener(new ActionClickListener(this));
            if (msgInfo.attachmentType == 3) {
              downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.resend_image));
            } else {
              downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.download_image));
            }
            break;

          default:
            downloadButton.setVisibility(View.GONE);
            break;
        }
      } else {
        setThumbnailVisible(false);
      }

      // Without a slideshow, a MessageChangeListener waits for the PDU to load. With one, the
      // presenter and callback are created once per view and afterwards pointed at the new
      // slideshow and this view; then present starts the thumbnail load.
      if (message.slideshow == null) {
        message.setOnPduLoaded(new MessageChangeListener(this));
      } else {
        if (thumbnailPresenter == null) {
          thumbnailPresenter = ThumbnailPresenterFactory.getPresenter("MmsThumbnailPresenter", context, this, message.slideshow, message.dbSrc);
        } else {
          thumbnailPresenter.setModel(message.slideshow);
          thumbnailPresenter.setView(this);
        }
        if (thumbnailCallback == null) {
          thumbnailCallback = new MessageBindingCallback(this);
        } else {
          thumbnailCallback.rebind(this);
        }
        thumbnailPresenter.present(thumbnailCallback);
      }
    }

    MessageInfo msgInfo = message;
    // A locked message shows the flag, a RECEIVED delivery status shows the envelope, and an INFO
    // status or a read report shows the error icon.
    if (msgInfo.locked) {
      flagIcon.setImageResource(R.drawable.ic_sysmessage_flag);

      flagIcon.setVisibility(View.VISIBLE);
    } else {
      flagIcon.setVisibility(View.GONE);
    }
    if (msgInfo.deliveryStatus == MessageDirection.RECEIVED) {
      statusIcon.setImageResource(R.drawable.ic_envelope);

      statusIcon.setVisibility(View.VISIBLE);
    } else {
      statusIcon.setVisibility(View.GONE);
    }
    if (msgInfo.deliveryStatus == MessageDirection.INFO || msgInfo.readReport) {
      errorIcon.setImageResource(R.drawable.ic_vmerror);

      errorIcon.setVisibility(View.VISIBLE);
    } else {
      errorIcon.setVisibility(View.GONE);
    }

    // A failed outgoing history message gets a tappable icon tinted with the user's avatar color,
    // or colorPrimary when that color is -1. Tapping it reaches onClick, which offers a resend.
    if (message.isOutgoing() && message.isFailedMessage() && message.isHistoryMessage() && speakerIcon != null) {
      Contact selfContact = Contact.getMe(false);
      if (selfContact != null) {
        int avatarColor = selfContact.getAvatarColor();
        if (avatarColor == -1 || avatarColor == -1) {
          avatarColor = this.getResources().getColor(R.color.colorPrimary);
        }
        // On API 21 and up, the pressed state uses a darkened tint. mutate gives each copy its own
        // color filter state, which is why the drawable is loaded twice.
        if (Build.VERSION.SDK_INT >= 21) {
          StateListDrawable stateListDrawable = new StateListDrawable();
          Drawable d = this.getResources().getDrawable(R.drawable.exclamation_mark_with_circle_border);
          d.mutate().setColorFilter(MessageUtils.darkenColor(avatarColor), PorterDuff.Mode.SRC_IN);
          stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, d);
          d = this.getResources().getDrawable(R.drawable.exclamation_mark_with_circle_border);
          d.mutate().setColorFilter(avatarColor, PorterDuff.Mode.SRC_IN);
          stateListDrawable.addState(new int[] {}, d);
          speakerIcon.setImageDrawable(stateListDrawable);
        } else {
          Drawable d = this.getResources().getDrawable(R.drawable.exclamation_mark_with_circle_border);

          d.setColorFilter(avatarColor, PorterDuff.Mode.SRC_IN);

          speakerIcon.setImageDrawable(d);
        }
        speakerIcon.setOnClickListener(this);
        speakerIcon.setVisibility(View.VISIBLE);
      }
    } else if (speakerIcon != null) {
      speakerIcon.setVisibility(View.GONE);
    }

    // This check must come after the icon block above, which may have just made the status and
    // error icons visible for a scheduled message.
    if (message.isScheduled()) {
      if (lockIcon != null) {
        lockIcon.setVisibility(View.VISIBLE);
      }
      statusIcon.setVisibility(View.GONE);
      errorIcon.setVisibility(View.GONE);
    } else if (lockIcon != null) {
      lockIcon.setVisibility(View.GONE);
    }

    // set progress view
    boolean isContainScheduleMsg = false;
    // The delay-send preference is in seconds and becomes the countdown length in milliseconds, so
    // 3 gives a 3000 ms animation. A value of 0 or less skips the countdown.
    int progressSeconds = AppearancePrefs.getDelaySend(this.getContext()) * 1000;
    if (avatarCallback != null && progressSeconds > 0) {
      ArrayList<Integer> msgIds = avatarCallback.getPendingMessageIds();
      if (msgIds != null) {
        long msgId = message.getMessageId();
        // Ids arrive as Integer and are widened to long for the comparison with the message id.
        for (int i : msgIds) {
          if (i == msgId) {
            isContainScheduleMsg = true;
            if (progressView != null) {
              // The tag holds the message id once a countdown starts, so rebinding the same row
              // does not restart the animation. Only an outgoing row with a hidden, untagged
              // progress view starts one.
              if (message.isOutgoing() && progressView.getVisibility() == View.GONE && progressView.getTag() == null) {
                Context context = getContext();
                if (context == null) {
                  continue;
                }
                final long tempMsgId = message.getMessageId();
                final int progress = progressSeconds;
                progressView.setVisibility(View.VISIBLE);
                progressView.setMessageListAvatarCallBack(avatarCallback);
                progressView.setMessageListItemCallBack(itemListener);
                progressView.setMessageType(message.isMms() ? MessageType.MMS : MessageType.SMS);
                progressView.setMsgId(tempMsgId);

                Contact entry = Contact.getMe(false);
                LetterTileProvider tileProvider = LetterTileFactory.getInstance().getProvider();
                int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.message_item_avatar_size);
                BitmapDrawable selfAvatarDrawable =
                    (BitmapDrawable) MessageUtils
                        .scaleDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_white_60dp),
                            avatarSize, avatarSize);
                // White at alpha 50 of 255, drawn as a faint background behind the ring.
                int progressBgColor = Color.argb(50, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
                int avatarColor = entry.getAvatarColor();
                int darkColor = MessageUtils.darkenColor(avatarColor);
                Drawable progressDrawable = tileProvider.createImageTile(selfAvatarDrawable, avatarColor);
                progressView.setColor(darkColor);
                progressView.setBackgroundColor(progressBgColor);
                // Animates to 100 over the delay, on top of the user's letter tile. A click goes
                // to CancelSendClickListener with this message id.
                progressView.setProgressWithAnimation(100.0F, progress);
                progressView.setBackgroundDrawable(progressDrawable);
                progressView.setTag(tempMsgId);
                progressView.setOnClickListener(new CancelSendClickListener(this, tempMsgId, entry, context));
              }
              if (progressView.getTag() == null) {
                progressView.setVisibility(View.GONE);
              }
            }
          }
        }
      }
    }
    // Rows not in the pending list hide an untagged progress view. A tagged one keeps showing
    // until its tag is cleared elsewhere.
    if (!isContainScheduleMsg && progressView != null && progressView.getTag() == null) {
      progressView.setVisibility(View.GONE);
    }

    requestLayout();
  }

  /**
   * Finds runs of consecutive digits, links each run of five or more with a MessageLinkSpan on the
   * given builder, and returns the text only when the whole text is one such run.
   */
  private static String linkifyPhones(Context context, SpannableStringBuilder span) {
    String phoneNumber = null;
    if (!TextUtils.isEmpty(span)) {
      ArrayList<LabeledSpanRange> data = null;
      char[] arrayOfChar = span.toString().toCharArray();
      int j = -1;
      StringBuilder localStringBuilder = null;
      if (arrayOfChar.length > 0) {
        // j marks where the current digit run started. A non-digit closes the run with end i,
        // exclusive.
        for (int i = 0; i < arrayOfChar.length; ++i) {
          char tempStr = arrayOfChar[i];
          if (Character.isDigit(tempStr)) {
            if (localStringBuilder == null) {
              localStringBuilder = new StringBuilder();
              localStringBuilder.append(tempStr);
              j = i;
            } else {
              localStringBuilder.append(tempStr);
              // A run that reaches the last character never meets a non-digit, so it is closed
              // here with end i + 1. For "abc12345", the run starts at 3 and ends at 8.
              if (i == arrayOfChar.length - 1) {
                if (localStringBuilder.length() >= 5) {
                  if (data == null) {
                    data = new ArrayList<>();
                  }
                  LabeledSpanRange lsr = new LabeledSpanRange((byte) 0);
                  lsr.setLabel(localStringBuilder.toString());
                  lsr.setStart(j);
                  lsr.setEnd(i+1);
                  data.add(lsr);
                }
              }
            }
          } else if (localStringBuilder != null) {
            if (localStringBuilder.length() > 0) {
              // Runs shorter than five digits, such as "1234", are discarded without a span.
              if (localStringBuilder.length() >= 5) {
                if (data == null) {
                  data = new ArrayList<>();
                }
                LabeledSpanRange lsr = new LabeledSpanRange((byte) 0);
                lsr.setLabel(localStringBuilder.toString());
                lsr.setStart(j);
                lsr.setEnd(i);
                data.add(lsr);
              }
            }
            localStringBuilder = null;
          }
        }
        if (data != null && data.size() <= 0) {
          data = null;
        }
      }

      if (data != null && data.size() > 0) {
        for (LabeledSpanRange lsr : data) {
          if (lsr != null) {
            if (lsr.getStart() != -1 && lsr.getEnd() != -1) {
              MessageLinkSpan mls = new MessageLinkSpan(context, lsr.getLabel());
              int start = lsr.getStart();
              int end = lsr.getEnd();
              // Guards the span range against the builder's length before setSpan.
              if (start >= 0 && end >= 0 && end <= span.length()) {
                span.setSpan(mls, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
              }
            }
          }
        }
      }

      // "12345" returns "12345", while "call 12345" gets a link span but returns null, because the
      // label differs from the whole text.
      if (data != null && data.size() == 1) {
        LabeledSpanRange lsr = data.get(0);
        if (lsr != null && lsr.getLabel().equals(span.toString())) {
          phoneNumber = span.toString();
        }
      }
    }
    return phoneNumber;
  }

  /**
   * The bubble color preference for the message's direction wins unless it is -2. Otherwise the
   * order is: the avatar color, when it is not -1 and no theme is active; then the theme's left or
   * right item style; then plain blue.
   */
  private void applyBubbleColors(int lastRequestBgColor, boolean isMe) {
    boolean isSent = message.isOutgoing();
    int bgColor;
    if (isSent) {
      bgColor = AppearancePrefs.getSentBubbleColor(context);
    } else {
      bgColor = AppearancePrefs.getReceivedBubbleColor(context);
    }
    if (bgColor != -2) {
      applyBubbleDrawable(bgColor, isSent);
    } else if (lastRequestBgColor != -1 && !themeManager.isActive()) {
      applyBubbleDrawable(lastRequestBgColor, isSent);
    } else if (this.bubbleLayout != null && themeManager.isActive()) {
      if (isMe) {
        themeManager.applyTheme(this.bubbleLayout, "ComposeMessageActivity.ListItemRight", 1, (Activity) context);
      } else {
        themeManager.applyTheme(this.bubbleLayout, "ComposeMessageActivity.ListItemLeft", 1, (Activity) context);
      }
    } else {
      applyBubbleDrawable(Color.BLUE, isSent);
    }

    // A text color of -2 leaves all text colors as they were.
    if (isSent) {
      textColor = AppearancePrefs.getSentTextColor(context);
    } else {
      textColor = AppearancePrefs.getReceivedBubbleTextColor(context);
    }
    if (textColor != -2) {
      bodyText.setTextColor(textColor);
      int red = Color.red(textColor);
      int gree = Color.green(textColor);
      int blue = Color.blue(textColor);
      if (retryText != null) {
        // Info and retry text take the body color at alpha 204 of 255, so black 0xFF000000 becomes
        // 0xCC000000.
        retryText.setTextColor(Color.argb(204, red, gree, blue));
      }
      if (infoText != null) {
        infoText.setTextColor(Color.argb(204, red, gree, blue));
      }
    }
  }


  /**
   * Finds the bubble drawables by name from the style preference plus one, so style 2 gives
   * bubble_sent_3 and bubble_recv_3. Styles with index up to 7 are tinted: sent bubbles with the
   * sent-color preference when it is not -2, rather than bgColor, and received bubbles with
   * bgColor. Higher styles keep their own colors.
   */
  private void applyBubbleDrawable(int bgColor, boolean isSent) {
    int index = AppearancePrefs.getBubbleStyle(getContext())+ 1;
    int idRecv = getResources().getIdentifier("bubble_recv_" + index, "drawable", getContext().getPackageName());
    int idSent = getResources().getIdentifier("bubble_sent_" + index, "drawable", getContext().getPackageName());
    int idPressRecv = getResources().getIdentifier("bubble_recv_pressed_" + index, "drawable", getContext().getPackageName());
    int idPressSent = getResources().getIdentifier("bubble_sent_pressed_" + index, "drawable", getContext().getPackageName());
    if (isSent) {
      bubbleDrawable = context.getResources().getDrawable(idSent);
      int color = AppearancePrefs.getSentBubbleColor(getContext());
      if (color != -2 && index <= 7) {
        bubbleDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
      if(idPressSent!=0)
      {
        context.getResources().getDrawable(idPressSent);
      }
    } else {
      bubbleDrawable = context.getResources().getDrawable(idRecv);
      if (index <= 7) {
        bubbleDrawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
      }
      if(idPressRecv!=0)
      {
        context.getResources().getDrawable(idPressRecv);
      }
    }
    bubbleLayout.setBackgroundDrawable(bubbleDrawable);
  }

  /**
   * The loader callbacks with empty bodies have no work for a list row.
   */
  @Override
  public final void onLoadStart() {
  }

  @Override
  public final void onLoadEnd() {
  }

  @Override
  public final void onMediaReady(Uri uri, String type, Map columnsMap, int dataOffset) {
  }

  /**
   * Reveals the footer first so that imageView is found. An out-of-memory error while setting the
   * bitmap is logged, and the row keeps its previous image.
   */
  @Override
  public final void setImage(Bitmap bitmap) {
    setThumbnailVisible(true);
    try {
      imageView.setImageBitmap(bitmap);
      imageView.setVisibility(View.VISIBLE);
    } catch (OutOfMemoryError starE) {
      Log.e("Mms", "setImage: out of memory: ", starE);
    }
  }

  /**
   * Finds the footer lazily. If it is absent and must be shown, the footer_view_v9 stub is made
   * visible and the lookup repeated; hiding a footer that was never revealed does nothing.
   * imageView and downloadButton are resolved here once a footer exists.
   */
  private void setThumbnailVisible(boolean b) {
    if (footerView == null) {
      footerView = findViewById(R.id.footer_view);
      if (b && footerView == null) {
        View v = findViewById(R.id.footer_view_v9);
        v.setVisibility(View.VISIBLE);
        footerView = findViewById(R.id.footer_view);
      }
    }
    if (footerView != null) {
      if (imageView == null) {
        imageView = (ImageView) findViewById(R.id.image_view);
      }
      if (downloadButton == null) {
        downloadButton = (ImageButton) findViewById(R.id.error);
      }

      int visibility = b ? View.VISIBLE : View.GONE;
      footerView.setVisibility(visibility);
      imageView.setVisibility(visibility);
    }
  }

  /**
   * Reveals the slide_show_v9 stub the first time. After that, retryButton and retryText come from
   * the cached fields.
   */
  private void ensureRetryViews() {
    if (retryButton == null) {
      View view = findViewById(R.id.slide_show_v9);
      view.setVisibility(View.VISIBLE);
      retryButton = (Button) findViewById(R.id.retry_button);
      retryText = (TextView) findViewById(R.id.retry_text);
    }
  }

  /**
   * Puts a non-empty subject s1 into the R.string.vmw_error_title format. Plain text follows after
   * " - " and goes through TextFormatter; text/html starts on a new line and goes through
   * Html.fromHtml. Every match of the pattern is bolded across both parts, and linkifyPhones then
   * adds number links to the builder and sets copyableText.
   */
  private SpannableStringBuilder buildBody(String s, String s1, Pattern pattern, String s2) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    boolean hasName = !TextUtils.isEmpty(s1);
    int endpoint;
    if (hasName) {
      String msgBody = context.getResources().getString(R.string.vmw_error_title, s1);
      ssb.append(msgBody);
    }
    if (!TextUtils.isEmpty(s)) {
      if (s2 == null || !"text/html".equals(s2)) {
        if (hasName) {
          ssb.append(" - ");
        }
        CharSequence spanned = new com.vendor.lib.text.TextFormatter(context, s, 4097).format();
        ssb.append(spanned);
      } else {
        ssb.append("\n");
        Spanned html = Html.fromHtml(s);
        ssb.append(html);
      }
    }
    if (pattern != null) {
      Matcher matcher = pattern.matcher(ssb.toString());
      while (matcher.find()) {
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        endpoint = matcher.end();
        ssb.setSpan(boldSpan, matcher.start(), endpoint, 0);
      }
    }
    copyableText = linkifyPhones(getContext(), ssb);
    return ssb;
  }

  /**
   * The speaker icon opens the resend confirmation. Any other click either toggles the selection
   * or goes to the handler as click type 2.
   */
  public void onClick(View v) {
    if (v == speakerIcon) {
      android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
      builder.setTitle(R.string.resend_history_message_title);
      builder.setMessage(R.string.resend_history_message_msg);
      builder.setPositiveButton(R.string.resend_history_message_resend, new ResendConfirmListener(this));
      builder.setNegativeButton(R.string.resend_history_message_cancel, new ResendCancelListener(this));
      builder.show();
      return;
    }

    // send msg to handler to intercept itemclick
    boolean b = handleSelectionClick();
    if (!b) {
      sendMessageToHandler(message, 2);
    }
  }

  /**
   * Returns true when the click is consumed: with no context, or in selection mode, where the
   * row's checked state is flipped. Returns false when the caller should handle it.
   */
  final boolean handleSelectionClick() {
    boolean isUp;
    Context context = getContext();
    if (context == null) {
      isUp = true;
    } else if (context instanceof ComposeMessageActivity && ((ComposeMessageActivity) context).busy) {
      ListView listView = ((ComposeMessageActivity) context).getMessageList();
      if (listView != null) {
        if (listView.isItemChecked(itemPosition)) {
          listView.setItemChecked(itemPosition, false);
        } else {
          listView.setItemChecked(itemPosition, true);
        }
      }
      isUp = true;
    } else {
      isUp = false;
    }
    return isUp;
  }

  /**
   * Posts a message whose what is the click type and whose obj is the message info.
   */
  void sendMessageToHandler(MessageInfo messageInfo, int clickType) {
    if (handler != null) {
      android.os.Message msg = Message.obtain(handler, clickType);
      msg.obj = messageInfo;
      msg.sendToTarget();
    }
  }

  /**
   * Opens the number dialog only when the body was exactly one number.
   */
  public final void copyText() {
    if (!TextUtils.isEmpty(copyableText)) {
      showCopyDialog(getContext(), copyableText);
    }
  }

  @Override
  public final void onReset() {
  }

  /**
   * Rebinds only on a true flag with a bound message, reusing the last showSender and position.
   */
  @Override
  public final void onRetryChanged(boolean b) {
    // The message's content changed (its slides loaded): show it again, with the thumbnail views
    // ready when it now has an attachment.
    if (b && message != null) {
      if (message.attachmentType != 0) {
        setThumbnailVisible(true);
      }
      bindMessage(message, showSender, itemPosition);
    }
  }

  @Override
  public final void onTextChanged(String s) {
  }

  @Override
  public final void onAttachChanged(boolean b) {
  }

  @Override
  public final void onFileReady(String text, Uri uri) {
  }

  /**
   * Same steps as setImage: the video's still bitmap goes into the same image view.
   */
  @Override
  public final void setVideo(Bitmap bitmap) {
    setThumbnailVisible(true);
    try {
      imageView.setImageBitmap(bitmap);
      imageView.setVisibility(View.VISIBLE);
    } catch (OutOfMemoryError starE) {
      Log.e("Mms", "setVideo: out of memory: ", starE);
    }
  }

  @Override
  public final void onSizeChanged(boolean b) {
  }

  @Override
  public final void onStateChanged() {
  }

  @Override
  public final void onDismiss() {
  }

  @Override
  public final void onHide() {
  }

  @Override
  public final void onShow() {
  }

  @Override
  public final void onClear() {
  }

  @Override
  public final void onProgressChanged(int progress) {
  }

  @Override
  public final void onIndexChanged(int textLen) {
  }

  public final void setAvatarCallback(AvatarCallback avatarCallback) {
    this.avatarCallback = avatarCallback;
  }

  /**
   * A single listener per view, reattached to the badge on each bind.
   */
  private OnClickListener avatarClickListener = new AvatarClickListener(this);

  /**
   * Delay before the long-press message fires after ACTION_DOWN. It is also passed to
   * classifyTouch.
   */
  private final int longPressTimeout = 500;

  /**
   * Receives the message 0 posted on ACTION_DOWN.
   */
  private Handler longPressHandler = new MessageListHandler(this);


  /**
   * Uses the text as the dialog title, with the phone_actions items handled by PhoneActionListener
   * and a cancel button that dismisses.
   */
  public static void showCopyDialog(Context context, String text) {
    if (!TextUtils.isEmpty(text)) {
      android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
      dialog.setTitle(text);
      dialog.setItems(R.array.phone_actions, new PhoneActionListener(context, text));
      dialog.setNegativeButton(R.string.cancel, new DismissDialogListener());
      dialog.show();
    }
  }

  /**
   * Handles touches on both the row and the body text. The return value decides whether the event
   * stops here.
   */
  public boolean onTouch(View view, MotionEvent motionEvent) {
    int touchType = 0;
    int wh = motionEvent.getAction();
    Context tempContext = getContext();
    if (tempContext == null) {
      return true;
    }
    boolean inSelectingMode = false;
    if (tempContext instanceof ComposeMessageActivity) {
      ComposeMessageActivity ctx = (ComposeMessageActivity) tempContext;
      inSelectingMode = ctx.busy;
    }
    switch (wh) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = motionEvent.getRawX();
        touchDownY = motionEvent.getRawY();
        touchDownTime = System.currentTimeMillis();
        touchHandled = false;

        // In selection mode no long-press message is scheduled. Any earlier pending one is removed
        // before the new one is posted.
        if (!inSelectingMode) {
          longPressHandler.removeMessages(0);
          longPressHandler.sendEmptyMessageDelayed(0, longPressTimeout);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        long currenTime = System.currentTimeMillis();
        // Compares the up position and time with the stored down values.
        touchType = classifyTouch(rawX, rawY, touchDownX, touchDownY, touchDownTime, currenTime, longPressTimeout);
        if (touchType != TOUCH_LONG_PRESS) {
          touchHandled = true;
          if (touchType == TOUCH_TAP) {
            if (tempContext instanceof ComposeMessageActivity) {
              ComposeMessageActivity ctx = (ComposeMessageActivity) tempContext;
              boolean isScheduledMsg = message != null && message.isScheduled();
              if (isScheduledMsg) {
                // The schedule time is parsed from the full stored body, not the displayed text.
                // The picker is opened with request code 110 and the reset flag set.
                long delay = ScheduleUtils.parseTimestamp(message.getFullBody());
                long msgId = message.getMessageId();

                Intent intent = new Intent();
                intent.setClass(ctx, TimeDatePickerActivity.class);
                intent.putExtra("extra_scheduled_msg_id", msgId);
                intent.putExtra("extra_scheduled_time", delay);
                intent.putExtra("extra_scheduled_reset", true);
                intent.putExtra("extra_scheduled_db_src", message.dbSrc);
                intent.putExtra("extra_scheduled_full_body", message.getFullBody());
                TimeDatePickerActivity.launchForResult(ctx, intent, 110);
              } else if (view == this) { // on the body text, its number's link opens the dialog
                // This branch runs only when the touched view is the row itself.
                copyText();
              }
            }
          }
        } else { // a long press opened the menu, so the body text's link stays shut
          // For the body text, false is returned below, so the TextView still handles this event.
          // Rewriting it as a cancel keeps the link under the finger from opening after a long
          // press.
          motionEvent.setAction(MotionEvent.ACTION_CANCEL);
        }

        // In selection mode, every ACTION_UP of any touch type flips this row's checked state.
        if (inSelectingMode) {
          ListView listView = ((ComposeMessageActivity) tempContext).getMessageList();
          if (listView != null) {
            boolean b1 = listView.isItemChecked(itemPosition);
            if (b1) {
              listView.setItemChecked(itemPosition, false);
            } else {
              listView.setItemChecked(itemPosition, true);
            }
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        touchHandled = true;
        break;
    }
    // Consumes events for the row itself. For the body text, returning false lets the TextView and
    // its LinkMovementMethod handle the event.
    return view == this;
  }


  /**
   * A movement of at most 10 px on each axis is a tap or a long press, split at 500 ms. Down at
   * (100,100), up at (105,108) after 600 ms gives a long press; after 200 ms a tap; an up at
   * (100,130) gives a move.
   */
  public static int classifyTouch(float touchUpX, float touchUpY, float touchDownX, float touchDownY, long touchDownTime,
      long touchUpTime, long longPressTimeOut) {
    float dx = Math.abs(touchDownX - touchUpX);
    float dy = Math.abs(touchDownY - touchUpY);

    long interval = touchUpTime - touchDownTime;

    boolean isTapOrLongClick = dx <= 10f && dy <= 10f;
    if (isTapOrLongClick && interval >= 500L) {
      return TOUCH_LONG_PRESS;
    }
    if (isTapOrLongClick) {
      return TOUCH_TAP;
    }
    return TOUCH_MOVE;
  }


  /**
   * Read by bindContent when coloring the share button.
   */
  public void setBubbleColor(int color) {
    this.bubbleColor = color;
  }

  /**
   * Field initializers run after the LinearLayout super constructor, so getContext() is usable
   * here.
   */
  private LineHeightSpan lineHeightSpan = new ShiftedAscentSpan(this);
  TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Small);



  /**
   * Given to the progress view as its item callback when a countdown starts.
   */
  public Hideable itemListener = new HideAttachmentAction(this);

  
  /**
   * Set only by the two-argument constructor and stays null otherwise.
   */
  ForegroundColorSpan highlightSpan = null;
  


  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new EmptyLayoutListener(this);


}
