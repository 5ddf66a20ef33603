/*
 * Expandable list view that shows each group's children as a grid. It wraps the caller's adapter
 * in GridChildAdapter, which turns children into rows of cells, and during measure it works out
 * the column count, column width and spacing that the adapter reads back through package-level
 * fields while building rows. XML attributes set the requested spacing, column width, column
 * count, stretch mode and cell aspect ratio. Opening and closing groups take the animated path
 * only while the animating flag is set.
 */
package com.dorverix.stickheaderlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;

import com.dorverix.R;

/**
 * An animated expandable list view that lays out the children of each group in a grid.
 */
public class AnimatedExpandableGridView extends AnimatedExpandableListView {

    /**
     * Column width computed during measure
     */
    int columnWidth;

    /**
     * Number of columns computed during measure
     */
    int columnCount = -1;

    /**
     * Horizontal spacing based on stretch mode
     */
    int actualHorizontalSpacing = 0;

    /**
     * Vertical spacing between grid items.
     */
    int verticalSpacing = 0;

    /**
     * Stretch mode used if there is extra horizontal space to fill.
     */
    private int stretchMode = 2;

    /**
     * Requested gap between columns in pixels; the gap used after stretching is kept in
     * actualHorizontalSpacing.
     */
    private int horizontalSpacing;
    private GridChildAdapter wrapperAdapter;
    /**
     * Requested column width, 0 until a positive attribute sets it; stretching adds to it when
     * columnWidth is computed.
     */
    private int requestedColumnWidth;
    /**
     * Requested column count, where -1 means fit as many as the width allows; the adapter also
     * reads it when counting rows.
     */
    int numColumns;
    /**
     * Cell height as a multiple of column width; 0 or below leaves cell height to wrap content.
     */
    float aspectRatio;

    /**
     * Held here instead of in the base list because rows are not selectable; clicks arrive through
     * each cell's own listener.
     */
    OnChildClickListener childClickListener;
    private final int fullWidthViewType = 12;

    public AnimatedExpandableGridView(final Context context) {
        this(context, null);
    }

    public AnimatedExpandableGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedExpandableGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index: 0 horizontal spacing, 1 vertical spacing, 2 stretch mode,
        // 3 column width, 4 column count, 5 aspect ratio.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedExpandableGridView, defStyle, 0);

        int hSpacing = a.getDimensionPixelOffset(0, 0);
        if (hSpacing != this.horizontalSpacing) {
            this.horizontalSpacing = hSpacing;
            requestLayout();
        }

        int vSpacing = a.getDimensionPixelOffset(1, 0);
        if (vSpacing != this.verticalSpacing) {
            this.verticalSpacing = vSpacing;
            requestLayout();
        }

        // Negative stretch modes are ignored; 2, stretching the columns, is the default.
        int stretchMode = a.getInt(2, 2);
        if (stretchMode >= 0 && stretchMode != this.stretchMode) {
            this.stretchMode = stretchMode;
            requestLayout();
        }

        // The -1 default and any width of 0 or less leave the requested width unset.
        int columnWidth = a.getDimensionPixelOffset(3, -1);
        if (columnWidth > 0 && columnWidth != this.requestedColumnWidth) {
            this.requestedColumnWidth = columnWidth;
            requestLayout();
        }

        int numColumns = a.getInt(4, 1);
        setNumColumns(numColumns);

