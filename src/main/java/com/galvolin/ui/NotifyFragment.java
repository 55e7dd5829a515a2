/*
 * Shows one notice page. A NotifyMessage's subject, content and url are stored as fragment
 * arguments, and when the view is built the texts are shown and the url is loaded in a WebView,
 * which is hidden when there is no url.
 */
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

	/** For the fragment manager, which re-creates the page from its arguments. */
	public NotifyFragment() {
	}

	/**
	 * The values go into the argument bundle rather than fields, so a page re-created by the
	 * fragment manager still has them.
	 */
	public NotifyFragment(NotifyActivity.NotifyMessage message) {
		Bundle args = new Bundle();
		args.putString("subject", message.subject);
		args.putString("content", message.content);
		args.putString("url", message.url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(TR.layout.gg_notify_stage, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(TR.id.gg_tv_title)).setText(args.getString("subject"));
		((TextView) view.findViewById(TR.id.gg_tv_content)).setText(args.getString("content"));
		WebView webView = view.findViewById(TR.id.gg_webview_notify);
		String url = args.getString("url");
		// A null url and an empty url both hide the web view instead of loading anything.
		if (url != null && url.length() > 0) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		} else {
			webView.setVisibility(View.GONE);
		}
		return view;
	}
}
