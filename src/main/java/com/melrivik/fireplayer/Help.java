/*
 * Activity that shows the bundled help page from the app's assets in a WebView with JavaScript
 * enabled. Its WebViewClient keeps each followed link inside the same WebView. The first press of
 * the back key closes the activity instead of going back through the page history.
 */
package com.melrivik.fireplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Help extends Activity {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.loadUrl("file:///android_asset/help.html");

		// Internal WebViewClient
		webview.setWebViewClient(new HelloWebViewClient());
	}

	// 控制view在当前webview中
	public class HelloWebViewClient extends WebViewClient {
		private HelloWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loading the URL here and returning true keeps navigation in this WebView rather than
			// handing it to another app.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeated events from a held key; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
