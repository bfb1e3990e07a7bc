/*
 * Builds a non-cancelable message dialog with an optional icon and up to two buttons; each button
 * reports to an optional callback and then closes the dialog. With no button texts, it hides the
 * button area and closes itself after 1500 ms. It does this through a runnable posted to a
 * handler, whose message triggers dismiss.
 */
package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DailogMessage extends Dialog {

	Activity activity;
	LinearLayout layoutPanel;
	ImageView imgIcon;
	TextView txtMessage, txtOK, txtCancel;
	View viewLine;
	DailogMessageCallBack dailogMessageCallBack;

	public interface DailogMessageCallBack {
		public void onConfirm();

		public void onCancel();
	}

	@SuppressLint("NewApi")
	public DailogMessage(Activity activity, int iconId, String message, String okText, String cancelText, DailogMessageCallBack dailogMessageCallBack) {
		super(activity, R.style.CustomDailogTheme);	
		this.activity = activity;
		this.dailogMessageCallBack = dailogMessageCallBack;

		setContentView(R.layout.dailog_message);
		setCancelable(false);
		layoutPanel = (LinearLayout) findViewById(R.id.layoutPanel);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtOK = (TextView) findViewById(R.id.txtOK);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		viewLine = findViewById(R.id.viewLine);

		txtMessage.setText(message);

		// Only a positive resource id shows the icon. Zero or a negative id leaves the icon view
		// untouched.
		if (iconId > 0) {
			imgIcon.setImageResource(iconId);
			imgIcon.setVisibility(View.VISIBLE);
		}

		if (okText != null) {
			txtOK.setText(okText);
			txtOK.setVisibility(View.VISIBLE);
			txtOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null callback is allowed; the button still dismisses the dialog after the
					// optional callback.
					if (DailogMessage.this.dailogMessageCallBack != null) {
						DailogMessage.this.dailogMessageCallBack.onConfirm();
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
					if (DailogMessage.this.dailogMessageCallBack != null) {
						DailogMessage.this.dailogMessageCallBack.onCancel();
					}
					dismiss();
				}
			});
		}

		// Without any buttons the dialog closes itself after a short delay
		if (okText == null && cancelText == null) {
			// Both the button panel and its divider line are hidden, since no button would be
			// shown.
			layoutPanel.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
			
			onTimeHandler.postDelayed(onTimeRunnable, 1500);			
		}
	}
	
	/**
	 * Field initializers run before the constructor body, so this runnable and the handler already
	 * exist when the constructor posts the delay.
	 */
	Runnable onTimeRunnable = new Runnable() {
		
		@Override
		public void run() {        
			Message message = onTimeHandler.obtainMessage();            
			onTimeHandler.sendMessage(message);
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the dialog, so the
	 * delayed dismiss runs on that thread.
	 */
	Handler onTimeHandler = new Handler() {     
		@Override
		public void handleMessage(Message msg)  {			
			DailogMessage.this.dismiss();
		}
	};
}
