/*
 * Shows one question at a time from a list passed in the launching Intent, with its explanation.
 * Each question appears as HTML with its number added, above a grid of lettered options that marks
 * the correct letters and the wrong picks. A button shows or hides the explanation, and two
 * buttons step backward and forward through the list. tagPosition, mBookTestQuestionInfo and flag
 * are shared by initTest, the adapter and both click handlers, and each of them reads the current
 * question from these fields.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.entity.BookTestQuestionInfo;
import com.tl.tianli100.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SeeParsingActivity extends Activity implements View.OnClickListener {
	private GridView mGridView;// 答案选项grid控件
	/**
	 * Maps a grid position to its option letter, so position 0 is "A" and position 2 is "C". These
	 * letters are compared against the comma-separated answer strings.
	 */
	private static String[] mLetter = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private TextView mBookPxTest;
	private TextView mBookNextTest;
	private WebView mWebView;
	private WebView mTxParsing;
	private TextView mBtnParsing;
	private BookTestQuestionInfo mBookTestQuestionInfo;
	private List<BookTestQuestionInfo> mQuestionList;
	/**
	 * 0 means the explanation WebView is hidden and 1 means it is shown. It is set back to 0
	 * whenever the question changes, so the next tap shows the new explanation.
	 */
	int flag = 0;
	/**
	 * Index into mQuestionList of the question on screen.
	 */
	private int tagPosition;
    int mPich;
    int mPicw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parsing_test);
		TextView tx = (TextView) findViewById(R.id.nav_title_in_directory);
		tx.setText("查看详解");
		Intent intent = this.getIntent();
		 mQuestionList = (List<BookTestQuestionInfo>) intent
		 .getSerializableExtra("mQuestionList");
		tagPosition = intent.getIntExtra("tagPosition", 0);
		intent.getExtras();
		mBtnParsing = (TextView) findViewById(R.id.btn_parsing);
		mTxParsing = (WebView) findViewById(R.id.tx_parsing);
		mBookPxTest = (TextView) findViewById(R.id.book_px_test);
		mBookNextTest = (TextView) findViewById(R.id.book_next_test);
		mBookPxTest.setOnClickListener(this);
		mBookNextTest.setOnClickListener(this);
		
		// Called last because initTest uses mBtnParsing, which must already be looked up.
		initTest(tagPosition);
	}

	/**
	 * Makes question i the current one, then rebinds the explanation button and gives the grid a
	 * fresh adapter so both use the new question.
	 */
	public void initTest(int i) {
		mBookTestQuestionInfo = mQuestionList.get(i);
		mWebView = (WebView) findViewById(R.id.tx_question);
		mWebView.getSettings().setJavaScriptEnabled(true); //支持js
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		String subjectContent = mBookTestQuestionInfo.TtStems; 
		// 在第一个标签后插入题号
		int t = mBookTestQuestionInfo.TtStems.indexOf(">") + 1; 
		StringBuffer sb = new StringBuffer(subjectContent);
		sb.insert(t, mBookTestQuestionInfo.TtNum + ".");
		String mySub = sb.toString();
		mWebView.getSettings().setDefaultTextEncodingName("UTF -8"); 
		mWebView.loadData(mySub, "text/html; charset=UTF-8", null);
		
		// mBookTestQuestionInfo is read at click time, so the button always loads the explanation
		// of the question currently shown.
		mBtnParsing.setOnClickListener(new View.OnClickListener() {// 查看解析
			@Override
			public void onClick(View v) {
				if (flag == 0) {// 解析WebView不可见
					mTxParsing.setVisibility(View.VISIBLE);
					flag = 1;// flag标识WebView可见了
					mTxParsing.getSettings().setJavaScriptEnabled(true); //支持js
					mTxParsing.getSettings().setBuiltInZoomControls(true);
					mTxParsing.getSettings().setUseWideViewPort(true);
					String jiexi = mBookTestQuestionInfo.TtAnalys;
					mTxParsing.getSettings().setDefaultTextEncodingName("UTF -8"); 
					mTxParsing.loadData(jiexi, "text/html; charset=UTF-8", null);
				} else {
					flag = 0;// 解析WebView被隐藏
					// Loading empty content clears the old explanation before the view is hidden.
					mTxParsing.loadData("", "text/html; charset=UTF-8", null);
					mTxParsing.setVisibility(View.INVISIBLE);
				}
				

			}

		});
		mGridView = (GridView) findViewById(R.id.gridView1);
		mGridView.setAdapter(new MyAdapter(SeeParsingActivity.this));

	}

	public class MyAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// The number of option cells comes from the question's TtCount.
			return SeeParsingActivity.this.mBookTestQuestionInfo.TtCount;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.test_parsing_choice_item,
						null);
				holder = new ViewHolder();
				holder.txbox = (TextView) view.findViewById(R.id.tx_choice);
				holder.ivChoice = (ImageView) view.findViewById(R.id.im_choice);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.txbox.setText(mLetter[position]);
			// A reused cell drops the mark of the option it showed before.
			holder.ivChoice.setBackgroundResource(0);
			// An answer such as "A,C" splits into "A" and "C". contains then matches whole letters
			// only.
			String strHost[] = mBookTestQuestionInfo.TtAnswer.split(",");
			List<String> hostList = new ArrayList<String>();
			Collections.addAll(hostList, strHost);
			// When the user answered, correct letters get the correct mark and chosen letters
			// outside the answer get the error mark. For answer "A,C" and user "A,B", A and C are
			// marked correct, B is marked wrong and D is left blank. With an empty or null user
			// answer, only the correct letters are marked.
			if (!"".equals(mBookTestQuestionInfo.TtUserAnswer)
					&& mBookTestQuestionInfo.TtUserAnswer != null) {
				String strUser[] = mBookTestQuestionInfo.TtUserAnswer
						.split(",");
				List<String> userList = new ArrayList<String>();
				Collections.addAll(userList, strUser);
				if (hostList.contains(mLetter[position])) {
					holder.ivChoice.setBackgroundResource(R.drawable.dui_choice);// 正确答案
				}
				if (userList.contains(mLetter[position])
						&& (!hostList.contains(mLetter[position]))) {// 用户选中的答案，但是是错误的
					holder.ivChoice
							.setBackgroundResource(R.drawable.error_choice);
				}

			} else {
				if (hostList.contains(mLetter[position])) {// 正确答案
					holder.ivChoice.setBackgroundResource(R.drawable.dui_choice);
				}
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_px_test:
			// At the first question the index stays put and only a notice is shown.
			if (tagPosition <= 0) {
				Toast.makeText(SeeParsingActivity.this, "上面没有题啦~", Toast.LENGTH_SHORT)
						.show();
			} else {
				flag = 0;
				mTxParsing.loadData("", "text/html; charset=UTF-8", null);
				mTxParsing.setVisibility(View.INVISIBLE);
				tagPosition--;
				initTest(tagPosition);
			}
			break;
		case R.id.book_next_test:
			flag = 0; 
			mTxParsing.loadData("", "text/html; charset=UTF-8", null);
			mTxParsing.setVisibility(View.INVISIBLE);
			// The index is advanced first and stepped back if it reaches the list size. With 5
			// questions at index 4, it becomes 5, returns to 4 and a notice is shown.
			tagPosition++;
			if (tagPosition == mQuestionList.size()) {
				tagPosition--;
				Toast.makeText(SeeParsingActivity.this, "下面没有题啦~",
						Toast.LENGTH_SHORT).show();
			} else {
				initTest(tagPosition);
			}
			break;
		}
	}

	/**
	 * Holds a cell's views and is stored as the view's tag, so a recycled cell reuses them without
	 * looking them up again.
	 */
	public final class ViewHolder {
		public TextView txbox;
		public ImageView ivChoice;
	}

}
