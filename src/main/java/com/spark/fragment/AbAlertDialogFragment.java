/*
 * Confirmation dialog as a DialogFragment: newInstance stores title and message in the arguments
 * and keeps the button listener in a field, and onCreateDialog builds an AlertDialog whose two
 * buttons call that listener.
 */
package com.spark.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * 确认对话框(确定/取消).
 */
public class AbAlertDialogFragment extends DialogFragment {
	/** 按钮回调 */
	private AbDialogOnClickListener mOnClickListener;

	/** 创建对话框 */
	public static AbAlertDialogFragment newInstance(String title, String message, AbDialogOnClickListener listener) {
		AbAlertDialogFragment fragment = new AbAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		fragment.setArguments(args);
		// The listener is not in the arguments bundle, so a fragment recreated from saved state
		// has none and its buttons only close the dialog.
		fragment.mOnClickListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
				.setPositiveButton("确定", (dialog, which) -> {
					if (mOnClickListener != null) {
						mOnClickListener.onPositiveClick();
					}
				}).setNegativeButton("取消", (dialog, which) -> {
					if (mOnClickListener != null) {
						mOnClickListener.onNegativeClick();
					}
				});
		// A null or empty title leaves the dialog without a title.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder.create();
	}

	/** 对话框按钮回调 */
	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
