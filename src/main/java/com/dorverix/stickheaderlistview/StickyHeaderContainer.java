/*
 * A plain View that holds other views without adding them as real children. It lays them out
 * itself and, when drawing, paints them one below another. After each child it moves the canvas
 * down by that child's measured height, draws the divider there, and moves down again by the
 * divider height.
 */
package com.dorverix.stickheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class StickyHeaderContainer extends View {
	
	private List<View> childViews = new ArrayList<View>();
	private Drawable divider;
	private int dividerWidth;
	private int dividerHeight;
	
	public StickyHeaderContainer(Context context) {
		super(context);
	}

	public final void setDivider(Drawable divider, int width, int height) {
		this.divider = divider;
		this.dividerWidth = width;
		this.dividerHeight = height;
		if (divider != null) {
			divider.setBounds(0, 0, width, height);
		}
	}

	public final void addChildView(View childView) {
		// Laid out at the container's current size, which is 0 high right after creation; onLayout
		// lays the views out again once the container gets bounds.
		childView.layout(0, 0, getWidth(), getHeight());
		childViews.add(childView);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int count = childViews.size();
		for (int i = 0; i < count; i++) {
			View child = childViews.get(i);
			child.layout(left, top, right, bottom);
		}
	}

	public final void clearChildViews() {
		this.childViews.clear();
	}
	
	@Override
	public final void dispatchDraw(Canvas canvas) {
		canvas.save();
		if (divider != null) {
			// The drawable is the list's own divider, so its bounds are set again before each
			// draw.
			divider.setBounds(0, 0, dividerWidth, dividerHeight);
		}
		int count = childViews.size();
		for (int i = 0; i < count; i++) {
			View child = childViews.get(i);
			child.draw(canvas);
			canvas.translate(0, child.getMeasuredHeight());
			if (divider != null) {
				divider.draw(canvas);
			}
			// Divider space follows every child, including the last: children 40 and 60 high with
			// a divider of 1 are drawn at 0 and 41.
			canvas.translate(0, dividerHeight);
		}
		canvas.restore();
	}
}
