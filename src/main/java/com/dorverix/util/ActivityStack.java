/*
 * Keeps the activities given to push in order, so finishAll and clear can work from the top down.
 * When remove leaves the list empty, it reads the lock mode for that activity and calls
 * AppLockManager.setEnabled(true) if the mode is "every_time".
 */
package com.dorverix.util;

import android.app.Activity;

import com.dorverix.sim.util.DebugLog;

import java.util.Stack;

public final class ActivityStack {
	/**
	 * Stays null until the first push, so every other method checks for null before using it.
	 */
	private Stack activities = null;

	public final void push(Activity activity) {
		// 检查是否存在这个栈
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	private Activity peekTop() {
		// Throws on an empty list, so both callers check the size first.
		return (Activity) activities.lastElement();
	}

	public final void remove(Activity activity) {
		// 清理activities
		// 非空判断
		if (activities != null && activities.size() > 0) {
			if (activity != null) {
				// Removes only the first matching entry, so an activity that was pushed twice is
				// still listed once afterwards.
				activities.remove(activity);
				if (activities.size() == 0) {
					String lockWhen = com.dorverix.security.AppLockManager
							.getLockMode(activity);
					if (lockWhen.equals("every_time")) {
						AppLockManager.setEnabled(true);
					}
				}
				DebugLog.traceWarn("ActivityManager: size--"
						+ activities.size());
			}
		}

	}

	public final void finishAll() {
		if (activities != null) {
			// Entries are removed directly rather than through remove, so emptying the list here
			// never runs the lock check.
			while (activities.size() > 0) {
				Activity activity = peekTop();
				if (activity == null) {
					break;
				}
				// 清理activities
				// 非空判断
				if (activities != null && activities.size() > 0) {
					if (activity != null) {
						activity.finish();
						activities.remove(activity);
					}
				}
			}
		}
	}

	public final void clear() {
		if (activities != null) {
			while (activities.size() > 0) {
				Activity activity = peekTop();
				if (activity == null) {
					break;
				}
				// Unlike finishAll, the activities are not finished, and going through remove runs
				// the lock check once the last one is gone.
				remove(activity);
			}
		}
	}
}
