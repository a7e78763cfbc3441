/*
 * Shows a paged list of TestInfo items fetched by NetWorkMyTestList and loads the next page when
 * the user stops scrolling at the last row. RequestData builds a task whose page index comes from
 * how many items are already held. Its finished callback appends the items to mInfos and matching
 * display rows to mDatas, which the SimpleAdapter reads. mEnd and the footer loading view record
 * whether a short page has ended the list, and a non-null progressDialog marks a request in flight
 * so only one runs at a time. Tapping a row opens TestDetailActivity with the matching TestInfo.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tl.utility.NetWork;
import com.tl.utility.NetWork.NetWorkMyTestList;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Utils.TestInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTestListActivity extends Activity {
	public static final String Tag_Title = "Tag_Title";
	public static final String Tag_Type = "Tag_Type";
	SimpleAdapter mAdapter;
	ListView mListView;
	NetWorkMyTestList mTask;
	/**
	 * Holds every fetched TestInfo in list order; index i matches row i of mDatas, which the item
	 * click relies on to pick the item passed to the detail screen.
	 */
	ArrayList<TestInfo> mInfos = new ArrayList<TestInfo>();
	boolean mEnd = false;
	private ProgressDialog progressDialog;
	private View mLoadingView;
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test_list);

		((TextView) findViewById(R.id.nav_title)).setText(getIntent()
				.getStringExtra(Tag_Title));
		type = getIntent().getIntExtra(Tag_Type, 0);
		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new SimpleAdapter(this, mDatas, R.layout.my_test_list_item,
				new String[] { "title" }, new int[] { R.id.title });
		mListView.setAdapter(mAdapter);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// The footer is added as a non-selectable row, so the adapter count the scroll listener
		// reads includes it, and the last visible position equals count - 1 only when the footer
		// itself is on screen.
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
				Intent intent = new Intent(MyTestListActivity.this,
						TestDetailActivity.class);
				intent.putExtra(Tag_Type, type);
				intent.putExtra("Tag_DateType", 1);
				intent.putExtra("TestInfo", mInfos.get(arg2));
				startActivity(intent);
			}
		});

		RequestData();
	}

	private void RequestData() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");

			NetWorkMyTestList t = new NetWorkMyTestList();
			// The page index is the number of items held divided by the page size; if RequestCount
			// were 10 and 20 items were held, index would be 2. A page shorter than RequestCount
			// sets mEnd, so scrolling asks for no further pages.
			t.index = mInfos.size() / NetWork.RequestCount;
			t.count = NetWork.RequestCount;
			mTask = t;
			mTask.type = type;
			Log.i("获取错题提交数据type", type + "");

			mTask.setOnFinishedListener(new OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWorkTask task) {
					// Row numbers continue from the rows already shown: with 10 rows on screen,
					// the first new row is labelled "11," followed by its title.
					int i = mDatas.size() + 1;
					ArrayList<TestInfo> infos = (ArrayList<TestInfo>) task.datas;
					if (infos != null) {
						mInfos.addAll(infos);
						if (infos.size() < NetWork.RequestCount) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}

						for (TestInfo object : infos) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", i++ + "," + object.title.text);
							mDatas.add(map);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					// Clearing the dialog reference is what lets RequestData start the next page.
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
			mTask.execute();
		}
	}
}
