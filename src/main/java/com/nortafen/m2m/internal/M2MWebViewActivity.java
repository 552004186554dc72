package com.nortafen.m2m.internal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows an interstitial's page, sliding up on open and down on close.
 */
public class M2MWebViewActivity extends Activity {
	public static final String EXTRA_URL = "url";
	public static int slideUpId;
	public static int slideDownId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(slideUpId, 0);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, slideDownId);
	}
}
