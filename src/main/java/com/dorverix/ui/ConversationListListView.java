/*
 * List view for conversations that recovers from layout failures and can be told globally to stop
 * intercepting touches. If the normal child layout throws, the exception is logged and a
 * ConversationListRefreshTask is posted 100 ms later instead of being passed on.
 */
package com.dorverix.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dorverix.sim.util.DebugLog;

public class ConversationListListView extends ListView {

	BaseAdapter baseAdapter;

	/**
	 * Static, so setting it to false affects every instance: the list then never intercepts touch
	 * events and leaves them all to its children.
	 */
	public static boolean touchInterceptEnabled = true;

	public static boolean touchInterceptDefault;

	private final int retryDelay = 100;

	public ConversationListListView(Context context) {
		super(context);
	}

	public ConversationListListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setBaseAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
		this.baseAdapter = adapter;
	}

	private ConversationListCallback layoutListener;

	public final void setLayoutListener(
			ConversationListCallback layoutListener) {

		this.layoutListener = layoutListener;

	}

	@Override
	protected void layoutChildren() {

		try {

			super.layoutChildren();

		} catch (Exception e) {

			e.printStackTrace();

			DebugLog.logError("layoutChildren::"
					+ e);

			new Handler().postDelayed(
					new ConversationListRefreshTask(this), retryDelay);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (touchInterceptEnabled)

			return super.onInterceptTouchEvent(ev);

		else

			return false;
	}

}
