/*
 * Displays a book's outline, read from the intent's bookInfo extra, as HTML-styled text, with a
 * back image that closes the screen.
 */
package com.tl.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.tianli100.R;
import com.tl.utility.Utils;

import org.xml.sax.XMLReader;

public class BookOutlineActivity extends Activity{
	
	private TextView outLine;
	private ImageView back;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.BookStoreInfoNew bookInfo = (Utils.BookStoreInfoNew) this.getIntent().getSerializableExtra("bookInfo");
		setContentView(R.layout.activity_book_outline);
		
		outLine = (TextView) this.findViewById(R.id.book_outline);
		back = (ImageView) this.findViewById(R.id.book_outline_back);
		// Prints the raw outline to standard output.
		System.out.println("获取图书大纲"+bookInfo.outline);
		// Html.fromHtml hands tags it does not recognise to this handler; since it does nothing,
		// such tags are dropped while their inner text still shows.
		outLine.setText(Html.fromHtml(bookInfo.outline, null, new  Html.TagHandler() {
			
			@Override
			public void handleTag(boolean opening, String tag, Editable output,
					XMLReader xmlReader) {
				
			}
		}));
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	} 

}
