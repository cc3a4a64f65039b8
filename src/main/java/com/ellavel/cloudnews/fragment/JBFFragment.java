/*
 * Shows one web page from Urls.jinbifang_url in a WebView built in onCreateView. onPageBack and
 * onPageForward move through that WebView's history, so they work only after the view has been
 * created.
 */
package com.ellavel.cloudnews.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.cloudnews.R;
import com.utils.Urls;

/**
 * 金碧坊：网页显示在 WebView 中，页面里的链接也在其中打开；page_back / page_forward 前后翻页。
 */
public class JBFFragment extends Fragment {
	private WebView wv;

	public static JBFFragment getInstance() {
		return new JBFFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_jinbifang, container, false);
		wv = (WebView) v.findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(Urls.jinbifang_url);
		return v;
	}

	public void onPageBack() {
		wv.goBack();
	}

	public void onPageForward() {
		wv.goForward();
	}
}
