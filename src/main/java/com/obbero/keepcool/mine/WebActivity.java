/*
 * Shows a web page whose title and address come from the "title" and "url" intent extras, with
 * JavaScript turned on.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;

/**
 * 网页界面: 标题为"title", 加载"url"
 */
public class WebActivity extends BaseActivity {

	private TitleBar titleBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		webView = (WebView) findViewById(R.id.wv);
		// A missing "title" extra yields null, which is handed to the title bar as it is.
		titleBar.setTitle_text(getIntent().getStringExtra("title"));
		titleBar.setTopBarClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
