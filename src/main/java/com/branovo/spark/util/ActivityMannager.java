/*
 * Tracks open activities in a process-wide stack that is created lazily and guarded by the
 * instance lock. remove pops whatever is on top, so pushes and pops must follow the order in which
 * activities open and close.
 */
package com.branovo.spark.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理(单例)
 */
public class ActivityMannager {
	private static ActivityMannager mInstance;
	private final Stack<Activity> mStack = new Stack<Activity>();

	/** 获取唯一实例 */
	public static synchronized ActivityMannager newInstance() {
		if (mInstance == null) {
			mInstance = new ActivityMannager();
		}
		return mInstance;
	}

	/** 入栈 */
	public synchronized void addActivity(Activity activity) {
		mStack.push(activity);
	}

	/** 栈顶出栈，栈空时不做处理 */
	public synchronized void remove() {
		if (!mStack.isEmpty()) {
			mStack.pop();
		}
	}

	/** 栈顶Activity，栈空时为null */
	public synchronized Activity getTopActivity() {
		return mStack.isEmpty() ? null : mStack.peek();
	}

	/** 结束栈内所有Activity */
	public void finishAll() {
		List<Activity> list;
		synchronized (this) {
			// The stack is copied and cleared under the lock, and the activities are finished
			// outside it. The lock is therefore not held while finish runs, and a later remove on
			// the emptied stack pops nothing.
			list = new ArrayList<Activity>(mStack);
			mStack.clear();
		}
		// Activities are finished from the bottom of the stack upward.
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
