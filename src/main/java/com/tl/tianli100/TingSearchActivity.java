/*
 * Searches ting items by keyword and shows the matches in a paged list from which a logged-in user
 * opens or buys an item. Submitting the keyboard search action sets mReload, so RequestData
 * fetches page 0 and replaces the rows, while scrolling to the footer fetches the next page for
 * the current text and appends it. Items and their row maps live in parallel lists behind a
 * SimpleAdapter, and a non-null progressDialog marks a running request so list, check and buy
 * requests do not overlap. A tap checks purchase state, then opens TingDetailActivity or asks for
 * confirmation and buys through MyClick.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TingSearchActivity extends Activity {

	EditText mEditText;
	/**
	 * Current results in display order; a tapped row position indexes into it.
	 */
	ArrayList<Utils.TingInfo> mInfos = new ArrayList<Utils.TingInfo>();
	/**
	 * Row maps with "title" and "des" keys, same order and length as mInfos.
	 */
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	ListView mListView;
	SimpleAdapter mAdapter;
	private ProgressDialog progressDialog;
	NetWork.NetWorkSearchTingList mTask;
	/**
	 * Set when a page comes back short or null; blocks scroll loading until a new search resets
	 * it.
	 */
	boolean mEnd = false;
	private View mLoadingView;
	/**
	 * True from a search submit until a non-null result arrives; makes the request start at page 0
	 * and drop old rows.
	 */
	boolean mReload = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

		mListView = (ListView) findViewById(R.id.listView);
	 	// The adapter keeps a reference to mDatas, so clearing or adding to it shows after
	 	// notifyDataSetChanged.
	 	this.mAdapter = new SimpleAdapter(this, mDatas,R.layout.ting_list_item, new String[]{"title","des"}, new int[]{R.id.title,R.id.des});
	    mListView.setAdapter(this.mAdapter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// Added unselectable so item clicks only come from real rows.
		mListView.addFooterView(mLoadingView, null, false);
		mLoadingView.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
  		  public void onScrollStateChanged(AbsListView view,int scrollState) {  
  	   		  // The adapter count includes the footer, so this fires when scrolling stops with the
  	   		  // footer row in view and paging is not finished.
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
       	      // Continues only when Utils.showLogin returns true and nothing else is running.
       	      if(Utils.showLogin(TingSearchActivity.this) && progressDialog == null){
					progressDialog = ProgressDialog.show(TingSearchActivity.this, "", "请稍候..");			
	       	        NetWork.NetWorkGetTingIsBuy t = new NetWork.NetWorkGetTingIsBuy();
	       	        // With no headers and an unclickable footer, the position is also the mInfos
	       	        // index.
	       	        t.tingInfo = mInfos.get(arg2);
	       	        t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
	       	    	        @Override
	       	    	        public void onFinished(NetWork.NetWorkTask task) {
	       	    	            if(progressDialog != null){
	       	    	    			progressDialog.dismiss();  
	       	    	    			// Cleared first so MyClick can pass its own busy check.
	       	    	    			progressDialog = null;
	       	    	    		}
	       	    	            NetWork.NetWorkGetTingIsBuy t = (NetWork.NetWorkGetTingIsBuy)task;
	       	    	            if(t.bBuy){
                                    Intent intent = new Intent(TingSearchActivity.this, TingDetailActivity.class);
                                    intent.putExtra("TingInfo", t.tingInfo);
                                    startActivity(intent);
	       	    	            }else{
	       	    	                // Every item not yet bought goes through this confirmation,
	       	    	                // whatever its point cost.
	       	    	                AlertDialog.Builder dialog = new AlertDialog.Builder(TingSearchActivity.this);
	       	    	                dialog.setCancelable(false);
	       	    	                dialog.setTitle("");
	       	    	                dialog.setMessage("购买需要扣除" + t.tingInfo.point + "点，是否购买？");  
	       	    	                MyClick myClick = new MyClick();
	       	    	                myClick.tingInfo = t.tingInfo;
	       	    	                dialog.setNegativeButton("购买",myClick);
	       	    	                dialog.setNeutralButton("取消", null);
	       	    	                dialog.show();
	       	    	            }
	       	    	        }
	       	            });
	       	            t.execute();
       	       }
	       }
   	   
   	    }) ;
	    
	    mEditText = (EditText) findViewById(R.id.search);
	    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {              
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the search action with non-blank text starts a new query; mEnd is reset so
	            // a query can page again after the last one ran out.
	            if(actionId == EditorInfo.IME_ACTION_SEARCH && mEditText.getText().toString().trim().length() > 0) {
	            	mReload = true;
	            	mEnd = false;
	            	RequestData();
	                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	            // Returning false leaves the default editor action handling in place.
	            return false;
	        }
	    });
	    
	}
	
	/**
	 * Starts one request unless another is running or the search text is blank; the key is read
	 * from the field at each call, also for scroll paging.
	 */
	private void RequestData() {
		if(progressDialog == null){
			if(mEditText.getText().toString().trim().length() == 0)
				return;
			progressDialog = ProgressDialog.show(this, "", "请稍候..");				
		    mTask = new NetWork.NetWorkSearchTingList();
		    if(mReload){
		    	// A new search always starts from the first page.
		    	mTask.index = 0;
		    }else{
		    	// Otherwise the page follows from the loaded count, e.g. 20 loaded with a page
		    	// size of 20 asks for page 1.
		    	mTask.index = mInfos.size() / NetWork.RequestCount;
		    }
			mTask.count = NetWork.RequestCount;
			mTask.key = mEditText.getText().toString().trim();
			mTask.setOnFinishedListener	(new NetWork.NetWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NetWork.NetWorkTask	task) {
					ArrayList<Utils.TingInfo> infos = (ArrayList<Utils.TingInfo>)task.datas;
					if(infos != null){	
						// Old rows are cleared only once a non-null result arrives, so they stay
						// visible while loading; on a null result mReload stays true.
						if(mReload){
							mInfos.clear();
							mDatas.clear();
						}
						mInfos.addAll(infos);
						// A page shorter than count means no more results, so the footer is
						// hidden.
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
						if(mReload)
							mListView.setSelectionAfterHeaderView();
						mReload = false;
					}else{
						mEnd = true;
						mLoadingView.setVisibility(View.INVISIBLE);
					}
					// progressDialog was set before this listener was attached, so it is non-null
					// here.
					progressDialog.dismiss();  
					progressDialog = null;
				}
			});
			mTask.execute();
		}
	}
	
	/**
	 * Buys the item in tingInfo when the dialog's buy button is pressed; the dialog and button
	 * arguments are ignored.
	 */
	public class MyClick implements DialogInterface.OnClickListener {

        public Utils.TingInfo tingInfo;
        
        @Override
        public void onClick(DialogInterface dialog, int	which) {
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(TingSearchActivity.this, "", "请稍候..");				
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
						// Success opens the detail screen; failure shows the task's error text.
						if(t.bBuy){
							Intent intent = new Intent(TingSearchActivity.this, TingDetailActivity.class);
            			    intent.putExtra("TingInfo", t.tingInfo);
            			    startActivity(intent);
						}else{
						   Toast.makeText(TingSearchActivity.this, t.error,Toast.LENGTH_SHORT).show();
						}	
					}	
				});
			    t.execute();
			}
   	    
        }
    }
}
