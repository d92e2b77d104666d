/*
 * Shows a bare spinning ProgressBar as a dialog that Back can dismiss but touching outside cannot.
 */
package com.example.ottweb.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class ComProgressDialog extends Dialog {

	public ComProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
