/*
 * Reads the Utils.BookStoreInfoNew passed as the serializable "bookInfo" extra. It puts the book's
 * bookname in the title bar and hands its image URL, with the preview ImageView, to the shared
 * ImageDownloadThread; the left navigation button closes the screen.
 */
package com.tl.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.tianli100.R;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils;

/**
 * 预览: the book's cover at full width under its name. BookDetailActivity starts it with the
 * "bookInfo" extra.
 */
public class BookPreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_preview);
		// The extra must be present, because a null bookInfo would fail on the very next line.
		Utils.BookStoreInfoNew bookInfo = (Utils.BookStoreInfoNew) getIntent().getSerializableExtra("bookInfo");
		((TextView) findViewById(R.id.nav_title)).setText(bookInfo.bookname);
		ImageDownloadThread.getInstance().LoadImage(bookInfo.image, (ImageView) findViewById(R.id.book_preview), 0, 0);
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
