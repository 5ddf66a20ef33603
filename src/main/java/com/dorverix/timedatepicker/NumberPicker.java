/*
 * Draws a wheel of int values and lets the user change it by tapping, long-pressing, dragging,
 * flinging or typing. onDraw paints the rows around inputText and shifts them by offset, the
 * wheel's distance from rest. Touches pass through onInterceptTouchEvent or onTouchEvent into
 * touchDown, startDrag, moveWheel and touchEnd. A fling or snap is played back through
 * computeScroll by whichever of the two scrollers is active. Every value change goes through
 * setValueInternal, which clamps the value and tells the listener. The wheel only animates after
 * onLayout has measured elementHeight; before that, moveWheel does nothing and changeValueByOne
 * changes the value without a turn.
 */
package com.dorverix.timedatepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorverix.R;

/**
 * A wheel of int values: the value sits in the middle (in inputText, where it can be typed), its
 * neighbours are drawn in the strips above and below. The strips hold the decrement (top) and
 * increment (bottom) buttons; a tap steps by one, a long press repeats, a drag or fling turns the
 * wheel. With more than three values the wheel wraps (max is followed by min).
 */
public class NumberPicker extends LinearLayout
{
    public static final NumberFormatter TWO_DIGIT_FORMATTER = new TwoDigitFormatter();

    static final char[] DIGIT_CHARACTERS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /** Values shown at once: the current one and one on each side. */
    private static final int SHOWN_VALUES = 3;
    /**
     * Milliseconds that snap() gives the adjust scroller to bring the wheel back to rest.
     */
    private static final int SNAP_DURATION = 300;

    /**
     * Holds the middle value. It is made invisible while the wheel turns, so that onDraw paints
     * the moving middle value itself.
     */
    EditText inputText;
    long longPressUpdateInterval = 300;
    String[] displayedValues;
    int maxValue;
    /**
     * Set while an arrow strip is pressed; onDraw shades the top strip for decrement and the
     * bottom strip for increment.
     */
    boolean incrementButtonPressed;
    boolean decrementButtonPressed;
    /**
     * Both are taken from inputText's bounds in onLayout; touchDown uses them to tell the two
     * strips from the middle row.
     */
    int bottomSelectionDividerBottom;
    int topSelectionDividerTop;
    /** Set by a long press on the value: the touch then opens the keyboard and turns nothing. */
    boolean ignoreMoveEvents;

    private int minValue;
    private int value;
    private boolean wrap;
    private NumberFormatter formatter;
    private ValueChangeListener listener;

    /**
     * These runnables are posted on this view; touchEnd, startDrag and onDetachedFromWindow remove
     * them so that none fires after its touch.
     */
    private final ArrowPressRunnable arrowPress = new ArrowPressRunnable(this);
    private final RepeatRunnable repeat = new RepeatRunnable(this);
    private final SelectionRunnable selection = new SelectionRunnable(this);
    private final DeferredUpdateRunnable deferredUpdate = new DeferredUpdateRunnable(this);
    /**
     * flingScroller's motion goes through moveWheel and steps values; adjustScroller only moves
     * offset back to 0; activeScroller is the one computeScroll follows and is null at rest.
     */
    private final FlingScroller flingScroller;
    private final FlingScroller adjustScroller;
    private FlingScroller activeScroller;
    /**
     * Last position read from the active scroller; computeScroll turns the difference into pixels
     * to move.
     */
    private int previousScrollerY;

    /** Distance between two values, and how far the wheel is turned from rest (down is positive). */
    private int elementHeight;
    /**
     * For example, with elementHeight 60, an offset of 60 draws every value one row lower, so the
     * current value sits in the bottom strip.
     */
    private int offset;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final Paint pressedPaint = new Paint();
    private final int dividerHeight;

    public NumberPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw unless this flag is cleared, and onDraw draws the whole wheel.
        setWillNotDraw(false);
        // The layout must be inflated before the findViewById calls below can find inputText and
        // the arrow buttons.
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

        inputText = (EditText) findViewById(R.id.np_input);
        inputText.setFilters(new InputFilter[] { new PickerKeyListener(this) });
        inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        inputText.setOnFocusChangeListener(new PickerFocusListener(this));

        ArrowClickListener click = new ArrowClickListener(this);
        ArrowLongClickListener longClick = new ArrowLongClickListener(this);
        for (int id : new int[] { R.id.np_increment, R.id.np_decrement })
        {
            View button = findViewById(id);
            button.setOnClickListener(click);
            button.setOnLongClickListener(longClick);
        }

