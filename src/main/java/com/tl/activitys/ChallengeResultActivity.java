/*
 * Shows the current user's per-section results for one test book. The book id and name come from
 * the "mBookTestInfoID" and "mBookTestInfoName" extras, and NetWork.GetTBDirectoryByBookID loads
 * that book's directory list for the user. The finish callback drops entries whose DirectoryType
 * is 0, stores the rest in the list field and attaches a new MyAdapter. For each entry, the
 * adapter renders the highest, user and average scores as both progress bars and text.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChallengeResultActivity extends Activity {

	private int mBookTestInfoID; // 试卷ID
	private ListView listView;
	private List<TestBookDirectoryInfo> list;
	private TextView bookName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_result);

		Intent intent = getIntent();
		// A missing id extra defaults to 0, and that 0 is still sent as the book id.
		mBookTestInfoID = intent.getIntExtra("mBookTestInfoID",
				0);
		String testBookName = intent.getStringExtra("mBookTestInfoName");

		listView = (ListView) findViewById(R.id.listview_challenge);
		getData(mBookTestInfoID);

		// 返回
		TextView back = (TextView) findViewById(R.id.btn_sel_test_back);
		bookName = (TextView) findViewById(R.id.book_name);
		bookName.setText(testBookName);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/* 获取数据 */
	public void getData(int mBookTestInfoID) {

		NetWork.GetTBDirectoryByBookID getTBDirectoryByBookID = new NetWork.GetTBDirectoryByBookID();
		getTBDirectoryByBookID.testBookID = mBookTestInfoID;
		getTBDirectoryByBookID.UserName = Utils.GetUserInfo().mUserName;
		getTBDirectoryByBookID.execute();
		getTBDirectoryByBookID.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {

				list = (List<TestBookDirectoryInfo>) task.datas;
				if (list == null)
					list = new ArrayList<TestBookDirectoryInfo>();
				// Removing an element shifts later ones left, so i is decremented to re-check the
				// same index. Example: types [0, 0, 1] remove index 0 twice and keep the third
				// entry; without i-- the second 0 would be skipped.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).DirectoryType==0) {
						list.remove(list.get(i));
						i--;
					}
				}

				listView.setAdapter(new MyAdapter(ChallengeResultActivity.this));

			}

		});

	}

	class MyAdapter extends BaseAdapter {

		public LayoutInflater layoutInflater;
		public Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated and their seven views cached in a ViewHolder tag only when no
				// recycled view is offered. All seven are rewritten on every call.
				convertView = layoutInflater.inflate(
						R.layout.challenge_result_item, null);
				holder = new ViewHolder();
				holder.testName = (TextView) convertView.findViewById(R.id.test_name);
				holder.maxFen = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				holder.tiaoZhanFen = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				holder.pinJunFen = (ProgressBar) convertView.findViewById(R.id.progressBar3);
				holder.txMax = (TextView) convertView.findViewById(R.id.tx_max);
				holder.txTiaozhan = (TextView) convertView.findViewById(R.id.tx_tiaozhan);
				holder.txPinJun = (TextView) convertView.findViewById(R.id.tx_pinjun);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.testName.setText(list.get(position).DirectoryName);
			setProgressBarVisibility(true);
			// Progress bars take ints, so each score is cast to int and loses any fraction. The
			// text views below show the uncast values.
			holder.maxFen.setProgress((int) (list.get(position).DirectoryScore));
			holder.pinJunFen.setProgress((int) (list.get(position).DirectoryAV));
			holder.tiaoZhanFen.setProgress((int) (list.get(position).DirectoryUserScore));
			holder.txMax.setText(list.get(position).DirectoryScore+"");
			holder.txTiaozhan.setText(list.get(position).DirectoryUserScore+"");
			// Only the average is formatted, to one decimal place: 72.46 becomes "72.5".
			holder.txPinJun.setText(new DecimalFormat("0.0").format(list.get(position).DirectoryAV)+"");

			return convertView;
		}

	}

	public final class ViewHolder {

		public TextView testName; // 目录名称
		public ProgressBar maxFen ,tiaoZhanFen,pinJunFen; // 最高分/挑战分/平均分
		public TextView txMax ,txTiaozhan,txPinJun; // 最高分/挑战分/平均分
	}
}
