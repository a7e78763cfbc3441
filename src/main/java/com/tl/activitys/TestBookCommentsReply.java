/*
 * Lets the user write a top-level comment on the book received in the intent and posts it with
 * AddComments, using ParentId 0. A success code of 1 clears the input and shows a toast, and the
 * screen stays open. Back opens a new comments list for the same book.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.entity.BookTestInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork.AddComments;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Utils;

public class TestBookCommentsReply extends Activity {
	public TextView back;
	public TextView sendReply;
	public EditText replyContent;
	public BookTestInfo mBookTestInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_book_sendcomments);
		replyContent = (EditText) findViewById(R.id.edittext_send_comments);
		Intent intent = getIntent();
		// Expects "book_info_body", the key the comments list's send button puts in the intent.
		mBookTestInfo = (BookTestInfo) intent.getExtras().get("book_info_body");
		back = (TextView) findViewById(R.id.cancel);
		back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent();
				// This screen is not finished here, so it stays on the back stack beneath the new
				// list.
				intent.setClass(TestBookCommentsReply.this, TestBookCommentsDetial.class);
				intent.putExtra("book_info_body", mBookTestInfo);
				startActivity(intent);
				
			}
		});
		
		sendReply = (TextView) findViewById(R.id.book_send);
		sendReply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String repley = replyContent.getText().toString();
				// Empty text shows a toast and sends nothing; text made only of whitespace counts
				// as non-empty.
				if("".equals(repley)||repley==null){
					Toast.makeText(TestBookCommentsReply.this, "评论不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					sendData(repley);
				}
				
			}
		});
	}
	
	private void sendData(String mRepley) {
		final AddComments send = new AddComments();
		send.BookID = mBookTestInfo.TbID;
		send.UserName = Utils.getUser(this);
		send.CommentsContent = mRepley;
		send.ParentId = 0;
		send.execute();
		send.setOnFinishedListener(new OnFinishedListener() {
			
			@Override
			public void onFinished(NetWorkTask task) {
				// Any code other than 1 leaves the text in place and shows no message.
				if(send.mCode==1){
					Toast.makeText(TestBookCommentsReply.this, "评论成功", Toast.LENGTH_LONG).show();
					replyContent.setText("");
				}				
			}
		});
	}
}
