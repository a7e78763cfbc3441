/*
 * Shows the HTML text passed under "testContent" in a WebView with JavaScript turned off; the back
 * label simply closes the page, returning to whichever page started it.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tl.tianli100.R;

public class TestBookWriteDescription extends Activity
{
	private WebView webView;
	private TextView back; // 返回
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_description);
		Intent intent = getIntent();		
		String testContent = intent.getStringExtra("testContent");
		webView = (WebView) findViewById(R.id.writeId);
		back = (TextView) findViewById(R.id.book_directory_back);
		
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("UTF -8");		
		// The charset is given inside the MIME type, so the content string is read as UTF-8 HTML.
		webView.loadData(testContent, "text/html; charset=UTF-8", null);   
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TestBookWriteDescription.this.finish();
			}
		});		
		
	}

}
