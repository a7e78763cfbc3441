// Stands in for the MuPDF viewer: it shows the name and size of the file it is given.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		TextView text = new TextView(this);
		// Renders no pages, unlike MuPDF's viewer.
		text.setText(file.getName() + "\n" + file.length() + " bytes");
		setContentView(text);
	}
}
