package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Forced update: shown when the server's version is newer. It cannot be cancelled; its button opens
 * the app's store page.
 */
public class DailogUpdateApp extends Dialog {

	Activity activity;

	@SuppressLint("NewApi")
	public DailogUpdateApp(Activity activity) {
		super(activity, R.style.LogoutDailogTheme);
		this.activity = activity;

		setContentView(R.layout.dailog_update_app);
		setCancelable(false);

		findViewById(R.id.txtOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + DailogUpdateApp.this.activity.getPackageName()));
				DailogUpdateApp.this.activity.startActivity(intent);
			}
		});
	}
}
