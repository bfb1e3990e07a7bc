/*
 * Shows an overlay contact menu with three choices. One opens an email composer to two fixed
 * recipients, one opens the phone dialer with a fixed number, and one cancels. Each choice, and a
 * tap on the marker view, pops the back stack to close the overlay. The animation hook applies the
 * dim backdrop only after the transition ends.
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

public class FragmentContactMenu extends BaseFragment {

	FrameLayout layoutMain;
	TextView txtEmail, txtTel, txtCancel;
	View viewMarker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; later calls reuse the cached rootView and its listeners.
		if (rootView == null) {
			showMenu = false;
			rootView = inflater.inflate(R.layout.fragment_contact_menu, container, false);

			layoutMain = (FrameLayout) rootView.findViewById(R.id.layoutMain);
			txtEmail = (TextView) rootView.findViewById(R.id.txtEmail);
			txtTel = (TextView) rootView.findViewById(R.id.txtTel);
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

		txtEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both recipients are passed in one mailto string, separated by a semicolon.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "classinfo@school.example;bugreport@school.example", null));
				// The subject reuses the text_not_login string, with every question mark removed
				// by replace.
				email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_not_login).replace("?", ""));
				email.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(email, "請選擇..."));

				getFragmentManager().popBackStack();
			}
		});

		txtTel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent tel_intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02-55501234", null));
				startActivity(tel_intent);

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
		// Cleared first so the dim color does not slide along with the panel during the
		// transition.
		layoutMain.setBackgroundColor(Color.TRANSPARENT);

		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		// Falls back to loading nextAnim when the base class returns none. A zero nextAnim with no
		// base animation returns null, which leaves the backdrop transparent.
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
					// Applied at animation end so the dim color appears only once the panel has
					// settled.
					layoutMain.setBackgroundColor(0x55000000);
				}
			});
		}

		return anim;
	}

}
