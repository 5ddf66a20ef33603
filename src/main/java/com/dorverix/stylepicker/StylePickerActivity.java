/*
 * Screen for choosing a conversation style from a swipeable 3D carousel. onCreate reads the saved
 * index and loads parallel icon, background and label resources. It then styles the toolbar,
 * status bar and apply button for that index and wires up the listeners. ThemeChangeListener
 * repeats that styling whenever the carousel page changes, and ApplyThemeClickListener saves the
 * choice. selectedIndex, titleView, toolbar, themeNames and backgroundDrawableIds are
 * package-visible so those listeners can read and update them.
 */
package com.dorverix.stylepicker;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;

public class StylePickerActivity extends AppCompatActivity {
    /**
     * Index of the highlighted style, shared with the listeners and used to index every per-style
     * resource array.
     */
    int selectedIndex = 0;
    TextView titleView;
    private Button applyButton;
    private int[] iconDrawableIds;
    int[] backgroundDrawableIds;
    String[] themeNames;
    private Image3DSwitchView switchView;
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.style_picker_activity);

        this.selectedIndex = MessageUtils.getStyleIndex(this);

        //icon array
        TypedArray iconArray = getResources().obtainTypedArray(R.array.style_picker_arrays_icons);
        TypedArray bgArray = getResources().obtainTypedArray(R.array.style_picker_arrays_backgrounds);
        String[] names = getResources().getStringArray(R.array.style_picker_labels);
        // Fills the id and name arrays only when all three resources have equal length; otherwise
        // they stay null, and the lookups below are skipped by their null checks.
        validate(iconArray, bgArray, names);

        //setup toolbar
        this.toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        setSupportActionBar(this.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.toolbar_close);
        this.toolbar.setNavigationIcon(drawable);
        this.toolbar.setNavigationOnClickListener(new CancelClickListener(this));
        // The bounds check keeps a saved index beyond the array from throwing.
        if ((this.backgroundDrawableIds != null) && (this.selectedIndex < this.backgroundDrawableIds.length) && this.toolbar != null) {
            Drawable background = getResources().getDrawable(this.backgroundDrawableIds[this.selectedIndex]);
            if (background != null) {
                this.toolbar.setBackgroundDrawable(background);
            }
        }
        // setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            int color = getResources().getIntArray(R.array.style_picker_colors)[this.selectedIndex];
            getWindow().setStatusBarColor(color);
        }
        ViewCompat.setElevation(this.toolbar, 10.0f);

        //get views
        this.switchView = ((Image3DSwitchView) findViewById(R.id.switchView));
        this.titleView = ((TextView) findViewById(R.id.title));
        this.applyButton = ((Button) findViewById(R.id.btn_apply));

        //register listener
        this.switchView.setPageListener(new ThemeChangeListener(this));
        // Setting the index requests a layout, so the carousel centres this page once it is laid
        // out.
        this.switchView.setCurrentIndex(this.selectedIndex);

        if (this.themeNames != null && this.selectedIndex < themeNames.length) {
            this.titleView.setText(themeNames[this.selectedIndex]);
        }

        updateApplyButtonBackground();

        this.applyButton.setOnClickListener(new ApplyThemeClickListener(this));

        AppLockManager.onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLockManager.onAppResumed(this);
    }

    /**
     * Builds a state list with the style's colour as the default and a darkened copy for the
     * pressed, focused, hovered and selected states. A missing entry or a stored -1 falls back to
     * the orange colour resource. Because -1 is also opaque white as an ARGB int, a white entry is
     * replaced too.
     */
    final void updateApplyButtonBackground() {
        int color;

        StateListDrawable drawable = new StateListDrawable();
        int[] stateDrawableColors = getResources().getIntArray(R.array.style_picker_action_bar_colors);
        int original;
        if (this.selectedIndex < stateDrawableColors.length) {
            original = stateDrawableColors[this.selectedIndex];
        } else {
            original = -1;
        }

        if (original == -1) {
            original = getResources().getColor(R.color.orange);
        }

        ColorDrawable originalColor = new ColorDrawable(original);

        color = MessageUtils.darkenColor(original);
        ColorDrawable darkerColor = new ColorDrawable(color);
        drawable.addState(new int[]{android.R.attr.state_pressed}, darkerColor);
        drawable.addState(new int[]{android.R.attr.state_focused}, darkerColor);
        drawable.addState(new int[]{android.R.attr.state_hovered}, darkerColor);
        drawable.addState(new int[]{android.R.attr.state_selected}, darkerColor);
        // The empty state set must be added last, since StateListDrawable uses the first entry
        // that matches.
        drawable.addState(new int[]{}, originalColor);

        this.applyButton.setBackgroundDrawable(drawable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        int action = event.getAction();
        // Back finishes with RESULT_CANCELED, the same result as the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home finishes without setting a result, and the item is still passed to the
            // superclass.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On every pause, calls BlacklistEntry.clearAll and invalidates, then preloads, the
        // Conversation cache through the application instance.
        BlacklistEntry.clearAll(MmsApp.getInstance());
        Conversation.invalidateCache();
        Conversation.preload(MmsApp.getInstance(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the toolbar background and recycles the carousel's cached bitmaps as the screen
        // is destroyed.
        this.toolbar.setBackgroundDrawable(null);
        this.switchView.refreshChildren();

        AppLockManager.onActivityPaused(this);
    }

    private void validate(TypedArray iconArray, TypedArray bgArray, String[] names) {
        // On any null or any length mismatch the fields are left unset. The TypedArrays are
        // recycled on both paths and must not be read afterwards.
        if ((iconArray == null)||(bgArray == null)||(names == null)||(iconArray.length()!=bgArray.length())||(iconArray.length() != names.length)) {
            // validate resources
            if (iconArray != null) {
                iconArray.recycle();
            }
            if (bgArray != null ) {
                bgArray.recycle();
            }
            return;
        }

        int i;
        int count = iconArray.length();
        this.iconDrawableIds		= new int[count];
        this.backgroundDrawableIds	= new int[count];
        for(i = 0; i < count; i++) {
            // getResourceId stores 0 for an entry that is not a resource reference.
            this.iconDrawableIds[i]		= iconArray.getResourceId(i, 0);
            this.backgroundDrawableIds[i]	= bgArray.getResourceId(i, 0);
        }
        this.themeNames = new String[names.length];
        for (i=0; i<names.length; i++) {
            this.themeNames[i] = names[i];
        }
        if(iconArray != null) {
            iconArray.recycle();
        }
        if(bgArray != null) {
            bgArray.recycle();
        }
    }
}
