/*
 * Shows a fixed web page inside the fragment, with JavaScript and a wide viewport enabled. Web
 * links stay in the view, while tel: and mailto: links open the dialer or a mail app. Back presses
 * walk the page history before being left unhandled. The view is built once and reused while
 * rootView is set.
 */
package com.welrobex.LYChineseIM;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FragmentAbout extends BaseFragment {

	WebView webView1 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only when rootView is null keeps the same WebView and loaded page when the
		// view is requested again.
		if (rootView == null) {
			showMenu = true;
			rootView = inflater.inflate(R.layout.fragment_about, container, false);
			webView1 = (WebView) rootView.findViewById(R.id.webView1);
			webView1.getSettings().setJavaScriptEnabled(true);
			webView1.getSettings().setUseWideViewPort(true);
			webView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView1.setScrollbarFadingEnabled(false);

			webView1.setWebViewClient(new WebViewClient() {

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
					// Returning true for every URL means the WebView never loads a link on its
					// own. http and https are loaded here explicitly, and any other scheme is
					// dropped.
					if (url.startsWith("tel:")) {
						Intent tel_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						getActivity().startActivity(tel_intent);
					} else if (url.startsWith("mailto:")) {
						Intent mail_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						getActivity().startActivity(mail_intent);
					} else if (url.startsWith("http:") || url.startsWith("https:")) {
						view.loadUrl(url);
					}
					return true;
				}
			});

			webView1.loadUrl("https://school.example/");
		}

		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true after stepping back in the page history, and false when there is no earlier
		// page.
		if (webView1.canGoBack()) {
			webView1.goBack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Loading a blank page replaces the current content before the WebView reference is
		// released.
		webView1.loadUrl("about:blank");
		webView1 = null;
		super.onDestroy();
	}
}
