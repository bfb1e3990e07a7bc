/*
 * Shows one news item taken from its arguments: the title, the date, the HTML content in a
 * WebView, and a picture loaded with Glide when an image path is present. Video and PDF icons
 * appear only when those links are non-empty, and each opens its link in another app. Building the
 * view also marks the item read, both on the object and in ReadSet. Links tapped inside the
 * content never load in the WebView; they are handed to the dialer, to mail or to a browser. When
 * the fragment is destroyed it calls the callback its creator set, which FragmentPost uses to
 * restore the menu.
 */
package com.welrobex.LYChineseIM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrobex.data.DataNews;
import com.welrobex.data.ReadSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class FragmentPostDetail extends BaseFragment{

    // Callback
    FragmentPostDetailCallBack fragmentPostDetailCallBack;
    /**
     * The creator sets this; a detail that the system restored has none, and onDestroy then skips
     * it.
     */
    public void setOnCallBack(FragmentPostDetailCallBack _FragmentPostDetailCallBack) {
        fragmentPostDetailCallBack = _FragmentPostDetailCallBack;
    }
    /**
     * onDestroy is called from the fragment's own onDestroy, not when only its view goes away.
     */
    public interface FragmentPostDetailCallBack {
        public void onDestroy();
    }

    LinearLayout layoutMain;
    ImageView imgBack;
    ImageView imgPicture;
    ImageView imgYoutube;
    ImageView imgPDF;
    TextView txtTitle;
    TextView txtDate;
    WebView webView;

    /**
     * Precondition: the arguments carry a DataNews under "dataNews", as newInstance sets; the view
     * setup below reads it directly.
     */
    DataNews dataNews;

    /**
     * The item is stored with putSerializable, so DataNews must implement Serializable to travel
     * in the arguments.
     */
    public static FragmentPostDetail newInstance(DataNews dataNews) {
        FragmentPostDetail fragmentPostDetail = new FragmentPostDetail();
        Bundle args = new Bundle();
        args.putSerializable("dataNews", dataNews);
        fragmentPostDetail.setArguments(args);
        return fragmentPostDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once. A later call reuses rootView and only detaches it from its old
        // parent in the else branch, so the content is not reloaded and the item is not marked
        // again.
        if (rootView == null) {
            showMenu = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                dataNews = (DataNews) bundle.getSerializable("dataNews");
            }
            rootView = inflater.inflate(R.layout.fragment_post_detail, container, false);
            layoutMain = (LinearLayout) rootView.findViewById(R.id.layoutMain);
            imgBack= (ImageView) rootView.findViewById(R.id.imgBack);
            imgPicture= (ImageView) rootView.findViewById(R.id.imgPicture);
            imgYoutube= (ImageView) rootView.findViewById(R.id.imgYoutube);
            imgPDF= (ImageView) rootView.findViewById(R.id.imgPDF);
            txtTitle= (TextView) rootView.findViewById(R.id.txtTitle);
            txtDate= (TextView) rootView.findViewById(R.id.txtDate);
            webView= (WebView) rootView.findViewById(R.id.webView);

            // WebView
            // 設定webView
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setFocusable(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returns true for every URL, so the WebView itself never navigates. A tel
                    // link opens the dialer, a mailto link opens a mail composer, and http or
                    // https opens a browser; any other scheme is dropped with no action.
                    if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        getActivity().startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        getActivity().startActivity(intent);
                    } else if (url.startsWith("http:") || url.startsWith("https:")){
                        Intent intent =new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }
            });
            // The content is decoded as HTML first and the resulting text is loaded as markup. For
            // example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>", which the WebView then
            // renders.
            String html = Html.fromHtml(dataNews.getContent()).toString();
            webView.loadDataWithBaseURL("",html,"text/html","UTF-8","");

            // 網路圖片
            if (!TextUtils.isEmpty(dataNews.getImg())) {
                String encodeURL = "";
                try {
                    // Worked example: "img/my pic.jpg" encodes to "img%2Fmy+pic.jpg". The next
                    // line turns it into "img%2Fmy%20pic.jpg", and restoring ":" and "/" gives
                    // "img/my%20pic.jpg". Characters such as "?", "&" and "=" stay
                    // percent-encoded.
                    encodeURL = URLEncoder.encode(dataNews.getImg(), "utf-8");
                    encodeURL = encodeURL.replaceAll("\\+", "%20");
                    //通过上面这句代码，把“+”换成正确的urlEncode “%20”
                    encodeURL = encodeURL.replaceAll("%3A", ":").replaceAll("%2F", "/");
                    //这样修正后才能正常工作
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Glide.with(getActivity())
                        .load(encodeURL)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgPicture);
            }
            if (!TextUtils.isEmpty(dataNews.getYoutube_url())) {
                imgYoutube.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(dataNews.getPdf())) {
                imgPDF.setVisibility(View.VISIBLE);
            }
            // The pattern pads the month and day to two digits, and the device's default time zone
            // decides which day is shown.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            txtTitle.setText(dataNews.getTitle());
            txtDate.setText(format.format(dataNews.getDT()));

            // 儲存讀取資料
            dataNews.setReaded(true);
            ReadSet readSet = new ReadSet(getActivity());
            // Key and value are both the id. saveSet is called only when the id is new, so
            // reopening an item already read does not save again.
            if (readSet.getReadHashMap().get(dataNews.getId()) == null) {
                readSet.getReadHashMap().put(dataNews.getId(), dataNews.getId());
                readSet.saveSet();
            }

            setEvents();
        } else {
            // 避免重複取得元件 (a view already taken off its container has no parent)
            if (rootView.getParent() != null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        imgYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 開新的頁面
                Intent intent =new Intent(Intent.ACTION_VIEW);
                // Parsed at tap time. The icon is visible only when the link is non-empty, so a
                // tap always parses a non-empty string.
                intent.setData(Uri.parse(dataNews.getYoutube_url()));
                startActivity(intent);
            }
        });

        imgPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 開啟pdf
                Intent intent =new Intent(Intent.ACTION_VIEW);
                Uri url = Uri.parse(dataNews.getPdf());
                intent.setData(url);
                startActivity(intent);
            }
        });

        // An empty listener still makes the layout clickable, so taps on blank areas are consumed
        // here instead of reaching the screen underneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // 回主 page. A detail the system restored has no callback.
        if (fragmentPostDetailCallBack != null)
            fragmentPostDetailCallBack.onDestroy();
        super.onDestroy();
    }
}