        flingScroller = new FlingScroller(context, null, true);
        adjustScroller = new FlingScroller(context, new DecelerateInterpolator(2.5F));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(context.getResources().getColor(R.color.picker_divider));
        pressedPaint.setColor(context.getResources().getColor(R.color.picker_pressed));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.picker_divider_height);
        // Shows the text of the initial value, 0.
        updateInputTextView();
    }

    public NumberPicker(Context context)
    {
        this(context, null);
    }

    public final void setMinValue(int min)
    {
        // rangeChanged clamps the value after each bound. For example, from the initial range
        // 0..0, setMinValue(1) moves the value to 1 and a following setMaxValue(12) keeps it.
        minValue = min;
        rangeChanged();
    }

    public final void setMaxValue(int max)
    {
        maxValue = max;
        rangeChanged();
    }

    public final int getValue()
    {
        return value;
    }

    public final void setValue(int v)
    {
        // Unlike a step or a typed value, this does not notify the listener.
        setValueInternal(v, false);
    }

    public final void setFormatter(NumberFormatter numberFormatter)
    {
        formatter = numberFormatter;
        updateInputTextView();
    }

    /** Names for the values from minValue on; they are shown and can be typed (by prefix). */
    public final void setDisplayedValues(String[] values)
    {
        // textFor indexes this array by value minus minValue, so it needs at least maxValue -
        // minValue + 1 entries.
        displayedValues = values;
        inputText.setRawInputType(values == null ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        updateInputTextView();
    }

    public final void setOnValueChangedListener(ValueChangeListener valueChangeListener)
    {
        listener = valueChangeListener;
    }

    void showSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // The field must be visible and focused before the keyboard can be shown for it.
            inputText.setVisibility(VISIBLE);
            inputText.requestFocus();
            imm.showSoftInput(inputText, 0);
        }
    }

    void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when it is serving inputText.
        if (imm != null && imm.isActive(inputText))
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** Steps to the next (or previous) value, wrapping when the wheel wraps, and animates the turn. */
    void changeValueByOne(boolean increment)
    {
        int old = value;
        setValueInternal(neighbour(increment), true);
        // The value stays the same at an end that does not wrap; that step gets no pressed shading
        // and no turn.
        if (value == old)
            return;
        // Code 1 names the increment (bottom) strip and 2 the decrement (top) strip, matching what
        // touchDown schedules.
        arrowPress.startHold(increment ? 1 : 2);
        if (elementHeight > 0)
        {
            stopScrolling();
            // The new value comes from the strip it was shown in.
            offset = increment ? elementHeight : -elementHeight;
            inputText.setVisibility(INVISIBLE);
            // Scrolls offset from ±elementHeight back to 0 over SNAP_DURATION.
            snap();
        }
    }

    /** Takes the typed text of view as the value; empty text shows the value again. */
    void validateInputTextView(View view)
    {
        String text = String.valueOf(((TextView) view).getText());
        if (!TextUtils.isEmpty(text))
            setValueInternal(getSelectedPos(text), true);
        // This rewrites the field in the value's own form even when nothing changed. For example,
        // a typed 99 with a maximum of 59 shows the text for 59.
        updateInputTextView();
    }

    /** Starts stepping after delay ms, then every longPressUpdateInterval until the touch ends. */
    void postRepeat(boolean increment, long delay)
    {
        // Removing the pending run first leaves at most one repeat queued.
        removeCallbacks(repeat);
        repeat.increment = increment;
        postDelayed(repeat, delay);
    }

    /** The value that text stands for: a name it begins, else its number, else minValue. */
    int getSelectedPos(String text)
    {
        if (displayedValues != null)
        {
            String lower = text.toLowerCase();
            for (int i = 0; i < displayedValues.length; i++)
            {
                // The first name with a matching prefix wins. For example, with names
                // {"Jan","Feb"} and minValue 1, "f" gives 2.
                if (displayedValues[i].toLowerCase().startsWith(lower))
                    return minValue + i;
            }
        }
        try
        {
            // A typed number is not range-checked here; setValueInternal clamps it.
            return Integer.parseInt(text);
        } catch (NumberFormatException e)
        {
            return minValue;
        }
    }

    void postSetSelection(int start, int end)
    {
        removeCallbacks(selection);
        selection.start = start;
        selection.end = end;
        post(selection);
    }

    private void rangeChanged()
    {
        // The range 0..59 holds 60 values and wraps; 1..3 holds exactly three and does not.
        wrap = maxValue - minValue + 1 > SHOWN_VALUES;
        if (value < minValue || value > maxValue)
            value = Math.max(minValue, Math.min(maxValue, value));
        updateInputTextView();
        invalidate();
    }

    /** Sets the value, kept within min and max; the listener hears of a change only when notify. */
    private void setValueInternal(int v, boolean notify)
    {
        v = Math.max(minValue, Math.min(maxValue, v));
        // With no change there is no redraw and no notification.
        if (v == value)
            return;
        value = v;
        updateInputTextView();
        invalidate();
        if (notify && listener != null)
            listener.onValueChanged(v);
    }

    private int neighbour(boolean increment)
    {
        if (increment)
            return value < maxValue ? value + 1 : wrap ? minValue : value;
        return value > minValue ? value - 1 : wrap ? maxValue : value;
    }

    /** The value i places from the current one, or Integer.MIN_VALUE past an end that doesn't wrap. */
    private int valueAt(int i)
    {
        int v = value + i;
        if (wrap)
        {
            int count = maxValue - minValue + 1;
            // Adding count undoes Java's negative remainder. With 0..59: value 58 and i 2 give 60
            // → 0, and value 0 and i -2 give -2 → (-2 + 60) % 60 = 58.
            return minValue + ((v - minValue) % count + count) % count;
        }
        return v < minValue || v > maxValue ? Integer.MIN_VALUE : v;
    }

    private String textFor(int v)
    {
        if (displayedValues != null)
            return displayedValues[v - minValue];
        return formatter != null ? formatter.format(v) : String.valueOf(v);
    }

    private void updateInputTextView()
    {
        String text = textFor(value);
        // Setting the text only on a real change avoids rewriting the field, and so moving its
        // cursor, while the user is typing.
        if (!text.equals(String.valueOf(inputText.getText())))
            inputText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        topSelectionDividerTop = inputText.getTop();
        bottomSelectionDividerBottom = inputText.getBottom();
        // Rows are spaced by the middle row's height, and the paint copies inputText's size and
        // colour so that drawn values match the field.
        elementHeight = inputText.getHeight();
        textPaint.setTextSize(inputText.getTextSize());
        textPaint.setColor(inputText.getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        if (decrementButtonPressed)
            canvas.drawRect(0, 0, width, topSelectionDividerTop, pressedPaint);
        if (incrementButtonPressed)
            canvas.drawRect(0, bottomSelectionDividerBottom, width, getHeight(), pressedPaint);

        // The baseline that centres the text between the dividers. ascent is negative, so
        // subtracting half of ascent + descent lowers the baseline to centre the glyphs; offset
        // then shifts every row.
        float center = (topSelectionDividerTop + bottomSelectionDividerBottom) / 2F + offset
                - (textPaint.ascent() + textPaint.descent()) / 2F;
        // Two rows on each side are drawn so that values sliding in during a turn are already
        // visible. The middle row is skipped while inputText shows it.
        for (int i = -2; i <= 2; i++)
        {
            int v = valueAt(i);
            if (v == Integer.MIN_VALUE || (i == 0 && inputText.getVisibility() == VISIBLE))
                continue;
            canvas.drawText(textFor(v), width / 2F, center + i * elementHeight, textPaint);
        }
        canvas.drawRect(0, topSelectionDividerTop, width, topSelectionDividerTop + dividerHeight, dividerPaint);
        canvas.drawRect(0, bottomSelectionDividerBottom - dividerHeight, width, bottomSelectionDividerBottom, dividerPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        // Velocity is tracked here too, so that it includes the moves seen before the gesture was
        // taken from the children.
        trackVelocity(event);
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            touchDown(event.getY());
            // The down event is not intercepted, so inputText and the arrow buttons still receive
            // taps.
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!ignoreMoveEvents && Math.abs(event.getY() - downY) > touchSlop)
            {
                startDrag(event.getY());
                // Returning true takes the rest of the gesture from the children once the move
                // passes the slop.
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchEnd();
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        trackVelocity(event);
        float y = event.getY();
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            touchDown(y);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging)
            {
                // A long press on the value sets ignoreMoveEvents, and from then on the touch
                // turns nothing.
                if (ignoreMoveEvents || Math.abs(y - downY) <= touchSlop)
                    break;
                startDrag(y);
            }
            // Whole pixels only; the fraction left stays for the next move.
            int dy = (int) (y - lastY);
            moveWheel(dy);
            lastY += dy;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            if (dragging)
            {
                // The velocity is in pixels per second (1000 ms), capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity)
                    fling(velocity);
                else
                    snap();
            }
            touchEnd();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag still comes to rest on a whole value.
            snap();
            touchEnd();
            break;
        default:
            break;
        }
        // Claiming every event keeps the rest of the gesture here.
        return true;
    }

    private void trackVelocity(MotionEvent event)
    {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void touchDown(float y)
    {
        // A new touch catches a wheel that is still turning and stops any repeat that is stepping
        // it.
        stopScrolling();
        removeCallbacks(repeat);
        downY = lastY = y;
        dragging = false;
        ignoreMoveEvents = false;
        // Above the top divider is the decrement strip (2) and below the bottom divider the
        // increment strip (1). A touch on the middle row posts deferredUpdate after the long-press
        // timeout.
        if (y < topSelectionDividerTop)
            arrowPress.scheduleTap(2);
        else if (y > bottomSelectionDividerBottom)
            arrowPress.scheduleTap(1);
        else
            postDelayed(deferredUpdate, ViewConfiguration.getLongPressTimeout());
    }

    private void startDrag(float y)
    {
        dragging = true;
        lastY = y;
        removeCallbacks(deferredUpdate);
        removeCallbacks(repeat);
        arrowPress.reset();
        hideSoftInput();
        inputText.clearFocus();
        inputText.setVisibility(INVISIBLE);
        // Keeps a scrolling parent from taking over the drag.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void touchEnd()
    {
        removeCallbacks(deferredUpdate);
        removeCallbacks(repeat);
        arrowPress.reset();
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A touch without a drag and with no scroll running comes to rest at once, which shows
        // inputText again. A running fling or snap ends through computeScroll instead.
        if (!dragging && activeScroller == null)
            snap();
        dragging = false;
    }

    /** Turns the wheel by dy pixels; each half value passed steps the value, ends that don't wrap hold. */
    private void moveWheel(int dy)
    {
        if (elementHeight == 0)
            return;
        offset += dy;
        int half = elementHeight / 2;
        // The loops can step several values for one large dy. For example, with elementHeight 60,
        // dy 70 from rest makes offset 70 > 30, so the value steps down once and offset becomes
        // 10.
        while (offset > half && (wrap || value > minValue))
        {
            offset -= elementHeight;
            setValueInternal(neighbour(false), true);
        }
        while (offset < -half && (wrap || value < maxValue))
        {
            offset += elementHeight;
            setValueInternal(neighbour(true), true);
        }
        // A wheel that does not wrap cannot be pulled past its first or last value.
        if (!wrap && (value == minValue && offset > 0 || value == maxValue && offset < 0))
            offset = 0;
    }

    private void fling(int velocity)
    {
        // The fling scroller only runs within 0..Integer.MAX_VALUE: start at the end it moves from.
        previousScrollerY = velocity > 0 ? 0 : Integer.MAX_VALUE;
        flingScroller.fling(0, previousScrollerY, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
        activeScroller = flingScroller;
        invalidate();
    }

    /** Brings the wheel to rest on the current value. */
    private void snap()
    {
        if (offset == 0)
        {
            activeScroller = null;
            // At rest the field shows the value again and takes over the middle row from onDraw.
            inputText.setVisibility(VISIBLE);
            invalidate();
            return;
        }
        previousScrollerY = 0;
        // computeScroll adds each delta of this scroll to offset, so offset reaches 0 after
        // SNAP_DURATION.
        adjustScroller.startScroll(0, 0, 0, -offset, SNAP_DURATION);
        activeScroller = adjustScroller;
        invalidate();
    }

    private void stopScrolling()
    {
        flingScroller.forceFinished(true);
        adjustScroller.forceFinished(true);
        activeScroller = null;
    }

    @Override
    public void computeScroll()
    {
        FlingScroller scroller = activeScroller;
        if (scroller == null)
            return;
        if (scroller.computeScrollOffset())
        {
            int y = scroller.getCurrY();
            // A fling steps values through moveWheel; the adjust scroll only slides offset.
            if (scroller == flingScroller)
                moveWheel(y - previousScrollerY);
            else
                offset += y - previousScrollerY;
            previousScrollerY = y;
            invalidate();
        }
        if (scroller.isFinished())
        {
            // Setting offset to exactly 0 makes the snap() below come to rest instead of starting
            // another scroll. After a fling, snap() starts the adjust scroll from whatever offset
            // is left.
            if (scroller == adjustScroller)
                offset = 0;
            snap();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clears every pending runnable and the arrow press so that nothing fires after the view
        // has left the window.
        removeCallbacks(repeat);
        removeCallbacks(selection);
        removeCallbacks(deferredUpdate);
        arrowPress.reset();
    }
}
