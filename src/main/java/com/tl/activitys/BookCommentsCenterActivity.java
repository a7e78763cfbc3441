package com.tl.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.adapter.BookCommentsAdapter;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;
import com.tl.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BookCommentsCenterActivity extends Activity {

	XListView listView;
	TextView back;
	int index = 1;
	ArrayList<Utils.BookCommentsInfo> list;
	BookCommentsAdapter adapter;
	ProgressDialog dialog;
	Utils.BookStoreInfoNew bookStoreInfoNew;
	boolean isRefresh;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	private Context context;
	private TextView sendComments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.book_comments_detail);
		preferences = getSharedPreferences("book_comments", MODE_PRIVATE);
		editor = preferences.edit();

		listView = (XListView) findViewById(R.id.book_comments);
		back = (TextView) findViewById(R.id.book_comments_back);
		sendComments = (TextView) findViewById(R.id.book_send_detail);
		bookStoreInfoNew = (Utils.BookStoreInfoNew) this.getIntent()
				.getSerializableExtra("bookInfo");
		adapter = new BookCommentsAdapter(this,bookStoreInfoNew );
		listView.setAdapter(adapter);

		listView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		sendComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.showLogin(BookCommentsCenterActivity.this)) {
					Intent intent = new Intent(BookCommentsCenterActivity.this,BookSendCommentsActivity.class);
					intent.putExtra("bookInfo", bookStoreInfoNew);
					intent.putExtra("book",true);
					startActivity(intent);
				}
			}
		});

		requestData();

		listView.setXListViewListener(new XListView.IXListViewListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRefresh() {
				isRefresh = true;
				index = 1;
				 // The label shows the previous refresh time, or now if none is stored. The
				 // current time is stored for next time.
				 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");    
			        String time=sdf.format(new java.util.Date());
				String time1 = preferences.getString("time", "");
				editor.putString("time", time);
				editor.commit();
				// 设置最后刷新时间
				if (time1.equals("")) {
					listView.setRefreshTime(time);
				} else {
					listView.setRefreshTime(time1);
				}
				// Collapses the pull header and footer right away, without waiting for the
				// response.
				stopLoad();
				requestData();
				listView.requestLayout();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last row loads the next page
				if (parent.getCount()==position+1) {
					// Page to fetch when the last row is tapped, from the rows already loaded:
					// with RequestCount 10 and 20 rows this is 20 / 10 + 1 = 3, and with fewer
					// than 10 rows it is 2; a short last page counts as a whole one.
					index = (adapter.getCount() + NetWork.RequestCount - 1) / NetWork.RequestCount == 0 ? 2
							: ((adapter.getCount() + NetWork.RequestCount - 1) / NetWork.RequestCount + 1);
					isRefresh = false;
					if (index==1) {
						isRefresh=true;
					}
					stopLoad();
					requestData();
					listView.requestLayout();
					return;
				}
				// Reloads the first page in the background before the reply screen opens, so the
				// list is current when the user comes back.
				requestData2();
				Utils.BookCommentsInfo mInfo = (Utils.BookCommentsInfo) parent.getItemAtPosition(position) ;
				// Keeps the larger of the adapter's getReplyCount()/getPraiseCount() and the row's own
				// counts, so the reply screen never starts with a lower count than the row had.
				if (adapter.getReplyCount()>mInfo.childCommentCount) {
					mInfo.childCommentCount = adapter.getReplyCount();
				}
				if (adapter.getPraiseCount()>mInfo.commentPraiseCount) {
					mInfo.commentPraiseCount = adapter.getPraiseCount();
				}
				Intent intent = new Intent(BookCommentsCenterActivity.this, BookCommentsReplayActivity.class);
				intent.putExtra("comments", mInfo);
				intent.putExtra("book", bookStoreInfoNew);
				context .startActivity(intent);
			}
			
		});

	}

	private void requestData() {
		// Only the first call creates and shows the dialog. Later calls reuse the dismissed one
		// and do not show it again.
		if (dialog == null) {
			dialog = ProgressDialog.show(BookCommentsCenterActivity.this, "",
					"请稍等"); // 加载页面时的动画
		}
		NetWork.GetAllBookComment comments = new NetWork.GetAllBookComment();
		comments.bookID = bookStoreInfoNew.id;
		comments.pageIndex = index;
		comments.execute();
		comments.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			public void onFinished(NetWork.NetWorkTask task) {
				list = (ArrayList<Utils.BookCommentsInfo>) task.datas;
				if (isRefresh) {
					adapter.appendData(list, true);
				} else {
					adapter.appendData(list, false);
				}
				// An empty page means nothing more to load, so the adapter is not notified.
				if (list.size() == 0) {
					Toast.makeText(BookCommentsCenterActivity.this, "已经全部加载", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				} else {
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});

	}
	@Override
	protected void onRestart() {
		// Reloads the first page on return, for example after posting a comment.
		requestData2();
		super.onRestart();
	}
	
	/**
	 * Same request as requestData but with no dialog or toast, and it always passes true to
	 * appendData.
	 */
	private void requestData2() {
		NetWork.GetAllBookComment comments = new NetWork.GetAllBookComment();
		comments.bookID = bookStoreInfoNew.id;
		comments.pageIndex = 1;
		comments.execute();
		comments.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				list = (ArrayList<Utils.BookCommentsInfo>) task.datas;
				adapter.appendData(list, true);
				adapter.notifyDataSetChanged();
			}
		});

	}
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
}
