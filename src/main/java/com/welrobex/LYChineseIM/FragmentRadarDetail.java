/*
 * Shows one radar item's PDF by loading the Google Docs viewer in a WebView, with the PDF address
 * URL-encoded as its url parameter. Links in the page keep loading inside the WebView, and the
 * back text pops the back stack.
 */
package com.welrobex.LYChineseIM;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrobex.data.DataRadar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// 電子雷達
public class FragmentRadarDetail extends BaseFragment{

    /**
     * The item travels in the arguments under "dataRadar" and is read only on the first view
     * creation.
     */
    static public FragmentRadarDetail newInstance(DataRadar dataRadar) {
        FragmentRadarDetail fragment = new FragmentRadarDetail();
        Bundle args = new Bundle();
        args.putSerializable("dataRadar", dataRadar);
        fragment.setArguments(args);
        return fragment;
    }

    LinearLayout layoutMain;
    TextView txtBack;
    WebView webView;
    DataRadar dataRadar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its page load are built once; later calls return the kept rootView.
        if (rootView == null) {
            showMenu = false;

            Bundle bundle = getArguments();
            if (bundle != null) {
                dataRadar = (DataRadar) bundle.getSerializable("dataRadar");
            }
            rootView = inflater.inflate(R.layout.fragment_radar_detail, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            txtBack= (TextView) rootView.findViewById(R.id.txtBack);
            webView = (WebView) rootView.findViewById(R.id.webView);

            // WebView
            WebSettings settings = webView.getSettings();
            // 啟用其他插件
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);

            webView.setWebViewClient(new Callback());

            // 透過 Google 文件檢視器顯示 PDF
            String encodeURL = "";
            try {
                // The whole address is encoded so that it forms one query value; for example,
                // "docs/a b.pdf" becomes "docs%2Fa+b.pdf".
                encodeURL = URLEncoder.encode(dataRadar.getPdf_url(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + encodeURL);

            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry to return to the previous screen.
                getFragmentManager().popBackStack();
            }
        });
    }

    // 在 WebView 內開啟連結
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each URL itself instead of handing it to
            // another app.
            return (false);
        }
    }
}
