/*
 * A settings screen that shows the phone number from PhoneInfo and the app's version name. It has
 * a back action, a contact icon that opens FragmentContact from the bottom, and a destroy callback
 * that the creator uses to restore its menu.
 */
package com.welrobex.LYChineseIM;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrobex.data.PhoneInfo;

// 設定
public class FragmentSetting extends BaseFragment{

    // Callback
    FragmentSettingCallBack fragmentSettingCallBack;
    public void setOnCallBack(FragmentSettingCallBack _FragmentSettingCallBack) {
        fragmentSettingCallBack = _FragmentSettingCallBack;
    }
    /**
     * onDestroy is called from this fragment's own onDestroy, not when only its view is destroyed.
     */
    public interface FragmentSettingCallBack {
        public void onDestroy();
    }

    /**
     * No arguments are set. setOnCallBack should still be called before the fragment is destroyed.
     */
    static public FragmentSetting newInstance() {
        FragmentSetting fragment = new FragmentSetting();
        return fragment;
    }

    LinearLayout layoutMain;
    TextView txtBack;
    TextView txtPhone;
    TextView txtVersion;
    ImageView imgContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            showMenu = false;

            // The layout is inflated and filled once; later calls return the kept rootView.
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtBack= (TextView) rootView.findViewById(R.id.txtBack);
            txtPhone= (TextView) rootView.findViewById(R.id.txtPhone);
            txtVersion = (TextView) rootView.findViewById(R.id.txtVersion);
            imgContact= (ImageView) rootView.findViewById(R.id.imgContact);

            // 取得電話號碼
            PhoneInfo phoneInfo = new PhoneInfo(getActivity());
            txtPhone.setText(phoneInfo.getTel());

            try {
                // Reads this app's own package with no extra flags, so a versionName of X shows as
                // "V X". If the lookup throws, the version text keeps whatever the layout set.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                txtVersion.setText("V " + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        // An empty listener still makes the layout clickable, so taps on blank areas stop here
        // instead of reaching the screen underneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back,
                getFragmentManager().popBackStack();
            }
        });

        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentContact fragmentContact = new FragmentContact();
                // FragmentContact is created without arguments or a callback and added over
                // layout_root.
                addFragmentFromBottom(R.id.layout_root, fragmentContact);
            }
        });
    }


    /**
     * The creator sets the callback first, as FragmentPost does. A screen that the system restored
     * has none, and it is skipped.
     */
    @Override
    public void onDestroy() {
        // 回主 page. A screen the system restored has no callback.
        if (fragmentSettingCallBack != null)
            fragmentSettingCallBack.onDestroy();
        super.onDestroy();
    }
}
