/*
 * Shows one reusable, non-cancelable loading dialog with a message, and hides it again. The first
 * startLoading builds the dialog with that call's context. Later calls reuse the dialog, change
 * only its text, and show it if it is hidden.
 */
package com.welrobex.LYChineseIM;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

public class DailogLoading {

	private LoadingDialog mDialog;

	public void startLoading(Context context, String message) {
		if (mDialog == null) {
			mDialog = new LoadingDialog(context, R.style.LoadingDialog);
			// The text view only exists after onCreate runs on the first show, so the message is
			// stored here and applied there.
			mDialog.setMessage(message);
		} else {
			mDialog.txtMsg.setText(message);
		}

		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void endLoading() {
		// Any failure while dismissing is printed and swallowed, so it never reaches the caller.
		try {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class LoadingDialog extends Dialog {

		public TextView txtMsg;
		String msg = "";

		public LoadingDialog(Context context, int theme) {
			super(context, theme);
		}

		public void setMessage(String msg) {
			this.msg = msg;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.dialog_loading);
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			txtMsg = (TextView) findViewById(R.id.txtMessage);
			txtMsg.setText(msg);
		}
	}

}
