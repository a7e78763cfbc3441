/*
 * Shows one test question from the Serializable "TestInfo" extra. The question title carries the
 * `Tag_Index` number, and up to six options are lettered from `pre`. The screen sets its
 * navigation title from the `Tag_Type` code, shows the correct letter and the explanation, and
 * loads an explanation image when one is given. The explanation panel stays hidden until the right
 * navigation item is tapped.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.utility.ImageDownloadThread;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class MyTestDetailActivity extends Activity {
	TextView title;
	public static final String Tag_Type = "Tag_Type";
	Utils.TestInfo mTestInfo;
	int type;
	int index = 0;
	public static final String Tag_Index = "Tag_Index";
	/**
	 * Letter prefixes indexed by option position. `mTestInfo.result` also indexes this array, so
	 * it must be between 0 and 12.
	 */
	public static String  pre[] = new String[]{"A. ","B. ","C. ","D. ","E. ","F. ","G. ","H. ","I. ","J. ","K. ","L. ","M. "};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test_detail);
		
		// Defaults to -1 when the extra is missing; the value is only shown as a number before the
		// title.
		index = getIntent().getIntExtra(Tag_Index, -1);
		mTestInfo = (Utils.TestInfo) getIntent().getSerializableExtra("TestInfo");
		type = getIntent().getIntExtra(Tag_Type,-1);
		
		// An unknown type, including -1 when the extra is missing, leaves the navigation title as
		// it is in the layout.
		switch (type) {
		case 1:
			((TextView) findViewById(R.id.nav_title)).setText("语文测试");
			break;
		case 2:
			((TextView) findViewById(R.id.nav_title)).setText("数学测试");
			break;
		case 3:
			((TextView) findViewById(R.id.nav_title)).setText("英语测试");
			break;
		case 4:
			((TextView) findViewById(R.id.nav_title)).setText("物理测试");
			break;
		case 5:
			((TextView) findViewById(R.id.nav_title)).setText("化学测试");
			break;
		case 6:
			((TextView) findViewById(R.id.nav_title)).setText("生物测试");
			break;
		case 7:
			((TextView) findViewById(R.id.nav_title)).setText("地理测试");
			break;
		case 8:
			((TextView) findViewById(R.id.nav_title)).setText("历史测试");
			break;
		case 9:
			((TextView) findViewById(R.id.nav_title)).setText("政治测试");
			break;

		default:
			break;
		}
		title = (TextView) findViewById(R.id.textViewTitle);
		
		textViews.add((TextView) findViewById(R.id.textViewAnswer1));
		textViews.add((TextView) findViewById(R.id.textViewAnswer2));
		textViews.add((TextView) findViewById(R.id.textViewAnswer3));
		textViews.add((TextView) findViewById(R.id.textViewAnswer4));
		textViews.add((TextView) findViewById(R.id.textViewAnswer5));
		textViews.add((TextView) findViewById(R.id.textViewAnswer6));
		
		for (int i = 0; i < textViews.size(); i++) {
			final TextView textView =textViews.get(i); 
			 // The tag records each option's position, which the click handler reads back.
			 textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer index = (Integer) arg0.getTag();
					int result = mTestInfo.result;
				}
			});
		}
		
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.layoutParse).setVisibility(View.VISIBLE);
			}
		});
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		Utils.TestInfo testInfo = mTestInfo;
		title.setText(index+". "+testInfo.title.text);
		// Options past the end of `answers` are blanked. Answers beyond the sixth are not shown.
		for (int i = 0; i < textViews.size(); i++) {
			TextView textView = textViews.get(i);
			if( i >= testInfo.answers.size()){
				textView.setText("");
			}else{
				textView.setText(pre[i]+testInfo.answers.get(i));
			}
		}
		
		((TextView)findViewById(R.id.textViewAnswer)).setText("答案："+pre[mTestInfo.result].replace(".", ""));
		((TextView)findViewById(R.id.textViewPares)).setText("解析："+mTestInfo.explain);
		
		// The image load is skipped when the path is null or empty.
		if (mTestInfo.explain_img!=null&&mTestInfo.explain_img.length()>0) {
			ImageDownloadThread.getInstance().LoadImage(mTestInfo.explain_img, (ImageView)findViewById(R.id.imageViewPares), 0, 0);
		}
		
	}
	
	/**
	 * Initialised when the activity is constructed, so the list exists before `onCreate` fills it.
	 */
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	
}
