package com.dorverix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dorverix.R;

/**
 * Asks for the time one slide shows, in seconds. Started with "slide_index" (from 0),
 * "slide_total" and the current "dur"; done (the button or the D-pad centre) gives back "dur" and
 * "slide_index" when the entry is a whole number of at least one second, and otherwise says so and
 * stays.
 */
public class EditSlideDurationActivity extends Activity {
    static final String SLIDE_INDEX = "slide_index", SLIDE_TOTAL = "slide_total", DURATION = "dur";

    private EditText durationText;
    private int slideIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_slide_duration);
        setTitle(R.string.edit_slide_duration);
        Intent intent = getIntent();
        slideIndex = intent.getIntExtra(SLIDE_INDEX, 0);
        int total = Math.max(intent.getIntExtra(SLIDE_TOTAL, 1), slideIndex + 1);
        ((TextView) findViewById(R.id.slide_duration_title))
                .setText(getString(R.string.duration_selector_title, slideIndex + 1, total));
        durationText = (EditText) findViewById(R.id.slide_duration_text);
        durationText.setText(String.valueOf(intent.getIntExtra(DURATION, 5)));
        durationText.setSelection(durationText.length());
        durationText.setOnKeyListener(new EditSlideDurationKeyListener(this));
        findViewById(R.id.slide_duration_done).setOnClickListener(new EditSlideDurationClickListener(this));
    }

    void applyDuration() {
        int seconds;
        try {
            seconds = Integer.parseInt(durationText.getText().toString().trim());
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        if (seconds <= 0) {
            durationText.setError(getString(R.string.duration_zero));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(DURATION, seconds).putExtra(SLIDE_INDEX, slideIndex));
        finish();
    }
}
