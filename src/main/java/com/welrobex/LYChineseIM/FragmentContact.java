/*
 * Shows an overlay menu with two actions and a cancel option. Each action opens an email composer
 * addressed to a fixed mailbox, with a subject from string resources. Every action, and a tap on
 * the marker view, pops the back stack to close the overlay. During its enter and exit animation
 * the backdrop stays transparent, and the dim color is applied only when the animation ends.
 */
package com.welrobex.LYChineseIM;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FragmentContact extends BaseFragment {

	FrameLayout layoutMain;
	TextView txtClassInfo, txtBugReport, txtCancel;
	View viewMarker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its listeners are built once; later calls return the cached rootView.
		if (rootView == null) {
			showMenu = false;
			rootView = inflater.inflate(R.layout.fragment_contact, container, false);

			layoutMain = (FrameLayout) rootView.findViewById(R.id.layoutMain);
			txtClassInfo = (TextView) rootView.findViewById(R.id.txtClassInfo);
			txtBugReport = (TextView) rootView.findViewById(R.id.txtBugReport);
			txtCancel = (TextView) rootView.findViewById(R.id.txtCancel);
			viewMarker = rootView.findViewById(R.id.viewMarker);

			setEvents();
		}
		return rootView;
	}

	private void setEvents() {
		viewMarker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		txtClassInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail, and
				// the body is left empty.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "classinfo@school.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_class_info));
				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, "請選擇..."));

				// The overlay is popped right after the chooser starts, so it is gone when the
				// user comes back from the mail app.
				getFragmentManager().popBackStack();
			}
		});

		txtBugReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "bugreport@school.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_bug_report));
				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, "請選擇..."));

				getFragmentManager().popBackStack();
			}
		});

		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Clearing the backdrop first keeps the dim color from moving with the panel during the
		// transition.
		layoutMain.setBackgroundColor(Color.TRANSPARENT);

		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		// When the base class supplies no animation, the animation is loaded from the nextAnim
		// resource id. If nextAnim is 0 and the base gives none, null is returned and the backdrop
		// stays transparent.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Set at animation end, so the dimmed backdrop only appears once the panel has
					// settled.
					layoutMain.setBackgroundColor(0x55000000);
				}
			});
		}

		return anim;
	}
}
