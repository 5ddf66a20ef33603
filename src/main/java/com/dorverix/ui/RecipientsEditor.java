package com.dorverix.ui;

import android.content.Context;
import android.text.Annotation;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.ex.chips.RecipientEditTextView;
import com.android.internal.telephony.Mms;
import com.dorverix.ExitPrivacyHelper;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import android.telephony.PhoneNumberUtils;

import java.util.Iterator;
import java.util.List;

public class RecipientsEditor extends RecipientEditTextView {
    private final RecipientValidator validator;
    private final RecipientTokenizer tokenizer;
    private BackKeyListener backKeyListener;
    private Runnable itemClickCallback;
    private int lastTouchOffset;
    char separator;

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 means no touch has been recorded, so getContextMenuInfo returns null until a touch
        // lands on the laid-out text.
        lastTouchOffset = -1;
        separator = ',';
        tokenizer = new RecipientTokenizer(this, (byte) 0);
        setTokenizer(tokenizer);
        validator = new RecipientValidator(this, (byte) 0);
        super.setValidator(validator);
        // 5 is EditorInfo.IME_ACTION_NEXT.
        setImeOptions(5);
        // Suggestions start after a single typed character.
        setThreshold(1);
        addTextChangedListener(new RecipientTextWatcher(this));
        setItemClickCallback(new RecipientListAdapter(this, LayoutInflater.from(context), context));
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        super.onItemClick(adapterview, view, i, l);
        if (itemClickCallback != null)
            itemClickCallback.run();
    }

    public final void setItemClickCallback(Runnable runnable) {
        itemClickCallback = runnable;
    }

    public boolean enoughToFilter() {
        // Filters only while the cursor is at the end of the text, so editing an earlier recipient
        // does not open suggestions.
        return super.enoughToFilter() && getSelectionEnd() == getText().length();
    }

    public final int getRecipientCount() {
        return tokenizer.getNumbers().size();
    }

    public final List getRecipients() {
        return tokenizer.getNumbers();
    }

    /**
     * Builds one entry per token. The flag is passed to BlacklistEntry.get, and the entry's number
     * is then set to the raw token text.
     */
    public final BlacklistEntryList toRecipientList(boolean flag) {
        List list = tokenizer.getNumbers();
        BlacklistEntryList result = new BlacklistEntryList();
        String recipientToken;
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            recipientToken = (String) iterator.next();
            BlacklistEntry entry = BlacklistEntry.get(recipientToken, flag);
            entry.setNumber(recipientToken);
            result.add(entry);
        }

        return result;
    }

    /**
     * The flag selects the MMS address rules. Otherwise the token must be a well-formed SMS
     * address or pass Mms.isEmailAddress.
     */
    private static boolean isValidRecipient(String s, boolean flag) {
        if (flag)
            return AttachmentUtils.isValidMmsAddress(s);
        if (PhoneNumberUtils.isWellFormedSmsAddress(s) || Mms.isEmailAddress(s))
            return true;
        return false;
    }

    public final boolean hasValidRecipient(boolean flag) {
        for (Iterator iterator = tokenizer.getNumbers().iterator(); iterator.hasNext();)
            if (isValidRecipient((String) iterator.next(), flag))
                return true;
        return false;
    }

    /**
     * An invalid token is tolerated only when an email gateway exists and the token is an alias.
     * Any other invalid token returns true immediately.
     */
    public final boolean hasInvalidRecipient(boolean flag) {
        for (Iterator iterator = tokenizer.getNumbers().iterator(); iterator.hasNext();) {
            String s = (String) iterator.next();
            if (!isValidRecipient(s, flag)) {
                if (ExitPrivacyHelper.getEmailGateway() == null)
                    return true;
                if (!AttachmentUtils.isAlias(s))
                    return true;
            }
        }

        return false;
    }

    /**
     * Joins the invalid tokens with ", ". For example, invalid tokens A and B give "A, B". If
     * every token is valid, the result is the empty string.
     */
    public final String getInvalidAddresses(boolean flag) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = tokenizer.getNumbers().iterator();
        while (iterator.hasNext()) {
            String s = (String) iterator.next();
            if (!isValidRecipient(s, flag)) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(s);
            }
        }

        return sb.toString();
    }

    public final boolean hasPhoneNumberInText() {
        boolean flag = false;
        // Tokens are checked only when the text contains '@'. The result is true at the first
        // token passing Mms.isEmailAddress.
        if (TextUtils.indexOf(getText(), '@') != -1) {
            Iterator iterator = tokenizer.getNumbers().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                if (!Mms.isEmailAddress((String) iterator.next()))
                    continue;
                flag = true;
                break;
            } while (true);
        }
        return flag;
    }

    public final void setBackKeyListener(BackKeyListener backkeylistener) {
        backKeyListener = backkeylistener;
    }

    public static CharSequence annotateNumber(CharSequence charsequence) {
        SpannableString spannablestring = new SpannableString(charsequence);
        int i = spannablestring.length();
        if (i != 0)
            spannablestring.setSpan(new Annotation("number", charsequence.toString()), 0, i, 33);
        return spannablestring;
    }

    public final void setRecipients(BlacklistEntryList list) {
        // An empty list clears the field. A non-empty list is appended to the existing text, not
        // substituted for it.
        if (list.size() == 0) {
            setText(null);
        } else {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                BlacklistEntry entry = (BlacklistEntry) iterator.next();
                SpannableString spannablestring = new SpannableString(entry.getNameAndNumber());
                int i = spannablestring.length();
                // The annotation keeps the bare number behind the display text, and extractAddress
                // prefers it.
                if (i != 0)
                    spannablestring.setSpan(new Annotation("number", entry.getNumber()), 0, i, 33);
                if (spannablestring != null)
                    append(new android.text.SpannableStringBuilder(spannablestring).append(","));
            }
        }
    }

    // Remembers the text offset of the last touch so the context menu can find the touched recipient.
    public boolean onTouchEvent(MotionEvent event) {
        int action;
        int x;
        int y;
        int offsetX;
        action = event.getAction();
        x = (int) event.getX();
        y = (int) event.getY();
        // 0 is MotionEvent.ACTION_DOWN. Only the press position is remembered.
        if (action == 0) {
            Layout layout = getLayout();
            int offset;
            if (layout == null)
                offset = -1;
            else {
                // Converts view coordinates to layout coordinates by removing the padding and
                // adding the scroll offset.
                offsetX = x - getCompoundPaddingLeft();
                int offsetY = y - getExtendedPaddingTop();
                offsetX += getScrollX();
                offsetY += getScrollY();
                int line = layout.getLineForVertical(offsetY);
                offset = layout.getOffsetForHorizontal(line, offsetX);
            }
            lastTouchOffset = offset;
        }

        return super.onTouchEvent(event);
    }

    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        if (lastTouchOffset >= 0) {
            Spanned spanned = getText();
            // The text may have shrunk since the touch, so an offset past the end produces no
            // menu.
            if (lastTouchOffset <= spanned.length()) {
                int start = tokenizer.findTokenStart(spanned, lastTouchOffset);
                int end = tokenizer.findTokenEnd(spanned, start);
                // An empty token yields no menu.
                if (end != start) {
                    String s = extractAddress(getText(), start, end, getContext());
                    return new RecipientMenuInfo(BlacklistEntry.get(s, false));
                }
            }
        }
        return null;
    }

    static String extractAddress(Spanned spanned, int i, int j, Context context) {
        Annotation annotations[];
        String s;
        annotations = spanned.getSpans(i, j, Annotation.class);
        s = "";
        int k = 0;
        while (k < annotations.length) {
            if (annotations[k].getKey().equals("number")) {
                s = annotations[k].getValue();
                break;
            }
            k++;
        }

        // Uses the "number" annotation when present and falls back to the visible token text. When
        // the result has '<' before '>', only the first RFC 822 token's address is kept.
        s = PhoneNumberUtils.normalizeNumber(TextUtils.isEmpty(s) ? TextUtils.substring(spanned, i, j) : s);
        if (!TextUtils.isEmpty(s)) {
            i = s.indexOf('<');
            j = s.indexOf('>');
            if (i >= 0 && i < j) {
                Rfc822Token tokens[] = Rfc822Tokenizer.tokenize(s);
                if (tokens.length != 0)
                    s = tokens[0].getAddress();
            }
        }

        return s;
    }

    // End offset of the first annotation in the range, or 0 if there is none.
    static int getFirstAnnotationEnd(Spanned spanned, int start, int end, Context context) {
        Annotation annotations[] = spanned.getSpans(start, end, Annotation.class);
        return annotations.length > 0 ? spanned.getSpanEnd(annotations[0]) : 0;
    }

    public boolean dispatchKeyEventPreIme(KeyEvent keyevent) {
        // 4 is KeyEvent.KEYCODE_BACK. The listener is told, and the event still goes to the
        // superclass.
        if (isFocused() && backKeyListener != null && keyevent.getKeyCode() == 4)
            backKeyListener.onBackKey();
        return super.dispatchKeyEventPreIme(keyevent);
    }
}
