/*
 * Lists the user's listening items in one of two modes chosen by a Segment2Button: selection 0
 * pages through TingInfo records via NetWorkMyTingList, and any other selection pages through
 * TingResultInfo records via NetWorkGetTingResultList. RequestData builds the task for the current
 * mode, and its callback fills mInfos with the raw records and mDatas with title and description
 * rows for the SimpleAdapter. Switching mode sets mReload, so the next response replaces the list
 * instead of appending to it and the list scrolls back to the top. Scrolling to the footer loads
 * the next page unless mEnd is set, and a non-null progressDialog blocks overlapping requests.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tl.utility.NetWork;
import com.tl.utility.NetWork.NetWorkGetTingResultList;
import com.tl.utility.NetWork.NetWorkMyTingList;
import com.tl.utility.NetWork.NetWorkSelf;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Segment2Button;
import com.tl.utility.Segment2Button.OnItemSelectedListener;
import com.tl.utility.Utils.TingInfo;
import com.tl.utility.Utils.TingResultInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTingActivity extends Activity {
	SimpleAdapter mAdapter;
	ListView mListView;
	NetWorkSelf mTask;
	/**
	 * Set by a mode switch. It makes the next request start at page 0 and makes its response clear
	 * both lists first, and it is reset once that response is handled.
	 */
	boolean mReload = false;

	/**
	 * Holds TingInfo or TingResultInfo objects, depending on which mode produced them; the click
	 * handler and the callback cast each entry according to the current segment selection.
	 */
	ArrayList<Object> mInfos = new ArrayList<Object>();
	boolean mEnd = false;
	private ProgressDialog progressDialog;
	private View mLoadingView;
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	Segment2Button segment2Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ting);

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new SimpleAdapter(this, mDatas, R.layout.ting_list_item,
				new String[] { "title", "des" }, new int[] { R.id.title,
						R.id.des });
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		mListView.addFooterView(mLoadingView, null, false);
		mLoadingView.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mEnd)
					return;
				if (view.getLastVisiblePosition() == view.getAdapter()
						.getCount() - 1
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					RequestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				TingInfo tingInfo = new TingInfo();
				if (segment2Button.selected == 0) {
					// In result mode the detail screen still needs a TingInfo, so one is built
					// from the result's title and its listenid, which must parse as an integer.
					tingInfo = (TingInfo) mInfos.get(arg2);
				} else {
					TingResultInfo tingResultInfo = (TingResultInfo) mInfos
							.get(arg2);
					tingInfo.id = Integer.parseInt(tingResultInfo.listenid);
					tingInfo.title = tingResultInfo.title;
				}
				Intent intent = new Intent(MyTingActivity.this,
						TingDetailActivity.class);
				intent.putExtra("TingInfo", tingInfo);
				startActivity(intent);
			}
		});

		segment2Button = (Segment2Button) findViewById(R.id.segmentButton);
		segment2Button.SetInfos(null);

		segment2Button
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelectedListener(int arg0, boolean arg1) {
						mReload = true;
						mEnd = false;
						RequestData();
					}
				});
		RequestData();
	}

	private void RequestData() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			if (segment2Button.selected == 0) {
				NetWorkMyTingList t = new NetWorkMyTingList();
				// On reload the page index restarts at 0; otherwise it is the number of items held
				// divided by the page size.
				if (mReload)
					t.index = 0;
				else
					t.index = mInfos.size() / NetWork.RequestCount;
				t.count = NetWork.RequestCount;
				mTask = t;
			} else {
				NetWorkGetTingResultList t = new NetWorkGetTingResultList();
				if (mReload)
					t.index = 0;
				else
					t.index = mInfos.size() / NetWork.RequestCount;
				t.count = NetWork.RequestCount;
				mTask = t;
			}

			mTask.setOnFinishedListener(new OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWorkTask task) {
					ArrayList<Object> infos = (ArrayList<Object>) task.datas;
					if (mReload) {
						mInfos.clear();
						mDatas.clear();
					}
					if (infos != null) {
						mInfos.addAll(infos);
						if (infos.size() < NetWork.RequestCount) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}

						for (Object object : infos) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (segment2Button.selected == 0) {
								TingInfo tingInfo = (TingInfo) object;
								map.put("title", tingInfo.title);
								map.put("des", "消费点：" + tingInfo.point + "\t下载："
										+ tingInfo.down);
							} else {
								TingResultInfo tingResultInfo = (TingResultInfo) object;
								map.put("title", tingResultInfo.title);
								// Rows with a count of zero get no description, which also keeps
								// the division from running with a zero divisor. The rate is an
								// integer percent: 7 right out of 9 gives 700/9 = 77%.
								if (tingResultInfo.count > 0)
									map.put("des", "共" + tingResultInfo.count
											+ "道题 正确"
											+ tingResultInfo.rightnum
											+ "道题    正确率"
											+ ((tingResultInfo.rightnum * 100) / tingResultInfo.count)
											+ "%");
							}
							mDatas.add(map);
						}
					} else {
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					// The adapter is notified in both branches because a reload may have cleared
					// the lists even when the new page is null.
					mAdapter.notifyDataSetChanged();
					if (mReload) {
						mListView.setSelectionAfterHeaderView();
					}
					mReload = false;
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
			mTask.execute();
		}
	}
}
