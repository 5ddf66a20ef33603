package com.dorverix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorverix.R;

/**
 * The editor of one slide's text (its child slide_text_editor): each change the user makes goes
 * to the listener as the whole text (ComposeTextWatcher); a text set from the slide does not.
 */
public class BasicSlideEditorView extends LinearLayout {
    boolean textWatchEnabled = true;
    SlideTextChangeListener textChangeListener;
    private EditText textEditor;

    public BasicSlideEditorView(Context context) {
        super(context);
    }

    public BasicSlideEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textEditor = (EditText) findViewById(R.id.slide_text_editor);
        if (textEditor != null) {
            textEditor.addTextChangedListener(new ComposeTextWatcher(this));
        }
    }

    /** Shows the slide's text without telling the listener. */
    public void setText(String text) {
        textWatchEnabled = false;
        if (textEditor != null) {
            textEditor.setText(text);
        }
        textWatchEnabled = true;
    }
}
