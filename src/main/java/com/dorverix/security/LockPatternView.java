/*
 * Draws a square 3x3 dot grid and turns a touch stroke into an ordered list of PatternCells.
 * onTouchEvent hit-tests each point, and addCell marks and appends the cell and reports it to the
 * PatternListener. On release a copy of the list goes to onPatternDetected, and the caller then
 * sets a DisplayMode to color the pattern or clears it. The drawn matrix and the pattern list hold
 * the same cells and are reset together.
 */
package com.dorverix.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn by dragging a finger from dot to dot. Each dot
 * counts once; the listener is told when a drawing starts, grows, ends or is cleared.
 */
public class LockPatternView extends View {
    /**
     * ARGB colors for undrawn dots, a pattern in Correct or Animate mode, and a pattern in Wrong
     * mode.
     */
    private static final int DOT_COLOR = 0xFFB0BEC5;
    private static final int CORRECT_COLOR = 0xFF4CAF50;
    private static final int WRONG_COLOR = 0xFFF44336;

    private PatternListener listener;
    /**
     * Cells in drawing order, mirrored by drawn so a cell can be checked without searching the
     * list.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode;
    private boolean tactileFeedback = true;
    /**
     * True from the first cell of a stroke until release or a reset; while it is true, onDraw
     * draws a line from the last cell to the finger.
     */
    private boolean patternInProgress;
    /**
     * Last touch position, the end of that trailing line.
     */
    private float touchX;
    private float touchY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** In stealth mode the drawn dots and lines are not shown. */
    public void setInStealthMode(boolean stealth) {
        inStealthMode = stealth;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Shows the given cells as drawn, e.g. a sample pattern on the help stage. */
    public void setPattern(DisplayMode mode, List cells) {
        // Replaces any current drawing; patternInProgress is false afterwards, so no trailing line
        // is drawn.
        resetPattern();
        for (Object cell : cells) {
            PatternCell c = (PatternCell) cell;
            pattern.add(c);
            drawn[c.row][c.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        setDisplayMode(DisplayMode.Correct);
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        patternInProgress = false;
    }

    /** The inverse of LockPatternActivity.patternToString: digits 1-9, row by row. */
    public static List stringToPattern(String s) {
        List list = new ArrayList();
        for (int i = 0; i < s.length(); i++) {
            // Each character '1' to '9' becomes index 0 to 8; e.g. '6' gives 5, which is row 1,
            // column 2.
            int n = s.charAt(i) - '1';
            list.add(PatternCell.of(n / 3, n % 3));
        }
        return list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides shrink to the smaller one, so the cells are square.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    /** The undrawn cell whose dot area holds the point, or null. */
    private PatternCell hit(float x, float y) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // Points left of or above the view give negative indices, which the check below rejects.
        int col = (int) Math.floor(x / w);
        int row = (int) Math.floor(y / h);
        if (row < 0 || row > 2 || col < 0 || col > 2 || drawn[row][col]) {
            return null;
        }
        // Only the middle of a cell counts, so a diagonal stroke does not catch a neighbour.
        float dx = x - (col + 0.5f) * w;
        float dy = y - (row + 0.5f) * h;
        // The hit radius is 35% of the cell's shorter side; e.g. 300 px cells give 105 px, so the
        // corners of a cell do not count.
        float r = Math.min(w, h) * 0.35f;
        return dx * dx + dy * dy <= r * r ? PatternCell.of(row, col) : null;
    }

    private void addCell(PatternCell cell) {
        // The first cell of a stroke starts a new drawing and resets the color, ending any Wrong
        // display.
        if (!patternInProgress) {
            patternInProgress = true;
            displayMode = DisplayMode.Correct;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // The listener gets the live list, which keeps growing as the stroke goes on.
            listener.onPatternCellAdded(pattern);
        }
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refused events return false, so this view does not take the gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops any earlier pattern.
                resetPattern();
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                PatternCell cell = hit(touchX, touchY);
                if (cell != null) {
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release that caught no cell reports nothing.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (listener != null) {
                        // Passes a copy, so later resets do not change the list the listener
                        // holds.
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // Redraws after every handled event, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f;
        float h = getHeight() / 3f;
        // The dot radius is 8% of the shorter cell side; drawn dots are 1.5 times larger, and
        // lines use the dot radius as their width.
        float dot = Math.min(w, h) * 0.08f;
        boolean show = !inStealthMode;
        int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;

        if (show && !pattern.isEmpty()) {
            paint.setColor(color);
            paint.setStrokeWidth(dot);
            PatternCell prev = null;
            for (PatternCell c : pattern) {
                if (prev != null) {
                    canvas.drawLine((prev.column + 0.5f) * w, (prev.row + 0.5f) * h,
                            (c.column + 0.5f) * w, (c.row + 0.5f) * h, paint);
                }
                prev = c;
            }
            if (patternInProgress) {
                // Trailing line from the last caught cell to the current finger position.
                canvas.drawLine((prev.column + 0.5f) * w, (prev.row + 0.5f) * h, touchX, touchY, paint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // In stealth mode every dot is drawn as undrawn, so the grid gives the pattern
                // away neither by dot nor by line.
                boolean on = show && drawn[row][col];
                paint.setColor(on ? color : DOT_COLOR);
                canvas.drawCircle((col + 0.5f) * w, (row + 0.5f) * h, on ? dot * 1.5f : dot, paint);
            }
        }
    }
}
