package com.galvolin.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galvolin.utils.TR;

/**
 * NotifyActivity 的一页：标题、内容，有 url 时显示该页面
 */
public class NotifyFragment extends Fragment {

	private final NotifyActivity.NotifyMessage message;

	public NotifyFragment(NotifyActivity.NotifyMessage message) {
		this.message = message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(TR.layout.gg_notify_stage, container, false);
		((TextView) view.findViewById(TR.id.gg_tv_title)).setText(message.subject);
		((TextView) view.findViewById(TR.id.gg_tv_content)).setText(message.content);
		WebView webView = (WebView) view.findViewById(TR.id.gg_webview_notify);
		if (message.url != null && message.url.length() > 0) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(message.url);
		} else {
			webView.setVisibility(View.GONE);
		}
		return view;
	}
}
