/*
 * Decides what an editor action on the reply field does: a key event may move focus onward, while
 * an action without one can send the reply.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyEditorActionListener implements android.widget.TextView.OnEditorActionListener {
    final QuickReplyActivity activity;  
  
    QuickReplyEditorActionListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(android.widget.TextView textview, int i, android.view.KeyEvent keyevent) {
        // Starts true, so with no key event the action is always reported handled; only action id
        // 4 on a non-null view sends, with slot -1.
        boolean flag = true;
        // With a key event, Shift or a null view returns false; otherwise focusSearch(66) picks
        // the next view, which gets focus, or false when none exists.
        if(keyevent != null) {
            if(keyevent.isShiftPressed())
                flag = false;
            else
            if(textview != null) {
                android.view.View view = textview.focusSearch(66);
                if(view != null)
                    view.requestFocus();
                else
                    flag = false;
            } else {
                flag = false;
            }
        } else
        if(i == 4 && textview != null)
            QuickReplyActivity.sendReply(activity, textview.getText().toString(), -1);
        return flag;
    } 

}
