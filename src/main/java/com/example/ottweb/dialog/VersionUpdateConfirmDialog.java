/*
 * Wraps a two-button AlertDialog that asks whether to update and passes the choice on to a
 * ConfirmListener.
 */
package com.example.ottweb.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 应用市场有新版本时确认是否升级
 */
public class VersionUpdateConfirmDialog {

	/**
	 * One of these is called per button press, and the dialog closes itself after either click; a
	 * dismiss by any other means calls neither.
	 */
	public interface ConfirmListener {
		void versionUpdate();

		void cancleUpdate();
	}

	private final AlertDialog mDialog;

	public VersionUpdateConfirmDialog(Context context, final ConfirmListener listener) {
		// The dialog is built once here, so repeated show calls reuse the same dialog and
		// listener.
		mDialog = new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("是否立即更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.versionUpdate();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.cancleUpdate();
					}
				})
				.create();
	}

	public void show() {
		mDialog.show();
	}
}
