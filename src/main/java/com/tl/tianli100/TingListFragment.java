/*
 * Shows a paged list of ting items fetched from the network and lets a logged-in user open or buy
 * one. RequestData asks for the next page by offset, appends the result to mInfos and to the
 * parallel row maps in mDatas that the SimpleAdapter draws, and uses the page length to decide
 * whether more pages exist. A tap first checks purchase state with NetWorkGetTingIsBuy, then opens
 * TingDetailActivity, buys at once when the point cost is zero, or asks for confirmation and buys
 * through MyClick. While progressDialog is non-null it acts as a busy flag, so list, check and buy
 * requests do not overlap.
 */
package com.tl.tianli100;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TingListFragment extends Fragment {
	
	/**
	 * Loaded items in display order; a row position indexes straight into this list when an item
	 * is tapped.
	 */
	ArrayList<Utils.TingInfo> mInfos = new ArrayList<Utils.TingInfo>();
	/**
	 * One map per item with "title" and "des" keys, kept in the same order and length as mInfos;
	 * the adapter reads this list directly.
	 */
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	ListView mListView;
	SimpleAdapter mAdapter;
	/**
	 * Non-null exactly while a request started here is running; every entry point tests it before
	 * starting a new one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Latest page request; onHiddenChanged reads its datas to decide whether anything has been
	 * loaded yet.
	 */
	NetWork.NetWorkGetTingList mTask;
	/**
	 * Set once a page comes back short or null, which stops scroll-triggered loading.
	 */
	boolean mEnd = false;
	private View mLoadingView;
	View messageLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// The inflated root is kept because onActivityCreated finds all child views through it.
		messageLayout = inflater.inflate(
                R.layout.activity_ting_list, container, false);
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageLayout.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	startActivity(new Intent(getActivity(), TingSearchActivity.class));
	            }
	        });
		mListView = (ListView) messageLayout.findViewById(R.id.listView);
	 	// The adapter holds mDatas itself, so rows added later appear after notifyDataSetChanged
	 	// without rebuilding it.
	 	this.mAdapter = new SimpleAdapter(getActivity(), mDatas,R.layout.ting_list_item, new String[]{"title","des"}, new int[]{R.id.title,R.id.des});
	    mListView.setAdapter(this.mAdapter);
		LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater1.inflate(R.layout.loadingappitem, null);	
		// Passing false makes the footer unselectable, so taps reach onItemClick only for real
		// rows.
		mListView.addFooterView(mLoadingView, null, false);
		// Hidden until a full page arrives, so it shows only when another page may follow.
		mLoadingView.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
			  public void onScrollStateChanged(AbsListView view,int scrollState) {  
		   		  // The adapter count includes the footer, so getCount()-1 is the footer position;
		   		  // e.g. 20 items give count 21 and loading starts when scrolling stops with
		   		  // position 20 visible.
		   		  if(!mEnd && view.getLastVisiblePosition()== view.getAdapter().getCount()-1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)  { 
		   			   RequestData();
		   	      }  
		   		}  
		   	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) { 	   
		   	 }  
			});
	    
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	       	   @Override  
		       public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {  
	       	      // Continues only when Utils.showLogin returns true and no other request holds
	       	      // progressDialog.
	       	      if(Utils.showLogin(getActivity()) && progressDialog == null){
						progressDialog = ProgressDialog.show(getActivity(), "", "请稍候..");			
		       	        NetWork.NetWorkGetTingIsBuy t = new NetWork.NetWorkGetTingIsBuy();
		       	        // The position maps to mInfos directly because there are no headers and
		       	        // the footer cannot be clicked.
		       	        t.tingInfo = mInfos.get(arg2);
		       	        t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
		       	    	        @Override
		       	    	        public void onFinished(NetWork.NetWorkTask task) {
		       	    	            if(progressDialog != null){
		       	    	    			progressDialog.dismiss();  
		       	    	    			// Cleared before branching so MyClick, which also tests
		       	    	    			// progressDialog, can start the purchase.
		       	    	    			progressDialog = null;
		       	    	    		}
		       	    	            NetWork.NetWorkGetTingIsBuy t = (NetWork.NetWorkGetTingIsBuy)task;
		       	    	            if(t.bBuy){
		       	    	                Intent intent = new Intent(getActivity(), TingDetailActivity.class);
		       	    	                intent.putExtra("TingInfo", t.tingInfo);
		       	    	                startActivity(intent);
		       	    	            }else{
		       	    	                // Zero-cost items skip the confirmation dialog; MyClick is
		       	    	                // called with a null dialog, which it never reads.
		       	    	                if(t.tingInfo.point == 0){
		       	    	                    TingListFragment.MyClick myClick = new TingListFragment.MyClick();
		       	    	                    myClick.tingInfo = t.tingInfo;
		       	    	                    myClick.onClick(null, 0);
		       	    	                }else{
			       	    	                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			       	    	                dialog.setCancelable(false);
			       	    	                dialog.setTitle("");
			       	    	                dialog.setMessage("购买需要扣除" + t.tingInfo.point + "点，是否购买？");  
			       	    	                TingListFragment.MyClick myClick = new TingListFragment.MyClick();
			       	    	                myClick.tingInfo = t.tingInfo;
			       	    	                // Only the buy button has a listener; the neutral
			       	    	                // button just closes the dialog, and
			       	    	                // setCancelable(false) forces a choice.
			       	    	                dialog.setNegativeButton("购买",myClick);
			       	    	                dialog.setNeutralButton("取消", null);
			       	    	                dialog.show();
		       	    	                }
		       	    	            }
		       	    	        }
		       	            });
		       	            t.execute();
	       	       }  
		       }  
	   
	   	 }) ;
	}
	
	/**
	 * Starts one page request unless another request is running; results are appended, never
	 * replacing earlier pages.
	 */
	private void RequestData() {
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(getActivity(), "", "请稍候..");				
		    mTask = new NetWork.NetWorkGetTingList();
		    // getIdentity runs first so Utils.identity is filled before it is copied into the
		    // task.
		    Utils.getIdentity(getActivity());
		    mTask.identity = Utils.identity;
			// Integer division gives the page number, e.g. 40 loaded items with a page size of 20
			// request page 2.
			mTask.index = mInfos.size() / NetWork.RequestCount;
			mTask.count = NetWork.RequestCount;
			mTask.setOnFinishedListener	(new NetWork.NetWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWork.NetWorkTask	task) {
					ArrayList<Utils.TingInfo> infos = (ArrayList<Utils.TingInfo>)task.datas;
					if(infos != null){
						mInfos.addAll(infos);
						// A short page marks the end, e.g. 7 items for a count of 20 sets mEnd and
						// hides the footer.
						if(infos.size() < mTask.count){
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						}else{
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}
						for(Utils.TingInfo tingInfo : infos){
							HashMap<String, Object> map = new HashMap<String, Object>();    
						    map.put("title", tingInfo.title);
						    map.put("des", "消费点：" + tingInfo.point + "\t下载：" + tingInfo.down);
						    mDatas.add(map);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						// A null result is treated as the end too, so scrolling does not keep
						// retrying.
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					// No null check is needed here because this listener is only attached after
					// progressDialog was shown above.
					progressDialog.dismiss();  
					progressDialog = null;
				}
			});
			mTask.execute();
		}
	}
	
	@Override 
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Loads when shown if no page request has run yet or the last one returned nothing.
		if(!hidden && (mTask == null || mTask.datas == null || mTask.datas.size() == 0)){
			RequestData();
		}
	}
	
	@Override 
	public void onResume() {
		super.onResume();
	}
	
	@Override 
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Buys the item in tingInfo; used both as a dialog button listener and called directly for
	 * free items, ignoring both arguments.
	 */
	public class MyClick implements DialogInterface.OnClickListener {

	        public Utils.TingInfo tingInfo;
	        
	        @Override
	        public void onClick(DialogInterface dialog, int	which) {
				if(progressDialog == null){
					progressDialog = ProgressDialog.show(getActivity(), "", "请稍候..");				
				    NetWork.NetWorkBuyTing t = new NetWork.NetWorkBuyTing();
				    t.tingInfo = tingInfo;
					t.setOnFinishedListener	(new NetWork.NetWorkTask.OnFinishedListener() {		
						@Override
						public void	onFinished(NetWork.NetWorkTask task) {			
							if(progressDialog != null){
								progressDialog.dismiss();  
								progressDialog = null;
							}
							NetWork.NetWorkBuyTing t = (NetWork.NetWorkBuyTing)task;
							// On success the detail screen opens; otherwise the task's error text
							// is shown.
							if(t.bBuy){
                                Intent intent = new Intent(getActivity(), TingDetailActivity.class);
                                intent.putExtra("TingInfo", t.tingInfo);
                                startActivity(intent);
							}else{
							    Toast.makeText(getActivity(), t.error,Toast.LENGTH_SHORT).show();
							}
							// A NetWorkCheckLogin for the current user name runs after every
							// purchase attempt, whatever its result, without the busy check; its
							// outcome is not read here.
							NetWork.NetWorkCheckLogin t1 = new	NetWork.NetWorkCheckLogin();			
							t1.userName = Utils.GetUserInfo().mUserName;			
							t1.execute();	
						}	
					});
				    t.execute();
				}
	   	    
	        }
	    }
}
