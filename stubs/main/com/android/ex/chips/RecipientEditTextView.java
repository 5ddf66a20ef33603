// Stand-in for the chips library's recipient field (com.android.ex.chips), which no registry serves.
package com.android.ex.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

/**
 * Stands in for the AOSP chips library's recipient field (com.android.ex.chips, which no
 * registry serves): a MultiAutoCompleteTextView whose suggestions are the phone's contacts.
 */
public class RecipientEditTextView extends MultiAutoCompleteTextView
        implements AdapterView.OnItemClickListener {
    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new a_2(context, 10, 1));
        setOnItemClickListener(this);
    }

    /**
     * The tokens are checked at send time, as the chips field does; the framework's check loops
     * on a trailing ", " (an empty last token).
     */
    @Override
    public void performValidation() {
    }

    /** A suggestion was picked; the field has already put it in place of the typed token. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
