/*
 * Activity that lists the comments of the news item stored in the application data under "news",
 * with pull-to-refresh and tap-the-last-row paging. requestNewData and loadMoreData each fetch a
 * page of comments, and for every comment in that page they start one like-state request and one
 * reply request. The zanCount and replayCount fields count finished callbacks against the page
 * size, and each posts a message to the handler when its count is complete. The handler gives the
 * page to the adapter only after both messages arrive. Replies go into the public map, keyed by
 * comment ID, which other code can reach through the static instance.
 */
package com.tl.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.adapter.NewsCommentsAdapter;
import com.tl.app.MyApplication;
import com.tl.tianli100.R;
import com.tl.utility.NetWork.NetWorkGetCommentsList;
import com.tl.utility.NetWork.NetWorkGetReplay;
import com.tl.utility.NetWork.NetWorkIsZanOrNot;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.NetWork.NetWorkTask.SetZanStateListener;
import com.tl.utility.Utils;
import com.tl.utility.Utils.NewsCommentsInfo;
import com.tl.utility.Utils.NewsInfo;
import com.tl.xlistview.XListView;
import com.tl.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class NewsCommentsDetail extends Activity {
	/**
	 * Task for the latest comment-page request; each request replaces it with a new one.
	 */
	private NetWorkGetCommentsList commentsList;
	/**
	 * Most recent page of comments; the finish callbacks and the handler all read this field, so a
	 * newer fetch replaces the page the handler will hand to the adapter.
	 */
	private ArrayList<NewsCommentsInfo> list;
	private XListView commentsListView;
	private NewsCommentsAdapter adapter;
	private TextView back;
	private EditText comment;
	private int newsID;
	/**
	 * While non-null, the first load is still in progress and requestNewData does nothing.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Message codes for the handler: COMMENTS_OK is 300, COMMENTS_FALSE 400, ZAN_LOAD_OK 100 and
	 * REPLAY_LOAD_OK 200, so all four differ.
	 */
	public static final int COMMENTS_OK = 300;
	public static final int COMMENTS_FALSE = COMMENTS_OK+100;
	public static final int ZAN_LOAD_OK = COMMENTS_OK-200;
	public static final int REPLAY_LOAD_OK = COMMENTS_OK-100;
	public static final int NEWS_COMMENTS_DETAIL_REQUEST = 1;
	
	private NetWorkIsZanOrNot zanOrNot;
	/**
	 * Set in onCreate so other code can reach this activity's reply map.
	 */
	public static NewsCommentsDetail instance; 
	/**
	 * Comment ID mapped to that comment's replies, filled by loadReplay.
	 */
	public Map<String, ArrayList<NewsCommentsInfo>> map = new HashMap<String, ArrayList<NewsCommentsInfo>>();
	/**
	 * replayCount and zanCount count finished per-comment callbacks; they are reset to 0 before
	 * each batch and compared with the page size.
	 */
	public int replayCount;
	public int zanCount;
	private SharedPreferences preferences;
	private Editor editor;
	/**
	 * Only the first requestNewData shows a progress dialog; later calls leave dialog null, so the
	 * guard in requestNewData lets them through.
	 */
	boolean isFirst = true;
	/**
	 * Chooses which appendData call the handler makes once a page is complete: true for a new
	 * first page, false for load-more.
	 */
	boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so instance is already available while the layout and init
		// run.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comments_detail);
		init();
	}
	private void init() {
		replayCount = 0;
		zanCount = 0;
		// Requires a NewsInfo under "news" before launch; the ID feeds every comment-list query.
		NewsInfo in = (NewsInfo) ((MyApplication)getApplication()).getData("news");
		newsID = in.ID;
		back = (TextView) findViewById(R.id.news_comments_back);
		commentsListView = (XListView) findViewById(R.id.news_all_comments);
		commentsListView.setBackgroundColor(Color.TRANSPARENT);//0是完全透明
		
		comment = (EditText) findViewById(R.id.comments);
		comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The compose screen opens only when Utils.showLogin returns true; the "replay"
				// value "no" is stored first for that screen.
				if(Utils.showLogin(NewsCommentsDetail.this)){
					((MyApplication)getApplication()).addData("replay", "no");
					Intent intent = new Intent(NewsCommentsDetail.this,SendCommentsActivity.class);
					startActivity(intent);
				}
			}
		});
		adapter = new NewsCommentsAdapter(this);
		isRefresh = true;
		// The first call shows the dialog; the onResume call right after it then finds dialog
		// non-null and skips, which avoids a duplicate request.
		requestNewData();//请求评论列表
		commentsListView.setAdapter(adapter);
		
		// Keeps the last refresh time under "updataTime".
		preferences = getSharedPreferences("NewsCommentsUpdataTime", MODE_PRIVATE);
		editor = preferences.edit();
		commentsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("开始loadmore");
				// Paging starts only when the tapped row is the last one, e.g. with a count of 12
				// only position 11 triggers it.
				if(parent.getCount() == position+1){
					System.out.println("进入loadmore");
					stopLoadData();
					loadMoreData();
					commentsListView.requestLayout();
				}
			}
		});
		
		commentsListView.setXListViewListener(new IXListViewListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRefresh() {
				String updataTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				// Shows the previously saved time, or the current time on the first refresh, then
				// saves the current time for the next refresh.
				String time = preferences.getString("updataTime",updataTime);
				commentsListView.setRefreshTime(time);
				editor.putString("updataTime", updataTime);
				editor.apply();
				replayCount = 0;
				zanCount = 0;
				System.out.println("评论界面刷新");
				
				isRefresh = true;
				stopLoadData();//停止下载更多和刷新
				requestNewData();
				commentsListView.requestLayout();
			}
			
			@Override
			public void onLoadMore() {
			}
			
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		adapter.update();
	}
	//请求数据 从新闻资讯帖子开始
	public void requestNewData() {
		System.out.println("开始请求数据");
		replayCount = 0;
		zanCount = 0;
		// The comment count comes from the stored NewsInfo; null, "" or "0" means there is nothing
		// to fetch, so the list just stops its indicators.
		String commentsNum = ((NewsInfo) ((MyApplication) getApplication()).getData("news")).news_comments;
		// 已经没有评论或者根本没有任何评论
		if (commentsNum == null || commentsNum.equals("") || "0".equals(commentsNum)) {
			// 停止下载
			stopLoadData();
			return;
		}
		if (dialog == null) {
			if (isFirst) {
				dialog = ProgressDialog.show(this, null, "请稍等");
				isFirst = false;
			}
			// A fresh request always asks for positions 1 to 10.
			int sp = 1;// 刚开始时默认加载1--10
			int ep = 10;
			commentsList = new NetWorkGetCommentsList();
			isRefresh = true;
			// With newsID -1, no query string is set on the task.
			if (newsID != -1) {
				commentsList.data = "ArticleID=" + newsID + "&sp=" + sp + "&ep="
						+ ep + "&PommentID=no";
				System.out.println("获取新闻评论列表的参数：" + commentsList.data);
			}
			Utils.getIdentity(this);
			commentsList.indentity = Utils.identity;

			commentsList.execute();
			commentsList
					.setOnFinishedListener(new OnFinishedListener() {

						@Override
						public void onFinished(NetWorkTask task) {
							list = (ArrayList<NewsCommentsInfo>) task.datas;
							
							// A null or empty page sends COMMENTS_FALSE, which dismisses the
							// dialog and shows a network toast.
							if (list == null || list.size() == 0) {
								handler.sendEmptyMessage(COMMENTS_FALSE);
								stopLoadData();
							} else {
								// COMMENTS_OK is only logged; display waits until both the like
								// states and the replies have finished.
								handler.sendEmptyMessage(COMMENTS_OK);
								//下载点赞
								loadZanState(list);
								//回复
								loadReplay(list);
							}
						}
					});

		}
	}
	
	private void stopLoadData() {
		commentsListView.stopRefresh();// 停止下载
		commentsListView.stopLoadMore();
	}
	//加载更多评论
	//点击最后一个item时执行这个方法下载更多数据
	private void loadMoreData() {
		replayCount = 0;
		zanCount = 0;
		System.out.println("查看更多====loadMore");
		// Continues after the rows already in the adapter, e.g. with 10 rows sp is 11 and ep is
		// 21.
		int sp = adapter.getCount()+1;
		System.out.println("加载更多开始位置："+sp);
		int ep = sp + 10;
		System.out.println("加载更多结束位置："+ep);
		commentsList = new NetWorkGetCommentsList();
		if(newsID != -1){
			commentsList.data = "ArticleID="+newsID+"&sp="+sp+"&ep="+ep+"&PommentID=no";
		}
		Utils.getIdentity(this);
		commentsList.indentity = Utils.identity;
		
		commentsList.execute();
		// Makes the handler take the append branch for this page.
		isRefresh = false;
		commentsList.setOnFinishedListener(new OnFinishedListener() {
				
			@Override
			public void onFinished(NetWorkTask task) {
				list = (ArrayList<NewsCommentsInfo>) task.datas;
				// A null or empty page only shows a toast; no handler message is sent, so the
				// adapter keeps its rows.
				if(list == null){
					Toast.makeText(NewsCommentsDetail.this, "已经全部加载", Toast.LENGTH_SHORT).show();
				}else{
					if(list.size() == 0){
						Toast.makeText(NewsCommentsDetail.this, "已经全部加载", Toast.LENGTH_SHORT).show();
					}else{
						//下载点赞
						loadZanState(list);
						//回复
						loadReplay(list);
					}
				}
			}
		});
	}
	/**
	 * Sends one like-state request per comment and keeps only the last task in zanOrNot. Each
	 * callback sets isZan on entries whose ID matches and whose user name equals the current user,
	 * and the callback that brings zanCount up to list.size() posts ZAN_LOAD_OK.
	 */
	private void loadZanState(ArrayList<NewsCommentsInfo> list) {
		System.out.println("开始下载点赞状态");
		for (int i = 0; i < list.size(); i++) {
			zanOrNot = new NetWorkIsZanOrNot();
			Utils.getIdentity(this);
			zanOrNot.indentity = Utils.identity;
			zanOrNot.data = "PommentID=" + Utils.getUser(this) + "&commentID="+ list.get(i).commentsID;
			System.out.println("获取状态传递过去的数据==" + zanOrNot.data);
			zanOrNot.execute();
			zanOrNot.setZanStateListener(new SetZanStateListener() {
						
				@Override
				public void onFinished(String commentsID, String userName, boolean isZan) {
					zanCount++;
					System.out.println("下载完成一个点赞");
					for (int j = 0; j < list.size(); j++) {
						System.out.println("");
						System.out.println("当前评论ID=="+list.get(j).commentsID+"   完成状态下载的评论id=="+commentsID);
						System.out.println("当前评论的用户名=="+list.get(j).userName+"   完成状态下载用户名=="+userName);
						if(list.get(j).commentsID.equals(commentsID)
								&& Utils.getUser(NewsCommentsDetail.this).equals(userName)){
							System.out.println("匹配上一个赞状态");
							System.out.println("listSize="+list.size());
							list.get(j).isZan = isZan;
						}
					}
					if(zanCount == list.size()){
						handler.sendEmptyMessage(ZAN_LOAD_OK);
					}
				}
			});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, e.g. after composing a comment, but only when no
		// first-load dialog is showing.
		requestNewData();
	}
	private void loadReplay(final ArrayList<NewsCommentsInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			NetWorkGetReplay getReplay = new NetWorkGetReplay();
			// The reply query key joins the comment ID and the comment's user name with "-".
			getReplay.data = "PommentID="+list.get(i).commentsID+"-"+list.get(i).userName;
			System.out.println("获取回复的参数   "+getReplay.data);
			Utils.getIdentity(this);
			getReplay.indentity = Utils.identity;
			getReplay.execute();
			getReplay.setOnFinishedListener(new OnFinishedListener() {
				
				@Override
				public void onFinished(NetWorkTask task) {
					final ArrayList<NewsCommentsInfo> mylist = (ArrayList<NewsCommentsInfo>) task.datas;
					
					// Counted before the empty check, so comments without replies still count
					// toward REPLAY_LOAD_OK.
					replayCount++;
					System.out.println("list的大小："+list.size());
					System.out.println("回复加载了"+replayCount+"个");
					if(replayCount == list.size()){
						handler.sendEmptyMessage(REPLAY_LOAD_OK);
					}
					if(mylist == null||mylist.size() == 0)
						return;
					// The key is the part of the first reply's PCommentsID before "-", e.g.
					// "57-abc" gives "57"; a later result for the same key replaces the earlier
					// one.
					String commentID = mylist.get(0).PCommentsID.split("-")[0];
					System.out.println("拿到回复中对应的commentID"+commentID);
					//map集合的key为当前回复中对应评论的ID就是这个
					map.put(commentID, mylist);
					System.out.println("存储每条评论的map集合的个数=="+map.size());
				}
			});
		}
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, ArrayList<NewsCommentsInfo>> getReplayMap(){
		return map;
	}
	public static final int Reply = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		boolean zan = false;
		boolean replay = false;
		public void handleMessage(android.os.Message msg) {
			if(msg.what == COMMENTS_FALSE){
				if(dialog != null){
					dialog.dismiss();
					// Clearing dialog lets the next requestNewData go ahead.
					dialog = null;
				}
				Toast.makeText(NewsCommentsDetail.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}else{
				if(msg.what == COMMENTS_OK){
					System.out.println("评论加载完成");
				}
				if(msg.what == ZAN_LOAD_OK){
					System.out.println("点赞状态加载完成");
					zan = true;
				}
				if(msg.what == REPLAY_LOAD_OK){
					System.out.println("回复加载完成");
					replay = true;
				}
				if(zan && replay){
					zan = false;
					replay = false;
					System.out.println("都加载结束了 isrefresh == "+isRefresh);
					// The refresh branch also closes the first-load dialog; the load-more branch
					// leaves it alone.
					if(isRefresh){
						//刷新新的数据
						
						adapter.appendData(list,true);
						adapter.update();
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
					}else{
						//加载更多
						System.out.println("加载更多");
						adapter.appendData(list,false);
						System.out.println("加载了"+list.size()+"个");
						System.out.println("适配器中数据个数== "+adapter.getCount());
						adapter.update();
					}
				}
			}
		};
	};
}