        // The -2 default is below zero, so cells wrap their content height.
        float aspectRatio = a.getFloat(5, -2.0F);
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }

        a.recycle();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // The base list sees rows of cells instead of raw children, and the wrapper passes the
        // animated list's adapter type check.
        wrapperAdapter = new GridChildAdapter(this, adapter);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * With animation on (the emoji plugins are there) groups open and close animated; off, the
     * grid's 13th row (the download prompt) spans the full width.
     */
    public final void setAnimationEnabled(boolean enabled) {
        setAnimating(enabled);
    }

    /**
     * Sets the same animating flag as setAnimationEnabled.
     */
    public final void setPluginsInstalled(boolean installed) {
        setAnimating(installed);
    }

    public final boolean openGroup(int groupPosition) {
        // Without animation the group expands immediately.
        return getAnimating() ? animateExpandGroup(groupPosition) : expandGroup(groupPosition);
    }

    public final boolean closeGroup(int groupPosition) {
        return getAnimating() ? animateCollapseGroup(groupPosition) : collapseGroup(groupPosition);
    }

    public final void setNumColumns(final int numColumns) {
        // A new layout is requested only on change, since the count drives both row counts and
        // cell widths.
        if (numColumns != this.numColumns) {
            this.numColumns = numColumns;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With no width limit, the width fits one column: the last computed column width, if any,
        // plus padding and the scrollbar.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (this.columnWidth > 0) {
                widthSize = this.columnWidth + this.getPaddingLeft() + this.getPaddingRight();
            } else {
                widthSize = this.getPaddingLeft() + this.getPaddingRight();
            }
            widthSize += this.getVerticalScrollbarWidth();
        }
        int widthSizeSansPadding = widthSize - this.getPaddingLeft() - this.getPaddingRight();

        final int hSpacing = this.horizontalSpacing;
        final int stretchMode = this.stretchMode;
        final int columnWidth = this.requestedColumnWidth;

        // -1 means the number of columns is fitted to the available width
        if (this.numColumns == -1) {
            // Each column needs its width plus one gap, and the last gap is not used, so one gap
            // is added first: 1000 px with width 100 and gap 10 gives (1000 + 10) / 110 = 9
            // columns.
            if (columnWidth > 0) {
                this.columnCount = (widthSizeSansPadding + hSpacing) /
                        (columnWidth + hSpacing);
            } else {
                // Without a requested width, the fitted count is fixed at 2.
                this.columnCount = 2;
            }
        } else {
            this.columnCount = this.numColumns;
        }

        // A narrow width can give 0 columns; keeping at least 1 means the divisions below never
        // divide by zero.
        if (this.columnCount <= 0) {
            this.columnCount = 1; // Minimum
        }

        switch (stretchMode) {
            case 0: // No stretching
                this.columnWidth = columnWidth;
                this.actualHorizontalSpacing = hSpacing;
                break;

            default:
                // Pixels left after the columns and the gaps between them: 9 columns of 100 with
                // gap 10 in 1000 px leave 1000 - 900 - 80 = 20. This is negative when the columns
                // do not fit.
                int spaceLeftOver = widthSizeSansPadding -
                                    (this.columnCount * columnWidth) -
                                    ((this.columnCount - 1) * hSpacing);

                switch (stretchMode) {
                    case 1: // Spread the extra space between the columns
                        this.columnWidth = columnWidth;
                        if (this.columnCount > 1) {
                            // Leftover is shared by the gaps between columns: 10 + 20 / 8 = 12 px.
                            this.actualHorizontalSpacing = hSpacing +
                                    (spaceLeftOver / (this.columnCount - 1));
                        } else {
                            this.actualHorizontalSpacing = spaceLeftOver + hSpacing;
                        }
                        break;

                    case 3: // Spread the extra space around the columns
                        this.columnWidth = columnWidth;
                        if (this.columnCount > 1) {
                            // Leftover is shared by the inner gaps and both outer edges: 10 + 20 /
                            // 10 = 12 px.
                            this.actualHorizontalSpacing = hSpacing +
                                    (spaceLeftOver / (this.columnCount + 1));
                        } else {
                            this.actualHorizontalSpacing = spaceLeftOver + hSpacing;
                        }
                        break;

                    case 2: // Stretch the columns
                        // Each column takes an equal share: 100 + 20 / 9 = 102 px, and integer
                        // division drops the remainder.
                        this.columnWidth = columnWidth +
                                (spaceLeftOver / this.columnCount);
                        this.actualHorizontalSpacing = hSpacing;
                        break;
                }
                break;
        }
    }

}
