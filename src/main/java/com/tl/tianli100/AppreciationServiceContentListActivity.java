/*
 * Shows one appreciation service's content items as a paged list, reading the service info and the
 * XK and SF strings from the launching intent. RequestData fetches the next page through
 * NetWorkGetAppreciationContent and appends it to mInfos, which is the same list the adapter
 * draws. The scroll listener calls RequestData again when scrolling stops at the bottom.
 * progressDialog doubles as a busy flag, and mEnd stops paging once a short or missing page
 * arrives.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tl.utility.NetWork;
import com.tl.utility.NetWork.NetWorkGetAppreciationContent;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Utils;
import com.tl.utility.Utils.AppreciationContentInfo;
import com.tl.utility.Utils.AppreciationServiceInfo;

import java.util.ArrayList;

public class AppreciationServiceContentListActivity extends Activity {
	Utils.AppreciationServiceInfo mAppreciationServiceInfo;
	public String XK;
	public String SF;
	ListView mListView;
	ArrayList<AppreciationContentInfo> mInfos = new ArrayList<AppreciationContentInfo>();
	AppreciationServiceContentAdapter mAdapter;
	NetWorkGetAppreciationContent mTask;
	/**
	 * Set once a page comes back short or null; blocks further scroll-triggered requests.
	 */
	boolean mEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appreciation_service_content_list);
		mAppreciationServiceInfo = (AppreciationServiceInfo) getIntent().getSerializableExtra("AppreciationServiceInfo");
		XK = getIntent().getStringExtra("XK");
		SF = getIntent().getStringExtra("SF");
		
		TextView titleView = ((TextView)findViewById(R.id.nav_title));
		titleView.setText(mAppreciationServiceInfo.FWXMC);
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView)findViewById(R.id.listView);
		mAdapter = new AppreciationServiceContentAdapter(this);
		// The adapter shares this list object, so appending to mInfos and calling
		// notifyDataSetChanged is enough to show new rows.
		mAdapter.mInfos = mInfos;
		mListView.setAdapter(mAdapter);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		mListView.addFooterView(mLoadingView);
		// The footer is added from the start but stays hidden until a full page suggests there may
		// be more.
		mLoadingView.setVisibility(View.INVISIBLE);
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!mEnd) 
				{
					// After addFooterView the list's adapter count includes the footer, so this
					// fires when the footer row is the last one visible and scrolling has stopped.
					if (view.getLastVisiblePosition() == (view.getAdapter().getCount() - 1)) 
					{
						if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
						{
							RequestData();
						}
						
					}
				}
			}
		});
		
		RequestData();
	}
	private ProgressDialog progressDialog;
	private View mLoadingView;
	private void RequestData()
	{
		if(progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
    		mTask = new NetWorkGetAppreciationContent();
    		mTask.info = mAppreciationServiceInfo;
    		// Pages are 1-based and follow from the rows already held; with RequestCount 20 and 40
    		// rows loaded, page 3 is requested.
    		mTask.PageIndex = mInfos.size() / NetWork.RequestCount + 1;
    		mTask.PageSize = NetWork.RequestCount;
    		mTask.SF = SF;
    		mTask.XK = XK;
    		
    		mTask.setOnFinishedListener(new OnFinishedListener()
    		{

				@Override
				public void onFinished(NetWorkTask task) {
					ArrayList<AppreciationContentInfo> list = (ArrayList<AppreciationContentInfo>) task.datas;
					if(list != null)
					{
						mInfos.addAll(list);
						// A page smaller than PageSize is taken as the last one.
						if(list.size() < mTask.PageSize)
		    			{
		    				mEnd = true;
		    				mLoadingView.setVisibility(View.INVISIBLE);
		    			}
		    			else
		    			{
		    				mEnd = false;
		    				mLoadingView.setVisibility(View.VISIBLE);
		    			}
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						mEnd = true;
	    				mLoadingView.setVisibility(View.INVISIBLE);
					}
					// Cleared in both branches so the next scroll can request again.
					progressDialog.dismiss();
					progressDialog = null;
					
    			}
    		});
    		mTask.execute();	
		}
		
	}
}
