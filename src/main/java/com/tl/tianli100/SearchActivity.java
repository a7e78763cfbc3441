/*
 * Searches a paged book list and opens a book the user taps. The search uses the key typed in the
 * search box, or starts straight away when the launching intent carries a "code" extra.
 * RequestData fills mInfos, which the adapter reads directly. Scrolling idle onto the footer
 * fetches the next page until mEnd is set. The progressDialog field doubles as an in-flight guard
 * shared by RequestData and showView.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.utility.NetWork;
import com.tl.utility.NetWork.NetWorkGetAppreciationBook;
import com.tl.utility.NetWork.NetWorkGetMyAppreciationBook;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.Utils;
import com.tl.utility.Utils.AppreciationBookInfo;
import com.tl.utility.Utils.AppreciationCodeInfo;

import java.util.ArrayList;

public class SearchActivity extends Activity {
	EditText mEditText;
	ListView mListView;
	BookAdapter mAdapter;
	/**
	 * True while the next response should replace the list and jump to the top rather than append;
	 * set by a search action and reset only once data arrives.
	 */
	boolean mReload = false;

	ArrayList<AppreciationBookInfo> mInfos = new ArrayList<Utils.AppreciationBookInfo>();
	private View mLoadingView;
	String code;

	/**
	 * Set once a page comes back shorter than the page size or empty, which stops scroll-triggered
	 * loading until a new search resets it.
	 */
	boolean mEnd = false;
	NetWorkGetAppreciationBook mTask;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		code = getIntent().getStringExtra("code");
		
		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView)findViewById(R.id.listView);
		mAdapter = new BookAdapter(this);
		mAdapter.mInfos = mInfos;
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// The footer stays in the list for good and is only made visible while more pages may
		// exist; it counts as the last adapter position.
		mListView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!mEnd)
				if ((view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					RequestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// the loading footer has no book behind it
				if (arg2 < mInfos.size() && Utils.showLogin(SearchActivity.this))
				{
					Intent intent = new Intent(SearchActivity.this, AppreciationVerificationActivity.class);
					intent.putExtra("AppreciationBookInfo", mInfos.get(arg2));
					intent.putExtra("code", code);
					startActivity(intent);
				}
			}
		});
		
    	mEditText = (EditText)findViewById(R.id.search);
    	mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					if (mEditText.getText().toString().trim().length() > 0)
					{
						mReload = true;
						mEnd = false;
						RequestData();
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					break;
				}
				return false;
			}
		});
    	
    	// With a code passed in, the first page is loaded at once even though the search box is
    	// still empty.
    	if (code != null)
    	RequestData();
	}

	private void RequestData() {
		// A non-null dialog means a request is still pending; this keeps the same page from being
		// fetched and appended twice.
		if (progressDialog != null) return;
		if (mEditText.getText().toString().trim().length() != 0 || code != null) {
			progressDialog = ProgressDialog.show(SearchActivity.this, "", "请稍候..");
			
			mTask = new NetWorkGetAppreciationBook();

			if (mReload)
				mTask.PageIndex = 1;
		 	else {
		 		// The next page number follows from the rows held so far; for example, with 40
		 		// rows and a page size of 20 it asks for page 3.
		 		mTask.PageIndex = mInfos.size() / NetWork.RequestCount + 1;
			}

			mTask.PageSize = NetWork.RequestCount;
		 	mTask.Key = mEditText.getText().toString().trim();
		 	mTask.FWM = code;
		 	mTask.setOnFinishedListener(new NetWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWorkTask task) {
					ArrayList<AppreciationBookInfo> infos = (ArrayList<AppreciationBookInfo>)task.datas;
					if (infos != null) {
						if (mReload)
							mInfos.clear();
						mInfos.addAll(infos);

						// A page shorter than requested is treated as the last one, for example 7
						// rows against a page size of 20.
						if (infos.size() < mTask.PageSize) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						}
						else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}
						
						mAdapter.notifyDataSetChanged();
						// Only a fresh search scrolls back to the top; appended pages keep the
						// user's scroll position.
						if (mReload)
							mListView.setSelectionAfterHeaderView();
						mReload = false;
					}
					else {
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					
					// Clearing the field reopens the guard checked at the top of RequestData and
					// showView.
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
		 	mTask.execute();
		}
	}

	/**
	 * Fetches the user's own codes for the book at pos in mInfos. The first code whose TSID
	 * matches opens the service list. When none matches or the list is empty, it opens the
	 * verification screen with this activity's code.
	 */
	public void showView(final Activity activity, final int pos) {
		if (progressDialog != null) return;
		progressDialog = ProgressDialog.show(activity, "", "请稍候..");
		NetWorkGetMyAppreciationBook t = new NetWorkGetMyAppreciationBook();
		t.userInfo = pos;
		t.setOnFinishedListener(new NetWorkTask.OnFinishedListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onFinished(NetWorkTask task) {
				AppreciationBookInfo appreciationBookInfo = mInfos.get((Integer)task.userInfo);
				boolean bStart = false;
				if (task.datas != null && task.datas.size() > 0) {
					for (Object object : task.datas) {
						AppreciationCodeInfo info = (AppreciationCodeInfo)object;
						if (appreciationBookInfo.TSID.equals(info.TSID)) {
							Intent intent = new Intent(activity, AppreciationServiceListActivity.class);
							intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
							intent.putExtra("code", info.FWM);
							intent.putExtra("XK", info.XK);
							intent.putExtra("SF", info.SF);
							activity.startActivity(intent);
							bStart = true;
							break;
						}
					}
				}
				
		 		if (!bStart) {
					Intent intent = new Intent(activity, AppreciationVerificationActivity.class);
					intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
					intent.putExtra("code", code);
					activity.startActivity(intent);
				}

				progressDialog.dismiss();
				progressDialog = null;
			}
		});
		t.execute();
	}
}
