/*
 * Bottom sheet offering camera, album or cancel for picking a photo. The caller registers a
 * PhotoMenuCallback through setOnCallBack before showing it. Camera and album taps hand that
 * callback to the activity's permission request and then close the sheet, so any chosen Bitmap
 * reaches the caller through the activity. The dimmed backdrop is applied only after the sheet's
 * animation finishes.
 */
package com.welrobex.LYChineseIM;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FragmentPhotoMenu extends BaseFragment {

    FrameLayout layoutMain;
    TextView txtCarema;
    TextView txtAlbum;
    TextView txtCancel;
    View viewMarker;
    /**
     * Implemented by the caller and passed on to the activity; this fragment never calls it.
     */
    public interface PhotoMenuCallback {
        public void onSelectPhotoComplete(Bitmap bitmap);
    }

    PhotoMenuCallback photoMenuCallback;

    /**
     * Must be set before a camera or album tap, because those taps forward whatever is stored
     * here.
     */
    public void setOnCallBack(PhotoMenuCallback callback) {
        this.photoMenuCallback = callback;
    }

    public static FragmentPhotoMenu newInstance() {
        FragmentPhotoMenu fragment = new FragmentPhotoMenu();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            showMenu = false;

            rootView = inflater.inflate(R.layout.fragment_photo_menu, container, false);
            layoutMain = (FrameLayout) rootView.findViewById(R.id.layoutMain);
            txtCarema = (TextView) rootView.findViewById(R.id.txtCarema);
            txtAlbum = (TextView) rootView.findViewById(R.id.txtAlbum);
            txtCancel = (TextView) rootView.findViewById(R.id.txtCancel);
            viewMarker = rootView.findViewById(R.id.viewMarker);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        // A tap on the area outside the options closes the sheet, the same as cancel.
        viewMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        txtCarema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is handed over before the pop, so the activity holds it after this
                // fragment is removed.
                getActivityMain().getCameraPermission(photoMenuCallback);
                getFragmentManager().popBackStack();
            }
        });
        txtAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityMain().getStoragePermission(photoMenuCallback);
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
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // The backdrop is cleared at the start of every animation, entering or leaving, so it does
        // not slide along with the sheet.
        layoutMain.setBackgroundColor(Color.TRANSPARENT);

        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        // When the base class gives no animation, the resource id from the transaction is loaded
        // directly. If neither exists, null is returned and the backdrop stays transparent.
        if ((anim == null) && (nextAnim != 0)) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs at the end of exit animations too, not only entry.
                    layoutMain.setBackgroundColor(Color.parseColor("#55000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }
}
