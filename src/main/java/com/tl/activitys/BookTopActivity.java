/*
 * Shows a leaderboard for one book directory. The TestBookDirectoryInfo from the
 * "bookDirectoryInfo" extra supplies a numeric DirectoryID, and NetWork.GetTopByDicID fetches
 * TopInfo rows for it. When the task finishes, its data replaces the list field and a fresh
 * MyAdapter is attached. The adapter reads that shared field directly, so the field must be set
 * before the adapter is created.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.entity.TestBookDirectoryInfo;
import com.tl.entity.TopInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;

import java.util.ArrayList;
import java.util.List;

public class BookTopActivity extends Activity {

	private ListView listView;
	private TestBookDirectoryInfo bookDirectoryInfo;
	private List<TopInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_book);

		Intent intent = getIntent();
		bookDirectoryInfo = (TestBookDirectoryInfo) intent.getExtras().get(
				"bookDirectoryInfo");
		// DirectoryID is held as a string; Integer.parseInt throws NumberFormatException if it is
		// not a plain integer.
		getData((Integer.parseInt(bookDirectoryInfo.DirectoryID)));

		listView = (ListView) findViewById(R.id.topListView);
		// 返回按钮
		TextView back = (TextView) findViewById(R.id.btn_sel_test_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	public void getData(int dicID) {
		NetWork.GetTopByDicID getTopByDicID = new NetWork.GetTopByDicID();
		getTopByDicID.CatalogueID = dicID;
		getTopByDicID.execute();
		getTopByDicID.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {

				list = (List<TopInfo>) task.datas;
				// A null result becomes an empty list, so getCount returns 0 and the list shows no
				// rows instead of dereferencing null.
				if (list == null)
					list = new ArrayList<TopInfo>();

				listView.setAdapter(new MyAdapter(BookTopActivity.this));

			}
		});

	}

	class MyAdapter extends BaseAdapter {

		public LayoutInflater inflater; // 作用将xml布局文件，转换成view对象

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the TopInfo row, and getItemId returns 0 for every
			// row, so callers must index list directly.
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
			// A row is inflated and its text views cached in a ViewHolder tag only when
			// convertView is null. Every call then rewrites all five fields, so no text from a
			// recycled row remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.book_top_item, null);
				holder = new ViewHolder();
				holder.admin = (TextView) convertView
						.findViewById(R.id.tx_admin);
				holder.scoreTop = (TextView) convertView
						.findViewById(R.id.tx_score);
				holder.tiaoZhanFen = (TextView) convertView
						.findViewById(R.id.tx_score_tiaozhan);
				holder.time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.date = (TextView) convertView.findViewById(R.id.tx_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.admin.setText(list.get(position).UserName);
			// Numbers are concatenated with an empty string because setText with a bare int would
			// be read as a string resource id.
			holder.scoreTop.setText(list.get(position).listTop+"");
			holder.tiaoZhanFen.setText(list.get(position).Score+"");
			holder.time.setText(list.get(position).TotalTime+"分");
			holder.date.setText(list.get(position).ChallengeTime);
			

			return convertView;
		}
	}

	public final class ViewHolder {

		public TextView admin; // 用户名称
		public TextView scoreTop; // 总榜排名
		public TextView tiaoZhanFen; // 挑战分
		public TextView time; // 时长
		public TextView date; // 挑战日期
		public ImageView imageView; // 头像
		
	}

}
