/*
 * Static dialog helpers. showDialog shows a view in a full-width, untitled, transparent dialog and
 * remembers it in a static list, so removeDialog can later dismiss every such dialog belonging to
 * one activity. showAlertDialog shows AbAlertDialogFragment through the activity's support
 * fragment manager.
 */
package com.spark.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.spark.fragment.AbAlertDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 对话框工具.
 */
public class AbDialogUtil {
	/** 由showDialog显示中的对话框 */
	private static final List<Dialog> mDialogs = new ArrayList<Dialog>();

	/** 以view的Activity为宿主, 显示全宽对话框 */
	public static void showDialog(View view, int gravity) {
		Context context = view.getContext();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(gravity);
		// However the dialog is dismissed, it is dropped from the list.
		dialog.setOnDismissListener(d -> mDialogs.remove(d));
		// Entries with no owner or a finishing owner are pruned before adding, so the static list
		// does not keep dialogs of ended activities.
		for (Iterator<Dialog> it = mDialogs.iterator(); it.hasNext();) {
			Activity owner = it.next().getOwnerActivity();
			if (owner == null || owner.isFinishing()) {
				it.remove();
			}
		}
		mDialogs.add(dialog);
		dialog.show();
	}

	/** 关闭该Activity上由showDialog显示的对话框, 没有则不做任何事 */
	public static void removeDialog(Context context) {
		for (Iterator<Dialog> it = mDialogs.iterator(); it.hasNext();) {
			Dialog dialog = it.next();
			// Matched by identity against each dialog's owner activity.
			if (dialog.getOwnerActivity() == context) {
				// Removed through the iterator before dismissing, so the list is already updated
				// when dismiss runs.
				it.remove();
				dialog.dismiss();
			}
		}
	}

	/** 显示确认对话框 */
	public static void showAlertDialog(Context context, String title, String message, AbAlertDialogFragment.AbDialogOnClickListener listener) {
		// context must be a FragmentActivity, since it is cast to one to reach the fragment
		// manager.
		AbAlertDialogFragment.newInstance(title, message, listener).show(((FragmentActivity) context).getSupportFragmentManager(), "alert_dialog");
	}
}
