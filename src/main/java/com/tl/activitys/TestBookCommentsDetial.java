/*
 * Shows the comments posted for one book. The BookTestInfo in the intent supplies the book ID, and
 * a GetAllComments task fetches every comment for it; when the task finishes, the top-level
 * comments feed a list adapter. Each row shows the author, date, text, upvote and reply counts,
 * plus an inline reply box whose send button posts a reply through sendData with the row's comment
 * ID as parent. Upvote taps change only the local count and are limited by the activity-wide
 * flagZan. The top send button opens the reply screen and finishes this one.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.entity.BookTestInfo;
import com.tl.entity.TestCommentsInfo;
import com.tl.tianli100.R;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.NetWork.AddComments;
import com.tl.utility.NetWork.GetAllComments;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestBookCommentsDetial extends Activity{
	public BookTestInfo mBookTestInfo;
	public ListView commentsListview;
	public TextView sendComments;
	public List<TestCommentsInfo> list;
	/**
	 * Maps a parent comment ID to the replies whose ParentID equals it; filled in getData
	 * alongside parentList.
	 */
	public Map<Integer,List<TestCommentsInfo>> childComments;
	/**
	 * Top-level comments, those with ParentID of 0 or less; its size is the adapter's row count.
	 */
	public List<TestCommentsInfo> parentList;
	public HoldView holdView;
	public int allPositon;
	/**
	 * Starts at 0 and becomes 1 after the first upvote on any row, so only one upvote is counted
	 * for each instance of this screen.
	 */
	public int flagZan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_book_comments_detail);
		Intent intent = getIntent();
		// Requires the extra "book_info_body" holding a BookTestInfo; getExtras() is null when the
		// intent carries no extras, and the cast fails for any other type.
		mBookTestInfo = (BookTestInfo) intent.getExtras().get("book_info_body");
		commentsListview = (ListView) findViewById(R.id.commentsListview);
		sendComments = (TextView) findViewById(R.id.book_send_detail);
		TextView back = (TextView) findViewById(R.id.book_comments_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sendComments.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TestBookCommentsDetial.this, TestBookCommentsReply.class);
				intent.putExtra("book_info_body", mBookTestInfo);
				startActivity(intent);
				// Finishing here means the reply screen's back button starts a new list instead of
				// returning to this one, so comments are fetched afresh.
				finish();
				
			}
			
		});
		
		getData();
	}
	
	class HoldView{
		TextView userName;
		TextView commentsDate;
		TextView comment_context;
		TextView zan_counts;
		TextView replay_counts;
		ImageView userPic;
		RelativeLayout replay_container;
		TextView sendReplay;
		TextView cancelReplay;
		EditText replayContent;
		boolean isVisible;
	}
	

	/**
	 * Requests every comment for the book's TbID; the lists and the adapter are set only in the
	 * finish listener, so they stay null until the task reports back.
	 */
	private void getData() {
		GetAllComments getAllComments = new GetAllComments();
		getAllComments.BookID = mBookTestInfo.TbID;
		getAllComments.execute();
		getAllComments.setOnFinishedListener(new OnFinishedListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onFinished(NetWorkTask task) {
				list = (List<TestCommentsInfo>) task.datas;
				// A null result counts as no comments, which gives an empty list and zero rows.
				if(list==null){
					list = new ArrayList<TestCommentsInfo>();
				}
				
				// Replies are grouped by their parent ID; top-level comments go to parentList
				int parentId = 0;
				childComments = new HashMap<Integer, List<TestCommentsInfo>>();
				parentList = new ArrayList<TestCommentsInfo>();
				for(int i=0;i<list.size();i++){
					parentId = list.get(i).ParentID;
					List<TestCommentsInfo> childList = new ArrayList<TestCommentsInfo>();
					// For a reply, the list is rebuilt from every entry with the same ParentID, so
					// three replies to comment 7 write the map entry for 7 three times and the
					// last write stands.
					if(parentId>0){
						for(int j=0;j<list.size();j++){
							if(parentId == list.get(j).ParentID){
								childList.add(list.get(j));
							}
						}
						childList.add(list.get(i));
						childComments.put(parentId, childList);
					}else{
						parentList.add(list.get(i));
					}
				}
										
				// The adapter reads parentList directly, so parentList must be fully built before
				// this call.
				commentsListview.setAdapter(new MyAdapter(TestBookCommentsDetial.this));
			}
			
		});
	}

	/**
	 * Binds parentList to rows and reuses inflated rows through the HoldView stored as each view's
	 * tag.
	 */
	class MyAdapter extends BaseAdapter{
		public LayoutInflater inflater;
		public Context context;
		
		@SuppressWarnings("static-access")
		public MyAdapter(Context context){
			this.inflater = LayoutInflater.from(context);
			this.context  = context;
		}

		@Override
		public int getCount() {
			return parentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Holds the position of the row bound last.
			allPositon = position;
			
			// Only new rows are inflated and given a holder; recycled rows keep their holder, and
			// the click listeners below are replaced on every bind.
			if(null==convertView){
				convertView = inflater.inflate(R.layout.item_test_book_comments_detail, null);
				holdView = new HoldView();
				holdView.replay_container = (RelativeLayout) convertView.findViewById(R.id.book_replay_container);
				holdView.userName = (TextView) convertView.findViewById(R.id.user_nickName);
				holdView.commentsDate = (TextView) convertView.findViewById(R.id.comments_day);
				holdView.comment_context = (TextView) convertView.findViewById(R.id.comment_content);
				holdView.zan_counts = (TextView) convertView.findViewById(R.id.zan_count);
				holdView.replay_counts = (TextView) convertView.findViewById(R.id.replay_count);
				holdView.userPic = (ImageView) convertView.findViewById(R.id.user_headPic);
				holdView.sendReplay = (TextView) convertView.findViewById(R.id.book_replay_send);
				holdView.cancelReplay = (TextView) convertView.findViewById(R.id.book_replay_cancel);
				holdView.replayContent = (EditText) convertView.findViewById(R.id.book_comments_replay);
				convertView.setTag(holdView);
			}
			
			// True when the comment's author matches the signed-in user; such rows show "我" in
			// place of the name and load the user's own avatar.
			boolean flag = Utils.getUser(context).equals(parentList.get(position).UserName);
			
			final HoldView holdView = (HoldView) convertView.getTag();
			holdView.userName.setText(flag?"我":parentList.get(position).UserName);
			holdView.commentsDate.setText(parentList.get(position).CommentsTime);
			holdView.comment_context.setText(parentList.get(position).CommentsContent);
			holdView.zan_counts.setText("("+parentList.get(position).Upvote+")");
			// The send and cancel listeners are attached only when the reply box is already
			// visible at bind time.
			if(holdView.replay_container.getVisibility()==View.VISIBLE){
				holdView.sendReplay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TestCommentsInfo info = parentList.get(position);
						sendData(info.BookID,holdView.replayContent.getText().toString(),info.ID);
						// Reads the count back from the displayed text: "(3)" strips to "3",
						// parses to 3 and is shown as "(4)"; text that is not a bracketed integer
						// throws NumberFormatException. The reply is posted without waiting for
						// the server.
						int replayCounts = Integer.parseInt(holdView.replay_counts.getText().toString().replace("(", "").replace(")", ""));
						holdView.replay_counts.setText("("+(replayCounts+1)+")");
						holdView.replay_container.setVisibility(View.GONE);
					}
				});
				
				holdView.cancelReplay.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						holdView.replay_container.setVisibility(View.GONE);
					}
					
				});
			}
				
			// An empty mUserFace skips loading, and rows by other users keep whatever image the
			// view already holds.
			if(flag&&!"".equals(Utils.GetUserInfo().mUserFace)){
				GetRoundedImageTask.LoadImage(Utils.GetUserInfo().mUserFace, holdView.userPic, 0);
			}
			
			
			// The reply count comes from the comment's Share field, so the next bind overwrites
			// any increment the send button made.
			holdView.replay_counts.setText("("+parentList.get(position).Share+")");
			holdView.zan_counts.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(flagZan==0){
					// Uses the same "(n)" parsing; the new value is also stored in Upvote so a
					// rebind keeps it, and notifyDataSetChanged redraws the rows.
					int zanCounts = Integer.parseInt(holdView.zan_counts.getText().toString().replace("(", "").replace(")", ""));
					holdView.zan_counts.setText("("+(zanCounts+1)+")");
					parentList.get(position).Upvote = zanCounts+1;

					flagZan = 1;
					notifyDataSetChanged();
					}else{
						Toast.makeText(context, "不能点赞咯！", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				
			});
			
			return convertView;
			

		}
		
	}
	
	/**
	 * Posts a reply whose parentId is the ID of the comment being answered, under the signed-in
	 * user's name; no finish listener is set, so the result is never checked.
	 */
	private void sendData(int bookId,String mRepley,int parentId) {
		
		AddComments send = new AddComments();
		send.BookID = bookId;
		send.UserName = Utils.getUser(this);
		send.CommentsContent = mRepley;

		send.ParentId = parentId;
		send.execute();
	}
}
