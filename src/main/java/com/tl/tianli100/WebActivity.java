/*
 * Puts the "title" extra in the title bar and loads the "url" extra into the layout's WebView
 * without changing its settings; the left navigation button finishes the screen.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows a web page, such as a book's online trial: extras "title" and "url" (BookStoreDetailActivity).
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		((TextView) findViewById(R.id.nav_title)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
