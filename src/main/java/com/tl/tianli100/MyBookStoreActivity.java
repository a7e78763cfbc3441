/*
 * Shows the user's locally stored books through MyBookStoreAdpter in its my-bookstore mode.
 * RequestData replaces the whole list with Utils.getLocalBookInfo(). The same reload runs on
 * create and whenever a stopped scroll shows the footer while mEnd is false. The right nav button
 * switches to MainActivity after setting its shared current field.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class MyBookStoreActivity extends Activity {
	ArrayList<Utils.BookStoreInfoNew> mInfos = new ArrayList<Utils.BookStoreInfoNew>();
	MyBookStoreAdpter mAdapter;
	ListView mListView;
	private View mLoadingView;
	boolean mEnd = false;
	NetWork.NetWorkMyBookList mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_book_store);

		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBookStoreActivity.this.finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyBookStoreActivity.this,
						MainActivity.class);

				// Sets a static field on MainActivity to 5 before launching it, then finishes this
				// screen so it is not left on the back stack.
				MainActivity.context.current = 5;
				startActivity(intent);
				MyBookStoreActivity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyBookStoreAdpter(this,
				R.layout.book_store_index_list_item, R.id.textView1);
		// The adapter holds this same list, so the clear and addAll in RequestData show up after
		// notifyDataSetChanged.
		mAdapter.bookStoreInfos = mInfos;
		mAdapter.isMyBookStore = true;
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		mListView.addFooterView(mLoadingView);
		// The footer stays hidden in this screen, but it still occupies the last adapter position
		// that the scroll check compares against.
		mLoadingView.setVisibility(View.INVISIBLE);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
				if (!mEnd
						&& view.getLastVisiblePosition() == view.getAdapter()
								.getCount() - 1
						&& scrollState == SCROLL_STATE_IDLE) {
					RequestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		RequestData();
	}

	private void RequestData() {
		// Clearing first makes each call a full replacement, so repeated scroll-triggered reloads
		// do not duplicate books.
		mInfos.clear();
		mInfos.addAll(Utils.getLocalBookInfo());
		mAdapter.notifyDataSetChanged();
	}
}
