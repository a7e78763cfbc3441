/*
 * Lists the user's books that carry appreciation codes, one page at a time, from a network task.
 * Each finished page is appended twice: to mInfos as the raw records and to mDatas as display maps
 * bound through ImageAdapter. A footer loading row is shown while more pages may exist. Stopping a
 * scroll with that footer in view asks for the next page. Tapping a row passes its record to
 * MyAppreciationServiceListActivity.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAppreciationBookListActivity extends Activity {
	/**
	 * Kept parallel to mDatas: index i in both lists is the same book, and onItemClick relies on
	 * this to map a row position to its record.
	 */
	ArrayList<Utils.AppreciationCodeInfo> mInfos = new ArrayList<Utils.AppreciationCodeInfo>();
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	ImageAdapter mAdapter;
	ListView mListView;
	NetWork.NetWorkGetMyAppreciationBook mTask;
	/**
	 * Becomes true once a page comes back null or shorter than PageSize, which stops
	 * scroll-triggered loading.
	 */
	boolean mEnd = false;
	private View mLoadingView;
	/**
	 * Non-null only while a request is in flight, so RequestData uses it as the guard against
	 * starting overlapping requests.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_appreciation_book_list);

		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		// Text keys in each mDatas map go to the matching view ids in order; the cover image is
		// bound separately through mImages.
		mAdapter = new ImageAdapter(this, mDatas,
				R.layout.my_appreciation_book_list_item, new String[] { "title",
						"code", "no", "yes" }, new int[] { R.id.title,
						R.id.code, R.id.no, R.id.yes });
		mAdapter.mImages.put(R.id.face, "face");
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// The footer counts as a list position in the wrapping adapter returned by getAdapter(),
		// so "last visible == count - 1" in the scroll listener means the footer itself is on
		// screen.
		mListView.addFooterView(mLoadingView);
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

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 >= mInfos.size()) return; // the loading footer has no book behind it
				Intent intent = new Intent(
						MyAppreciationBookListActivity.this,
						MyAppreciationServiceListActivity.class);
				intent.putExtra("AppreciationCodeInfo", mInfos.get(arg2));
				startActivity(intent);
			}
		});

		RequestData();
	}

	private void RequestData() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			mTask = new NetWork.NetWorkGetMyAppreciationBook();
			// Pages are 1-based and derived from what is already loaded: with a PageSize of 10 and
			// 20 records held, 20 / 10 + 1 requests page 3.
			mTask.PageIndex = mInfos.size() / mTask.PageSize + 1;
			mTask.PageSize = mTask.PageSize;
			mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					ArrayList<Utils.AppreciationCodeInfo> infos = (ArrayList<Utils.AppreciationCodeInfo>) task.datas;
					if (infos != null) {
						mInfos.addAll(infos);
						// A short page is taken as the last one, which hides the footer and ends
						// paging.
						if (infos.size() < mTask.PageSize) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}

						for (Utils.AppreciationCodeInfo appreciationCodeInfo : infos) {

							HashMap<String, Object> map = new HashMap<String, Object>();
							// 增加表格显示
							map.put("face", appreciationCodeInfo.TSFM);
							map.put("title", "图书：" + appreciationCodeInfo.TSMC);
							map.put("code", "验证码："+appreciationCodeInfo.FWM);
							// Exactly one of the two status columns gets text and the other is
							// blanked, depending on SFYZ.
							if (!appreciationCodeInfo.SFYZ) {
								map.put("no", "未领取增值");
								map.put("yes", "");
							} else {
								map.put("yes", "已领取增值");
								map.put("no", "");
							}
							mDatas.add(map);

						}
						mAdapter.notifyDataSetChanged();
					} else {
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					// Clearing the dialog reference here is what lets the next RequestData call go
					// through.
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
			mTask.execute();

		}

	}
}
