package com.dorverix.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorverix.R;

/**
 * The container under the compose screen's input row that holds the smiley panel (and the
 * attachment panel): the panel takes the keyboard's place, at the keyboard's height once that is
 * known, and a default height until then.
 */
public class AttachmentSmileyLayout extends LinearLayout {
    /** The panel is open (shown, or being shown). */
    boolean panelOpen;
    /** A show animation is running. */
    boolean panelShowing;
    /** Switching between the keyboard and the panel: the keyboard going up or down must not close it. */
    boolean panelLocked;
    /** Attached to a window; the height poller runs only while this holds. */
    boolean active;
    /** The panel area, sized like the keyboard. */
    View panelView;
    Handler handler = new Handler();

    /** The keyboard's height, once measured (0 until then). */
    private int panelHeight;
    private boolean polling;

    public AttachmentSmileyLayout(Context context) {
        this(context, null);
    }

    public AttachmentSmileyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panelView = findViewById(R.id.smiley_panel);
        if (panelView == null && getChildCount() > 0) {
            panelView = getChildAt(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        active = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        active = false;
        handler.removeCallbacksAndMessages(null);
        polling = false;
        super.onDetachedFromWindow();
    }

    /** Gives the smiley panel its emoji page, once. */
    void prepare() {
        if (panelView instanceof SmileyBottomPanel) {
            SmileyBottomPanel smileys = (SmileyBottomPanel) panelView;
            if (smileys.viewPager != null && smileys.viewPager.getAdapter() != null
                    && smileys.viewPager.getAdapter().getCount() == 0) {
                smileys.addSmileyView();
            }
        }
    }

    /** The keyboard's height: the panel is made as high. */
    void setPanelHeight(int height) {
        if (height > 0) {
            panelHeight = height;
        }
    }

    /** The keyboard is up: the panel, if there, takes its height. */
    void adjustForKeyboard() {
        if (panelView != null && panelHeight > 0) {
            ViewGroup.LayoutParams params = panelView.getLayoutParams();
            if (params != null && params.height != panelHeight) {
                params.height = panelHeight;
                panelView.setLayoutParams(params);
            }
        }
    }

    /** The keyboard has gone: a switch to the panel is over. */
    void onKeyboardHidden() {
        panelLocked = false;
    }

    /** Back from full screen: the panel keeps the keyboard's height and closes unless it is open. */
    void restoreLayout() {
        panelLocked = false;
        adjustForKeyboard();
        if (!panelOpen) {
            closePanel();
        }
    }

    /** Hides the panel at once. */
    void closePanel() {
        panelOpen = false;
        panelShowing = false;
        panelLocked = false;
        if (panelView != null) {
            panelView.animate().cancel();
            panelView.setVisibility(View.GONE);
        }
    }

    /** Shows (fading in) or hides (fading out) the panel. */
    void setPanelVisible(boolean visible) {
        if (panelView == null || visible == panelOpen) {
            return;
        }
        panelOpen = visible;
        panelShowing = visible;
        if (visible) {
            prepare();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(150);
        animator.addListener(new VisibilityAnimatorListener(this, panelView, visible ? View.VISIBLE : View.GONE));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                panelShowing = false;
            }
        });
        animator.start();
    }

    /**
     * The panel's height: the keyboard's once known, else the default once this is laid out; 0
     * while neither is known.
     */
    int measureHeight() {
        if (panelHeight > 0) {
            return panelHeight;
        }
        if (getWidth() > 0) {
            return getResources().getDimensionPixelSize(R.dimen.smiley_panel_default_height);
        }
        return 0;
    }

    /** Before the panel shows: it gets its height (or a poller waits for it) and is made visible. */
    void prepareLayout() {
        if (panelView == null) {
            return;
        }
        int height = measureHeight();
        if (height > 0) {
            ViewGroup.LayoutParams params = panelView.getLayoutParams();
            params.height = height;
            panelView.setLayoutParams(params);
        } else if (!polling) {
            handler.post(new LayoutHeightPoller(this));
        }
        if (panelOpen) {
            panelView.setVisibility(View.VISIBLE);
        }
    }

    static void setPolling(AttachmentSmileyLayout layout, boolean polling) {
        layout.polling = polling;
    }
}
