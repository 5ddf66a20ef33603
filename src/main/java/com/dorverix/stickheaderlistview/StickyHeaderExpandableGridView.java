package com.dorverix.stickheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * An expandable grid view that keeps the current group header pinned at the top of the list.
 * The pinned header is pushed up as the next group header approaches.
 */
public class StickyHeaderExpandableGridView extends AnimatedExpandableGridView implements AbsListView.OnScrollListener {

    private static final String TAG = StickyHeaderExpandableGridView.class.getSimpleName();

    ExpandableListAdapter adapter2;

    private OnScrollListener userScrollListener;
    private StickyHeaderMarker headerListener;
    /**
     * Cached header views keyed by group view type, passed as convertView when the sticky header
     * is rebound.
     */
    private SparseArray headerViewsByType; // Track sticky headers by view type

    View stickyHeader;
    private int headerHeight;
    private int headerWidth;

    private boolean headerPressed;
    /**
     * Posted for an ACTION_UP that the header view did not consume.
     */
    private Runnable touchUpRunnable = new HeaderClickRunnable(this);

    public StickyHeaderExpandableGridView(final Context context) {
        this(context, null);
    }

    public StickyHeaderExpandableGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyHeaderExpandableGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        //Sticky header with vertical fading edge is impossible
        this.setFadingEdgeLength(0);
        // Registers itself, and setOnScrollListener stores no user listener when it receives this
        // view.
        this.setOnScrollListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(ev);
        if (!intercepted) {
            // Record headerPressed for later detection of clicks on stickyHeader
            if (isTouchInside(ev, stickyHeader)) {
                headerPressed = true;
            }
            intercepted = headerPressed;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInside(ev, stickyHeader)) {
                    headerPressed = true;
                    stickyHeader.dispatchTouchEvent(ev);
                    // Redraws only the rectangle the header covers.
                    invalidate(0, 0, this.headerWidth, this.headerHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerPressed) {
                    headerPressed = false;
                    // Posted rather than run directly, so the header click runs after this touch
                    // event finishes.
                    if (!stickyHeader.dispatchTouchEvent(ev)) {
                        post(touchUpRunnable);
                    }
                    invalidate(0, 0, this.headerWidth, this.headerHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchInside(ev, stickyHeader)) {
                    stickyHeader.dispatchTouchEvent(ev);
                    invalidate(0, 0, this.headerWidth, this.headerHeight);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (headerPressed) {
                    headerPressed = false;
                    stickyHeader.dispatchTouchEvent(ev);
                    invalidate(0, 0, this.headerWidth, this.headerHeight);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Bounds are half-open: a touch exactly at getRight() or getBottom() counts as outside.
     */
    private static boolean isTouchInside(final MotionEvent ev, final View child) {
        if (child == null) {
            return false;
        }
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        return x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom();
    }

    @Override
    public void setAdapter(final ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        adapter2 = adapter;
        // Group 0's view is built up front, so a header exists before the first scroll.
        stickyHeader = adapter.getGroupCount() > 0 ? adapter.getGroupView(0, false, null, this) : null;
        final boolean typedAdapter = adapter instanceof BaseExpandableListAdapter;

        // Create header views so we can auto detect a header at position 0
        if (headerViewsByType == null) {
            if (typedAdapter) {
                int headerTypeCount = ((BaseExpandableListAdapter) adapter).getGroupTypeCount();
                headerViewsByType = new SparseArray(headerTypeCount);
            }
            headerViewsByType = new SparseArray(1);
        }

        if (stickyHeader != null) {
            int type = 0;
            if (typedAdapter) {
                type = ((BaseExpandableListAdapter) adapter).getGroupType(0);
                headerViewsByType.put(type, stickyHeader);
            }
            // Cached under group 0's type so that onScroll can reuse it as convertView.
            headerViewsByType.put(type, stickyHeader);
        }
    }

    /**
     * We're hijacking this call but we still want the outside world to have the opportunity
     * to respond to OnScrollListeners. To fix this we're keeping track of a user's OnScrollListener.
     * Even though this looks strange, the call to super does stuff relative to the local class
     * OnScrollListener and not the customer who set this method. That's why we ignore it and
     * let our super class listen while we keep track of anyone who really needs to know when
     * this method is called.
     *
     * @param listener
     */
    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // If this is MY StickyHeader Listener I don't want to track it (it should have called super instead).
        // You only need to call StickyHeaderExpandableGridView.super.setOnScrollListener(this).
        if (listener != StickyHeaderExpandableGridView.this) {
            // This view is never stored as the user listener. onScroll would otherwise forward to
            // itself and recurse without end.
            userScrollListener = listener;
        } else {
            userScrollListener = null;
        }
        // This view always stays the real listener, and the user's listener is called from
        // onScroll.
        super.setOnScrollListener(this);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (stickyHeader != null) {
            // Width and height are cached for layout, partial invalidation and the push offset.
            measureChild(stickyHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = stickyHeader.getMeasuredWidth();
            headerHeight = stickyHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        if (stickyHeader != null) {
            int headerTop = stickyHeader.getTop();
            // Keeps the header's current top, so a push offset set in onScroll survives a
            // relayout.
            stickyHeader.layout(0, headerTop, this.headerWidth, this.headerHeight + headerTop);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (stickyHeader != null) {
            // Drawn after the list children so that it stays on top of them.
            drawChild(canvas, stickyHeader, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        if (totalItemCount > 0 && stickyHeader != null) {
            int firstPosition = this.getFirstVisiblePosition();
            long packedPos = getExpandableListPosition(firstPosition);
            int headerPosition = getPackedPositionGroup(packedPos);

            // If the item below the first visible one starts the next group, that group's header
            // is approaching.
            int nextPos = firstPosition + 1;
            long packedPos2 = getExpandableListPosition(nextPos);
            int nextHeaderPosition = getPackedPositionGroup(packedPos2);

            // Update the header for this first visible item
            int viewType = 0;
            if (adapter2 instanceof BaseExpandableListAdapter) {
                viewType = ((BaseExpandableListAdapter) adapter2).getGroupType(headerPosition);
            }

            View recycledView = null;
            if (headerViewsByType != null) {
                recycledView = (View) headerViewsByType.get(viewType);
            }
            // Rebinds the header to the group of the first visible item, reusing the cached view
            // for its type.
            stickyHeader = adapter2.getGroupView(headerPosition, false, recycledView, this);

            if (nextHeaderPosition == headerPosition + 1) { // On sticky group and next group
                final View child = getChildAt(1);
                // A null child means the view has not been laid out yet, don't measure anything.
                if (child != null) {
                    int childHeight = child.getTop();
                    // For example, a 48 px header with the next child's top at 30 gives delta 18.
                    // The header spans -18 to 30, so its bottom meets the next header.
                    if (childHeight <= headerHeight) {
                        int delta = headerHeight - childHeight;
                        stickyHeader.layout(0, -delta, this.headerWidth, this.headerHeight - delta);
                    } else {
                        stickyHeader.layout(0, 0, this.headerWidth, this.headerHeight);
                    }
                }
            } else { // Just on sticky group
                stickyHeader.layout(0, 0, this.headerWidth, this.headerHeight);
            }
        }

        // The user's listener is called after the header has been updated.
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
