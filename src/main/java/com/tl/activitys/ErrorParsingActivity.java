/*
 * Lists the questions of a finished test, passed as the serializable "questionList" extra, with
 * each question's number, correct answer and the user's answer. While a row is drawn, the two
 * answers are compared regardless of order. A mismatch colours the user's answer red and sets that
 * question's errotr flag to 1 in the shared list. Tapping a row's parsing view opens
 * SeeParsingActivity with the whole list and the tapped position.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.entity.BookTestQuestionInfo;
import com.tl.tianli100.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ErrorParsingActivity extends Activity {

	private ListView gridView;
	private List<BookTestQuestionInfo> mQuestionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_parsing);

		Intent intent = getIntent();
		intent.getExtras();
		mQuestionList = (List<BookTestQuestionInfo>) intent
				.getSerializableExtra("questionList");
		gridView = (ListView) findViewById(R.id.errGridView);
		gridView.setAdapter(new MyAdapter(this));
		// 返回
		TextView back = (TextView) findViewById(R.id.book_back_test);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * 定义一个自己的类adapter 继承自BaseAdapter
	 * 
	 */

	public class MyAdapter extends BaseAdapter {
		public LayoutInflater layoutInflater; // 作用将xml布局文件，转换成view对象

		public MyAdapter(Context cxt) {
			layoutInflater = LayoutInflater.from(cxt);
		}

		@Override
		public int getCount() {

			return mQuestionList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored. Each row therefore
			// starts in the default text colour, and only mismatches need colouring.
			View view = layoutInflater.inflate(
					R.layout.test_book_errorparsing_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tv_true_answer = (TextView) view
					.findViewById(R.id.tv_true_answer);
			viewHolder.tv_my_answer = (TextView) view
					.findViewById(R.id.tv_my_answer);
			viewHolder.tv_parsing = (TextView) view
					.findViewById(R.id.tv_parsing);
			String hostAnswer = mQuestionList.get(position).TtAnswer;
			String usetAnswer = mQuestionList.get(position).getTtUserAnswer();

			viewHolder.tv_title.setText(mQuestionList.get(position).TtNum + "");
			viewHolder.tv_true_answer.setText(hostAnswer);
			viewHolder.tv_my_answer.setText(usetAnswer);

			// 与正确答案对比（与得分一样不计顺序），若不一样则标记为错题并设置我的答案为红色
			String[] host = hostAnswer.split(","), user = String.valueOf(usetAnswer).split(",");
			Arrays.sort(host);
			Arrays.sort(user);
			if (!Arrays.equals(host, user)) {
				// The flag is set only for rows that have been drawn and is never reset here. The
				// list handed to SeeParsingActivity under "mQuestionList" therefore marks just the
				// mismatches drawn so far.
				mQuestionList.get(position).errotr = 1;

				viewHolder.tv_my_answer.setTextColor(Color.RED);
			}

			viewHolder.tv_parsing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ErrorParsingActivity.this,
							SeeParsingActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("mQuestionList", (Serializable) mQuestionList);
					intent.putExtra("tagPosition", position);
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			return view;
		}
	}

	public final class ViewHolder {

		public TextView tv_title; // 标题
		public TextView tv_true_answer; // 正确答案
		public TextView tv_my_answer; // 我的答案
		public TextView tv_parsing; // 解析
	}

}
