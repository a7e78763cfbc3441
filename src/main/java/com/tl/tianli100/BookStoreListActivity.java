/*
 * Shows the books of one category, passed in as the BookStoreCategory extra, a page at a time.
 * RequestData appends each page to mInfos, which the adapter shares, and scrolling to the loading
 * footer while pages remain calls it again. The progress dialog doubles as an in-flight flag.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class BookStoreListActivity extends Activity {

	Utils.BookStoreCategoryNew mBookStoreCategory;
	ListView mListView;
	NetWork.NetWorkGetBookStoreListNew mTask;
	ArrayList<Utils.BookStoreInfoNew> mInfos = new ArrayList<>();
	MyBookStoreAdpter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_store_list);
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mBookStoreCategory = (Utils.BookStoreCategoryNew) getIntent().getExtras()
				.getSerializable("BookStoreCategory");
		((TextView) findViewById(R.id.nav_title))
				.setText(mBookStoreCategory.name);

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyBookStoreAdpter(this,
				R.layout.book_store_index_list_item, R.id.textView1);
		mAdapter.bookStoreInfos = mInfos;
		mAdapter.isMyBookStore = false;
		mListView.setAdapter(mAdapter);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		mListView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The adapter seen here counts the footer, so this fires when the footer row is
				// the last one visible and scrolling has stopped; mEnd blocks it once a short or
				// failed page has arrived.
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

	boolean mEnd = false;

	private ProgressDialog progressDialog;

	private View mLoadingView;

	private void RequestData() {
		// A dialog still showing means a request is running, and the call does nothing.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");

			mTask = new NetWork.NetWorkGetBookStoreListNew();
			mTask.id = mBookStoreCategory.id;
			// Pages start at 1 and follow from what is loaded: with a page size of 10, 20 or 25
			// books held both ask for page 3.
			mTask.index = mInfos.size() / mTask.count + 1;
			mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					ArrayList<Utils.BookStoreInfoNew> infos = (ArrayList<Utils.BookStoreInfoNew>) task.datas;
					if (infos != null) {

						mInfos.addAll(infos);

						// A page shorter than the page size is taken as the last one; a full page
						// keeps the footer visible as the trigger for the next load.
						if (infos.size() < mTask.count) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}

						mAdapter.notifyDataSetChanged();
					} else {
						// A failed request (null data) also ends paging, and scrolling starts no
						// retry.
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}

					progressDialog.dismiss();
					// Clearing the field lets RequestData run again.
					progressDialog = null;

				}
			});
			mTask.execute();

		}

	}

}
