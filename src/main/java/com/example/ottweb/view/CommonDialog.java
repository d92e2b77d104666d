/*
 * Wraps an AlertDialog.Builder. setInfo sets the title and both buttons, mapping positive to
 * TYPE_OK and negative to TYPE_CANCEL, and show builds and displays the dialog. setInfo must come
 * before show, and the listener must be non-null for the clicks to work.
 */
package com.example.ottweb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框, 确认时 onClick(1), 取消时 onClick(0)
 */
public class CommonDialog {
	public static final int TYPE_CANCEL = 0;
	public static final int TYPE_OK = 1;

	public interface OnClickListener {
		void onClick(int type);
	}

	private final AlertDialog.Builder mBuilder;

	public CommonDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public void setInfo(String title, String ok, String cancel, final OnClickListener listener) {
		mBuilder.setTitle(title)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(TYPE_OK);
					}
				})
				.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(TYPE_CANCEL);
					}
				});
	}

	public void show() {
		// Each call builds a new dialog from the same builder.
		mBuilder.show();
	}
}
