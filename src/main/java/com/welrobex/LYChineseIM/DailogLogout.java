/*
 * Builds a non-cancelable confirmation dialog whose message and up to two buttons come from the
 * constructor. Pressing a button reports confirm or cancel to the optional callback, then closes
 * the dialog.
 */
package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public class DailogLogout extends Dialog {

	Activity activity;
	TextView txtMessage, txtOK, txtCancel;
	DailogLogoutCallBack dailogLogoutCallBack;

	public interface DailogLogoutCallBack {
		public void onConfirm();

		public void onCancel();
	}

	@SuppressLint("NewApi")
	public DailogLogout(Activity activity, String message, String okText, String cancelText, DailogLogoutCallBack dailogLogoutCallBack) {
		super(activity, R.style.LogoutDailogTheme);
		this.activity = activity;
		this.dailogLogoutCallBack = dailogLogoutCallBack;

		setContentView(R.layout.dailog_logout);
		setCancelable(false);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtOK = (TextView) findViewById(R.id.txtOK);
		txtCancel = (TextView) findViewById(R.id.txtCancel);

		txtMessage.setText(message);
		// A button gets its text, visibility and click handler only when its text is non-null. A
		// null text leaves that button as the layout defines it, with no handler.
		if (okText != null) {
			txtOK.setText(okText);
			txtOK.setVisibility(View.VISIBLE);
			txtOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback may be null and the dialog still closes. When present, the
					// callback runs before dismiss.
					if (DailogLogout.this.dailogLogoutCallBack != null) {
						DailogLogout.this.dailogLogoutCallBack.onConfirm();
					}
					dismiss();
				}
			});
		}

		if (cancelText != null) {
			txtCancel.setText(cancelText);
			txtCancel.setVisibility(View.VISIBLE);
			txtCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DailogLogout.this.dailogLogoutCallBack != null) {
						DailogLogout.this.dailogLogoutCallBack.onCancel();
					}
					dismiss();
				}
			});
		}
	}
}
