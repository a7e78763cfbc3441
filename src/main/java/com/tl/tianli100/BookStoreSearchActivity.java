/*
 * Searches the book store by keyword and shows the results a page at a time. A search from the
 * keyboard sets mReload, so requestDataNew asks for page 1 and the answer replaces the old
 * results; scrolling to the loading footer asks for the next page of the same keyword and appends
 * it. mInfos is shared with the adapter, and the progress dialog keeps to one request at a time.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class BookStoreSearchActivity extends Activity {

	EditText mEditText;
	ListView mListView;
	private ProgressDialog progressDialog;
	private View mLoadingView;
	/**
	 * Set by a new search and cleared only after a successful answer; while set, requests ask for
	 * page 1 and the answer replaces mInfos.
	 */
	boolean mReload = false;
	/** The keyword of the results shown, which later pages keep to. */
	String mKey;
	int index = 0;
	ArrayList<Utils.BookStoreInfoNew> mInfos = new ArrayList<Utils.BookStoreInfoNew>();
	boolean mEnd = false;
	MyBookStoreAdpter mAdapter;
	NetWork.NetWorkSearchBook mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);

		mAdapter = new MyBookStoreAdpter(BookStoreSearchActivity.this,
				R.layout.book_store_index_list_item, R.id.textView1);
		mAdapter.bookStoreInfos = mInfos;
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		mListView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The adapter seen here counts the footer, so this fires when the footer row is
				// visible and scrolling has stopped.
				if (!mEnd
						&& view.getLastVisiblePosition() == view.getAdapter()
								.getCount() - 1
						&& scrollState == SCROLL_STATE_IDLE) {
					requestDataNew();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the loading footer has no book behind it; a row holds three books
				if (position * 3 >= mInfos.size()) {
					return;
				}
				Intent intent = new Intent(BookStoreSearchActivity.this,
						BookStoreDetailActivity.class);
				intent.putExtra("BookStoreInfo", mInfos.get(position * 3));
				startActivity(intent);
			}
		});

		mEditText = (EditText) findViewById(R.id.search);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the keyboard's search action starts a search, and a blank box is ignored;
				// mEnd is reset so paging works again for the new keyword.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (mEditText.getText().toString().trim().length() > 0) {
						mReload = true;
						mEnd = false;
						requestDataNew();
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								v.getWindowToken(), 0); // 强制隐藏键盘

					}
				}
				// Returning false leaves the event to the editor's default handling as well.
				return false;
			}
		});
	}

	private void requestDataNew() {

		// No request while one is running (dialog showing) or while the box is blank, even for the
		// next page of an earlier keyword.
		if (progressDialog == null
				&& mEditText.getText().toString().trim().length() != 0) {

			progressDialog = ProgressDialog.show(BookStoreSearchActivity.this,
					"", "请稍候..");

			mTask = new NetWork.NetWorkSearchBook();

			System.out.println("mReload" + mReload);
			if (mReload) {
				mTask.index = 1;
			} else

				mTask.index = (mInfos.size() / NetWork.RequestCount) == 0 ? 1
						: (mInfos.size() / NetWork.RequestCount + 1);
			System.out.println("index==" + mTask.index);
			mTask.count = NetWork.RequestCount;
			// The keyword is read from the box when a search starts (or on a first load with no
			// search yet); later pages keep to it, whatever the box holds by then.
			if (mReload || mKey == null) {
				mKey = mEditText.getText().toString().trim();
			}
			mTask.key = mKey;

			mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NetWorkTask task) {

					ArrayList<Utils.BookStoreInfoNew> infos = (ArrayList<Utils.BookStoreInfoNew>) task.datas;
					if (infos != null) {
						// Old results are dropped only once the new search has answered, so a
						// failed search leaves them in place.
						if (mReload) {
							mInfos.clear();
						}

						mInfos.addAll(infos);

						// A page shorter than RequestCount ends paging and hides the footer.
						if (infos.size() < mTask.count) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}

						mAdapter.notifyDataSetChanged();

						if (mReload) {
							// After a new search the list goes back to its first row.
							mListView.setSelectionAfterHeaderView();
						}

						mReload = false;
					} else {
						// A failed request stops paging; mReload stays set, so the next request
						// still asks for page 1.
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}

					progressDialog.dismiss();
					progressDialog = null;
				}
			});
			mTask.execute();
		}
	}
}
