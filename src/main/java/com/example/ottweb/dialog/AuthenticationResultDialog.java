/*
 * Builds in code a dialog that can't be cancelled, showing the failed authentication code and
 * message from an AuthenticationResponse, with one button whose click goes to the caller's
 * listener.
 */
package com.example.ottweb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.example.ottweb.R;
import com.example.ottweb.entity.response.AuthenticationResponse;

/**
 * 鉴权失败时显示运营商的结果, 按钮退出应用
 */
public class AuthenticationResultDialog extends Dialog {

	public AuthenticationResultDialog(Context context, AuthenticationResponse response,
			View.OnClickListener listener) {
		super(context, R.style.dialog);
		// With cancel turned off, the back key and outside touches do nothing, so the button
		// listener is the only way out.
		setCancelable(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.color.panel_bg);
		// setPadding takes raw pixels, so 32 is not scaled for screen density.
		layout.setPadding(32, 32, 32, 32);

		TextView message = new TextView(context);
		message.setTextColor(0xffffffff);
		message.setText("鉴权失败(" + response.getRESULT() + ")：" + response.getMESSAGE());
		layout.addView(message);

		Button button = new Button(context);
		button.setText("退出");
		button.setOnClickListener(listener);
		layout.addView(button);

		setContentView(layout);
	}
}
