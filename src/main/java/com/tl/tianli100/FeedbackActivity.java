/*
 * Collects a feedback text and an email address and sends them through the feedback library's
 * default conversation. sendMsg checks the input, shows a progress dialog, adds one user reply and
 * syncs; the sync listener closes the dialog, reports the outcome and finishes the screen on
 * success.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.utility.Utils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackActivity extends Activity {

	TextView nav_back;
	TextView navSend;
	EditText editFeedback;
	EditText editEmail;

	FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		init();
	}

	private void init() {

		editFeedback = (EditText) findViewById(R.id.edit_feedback);
		editEmail = (EditText) findViewById(R.id.edit_email);

		navSend = (TextView) findViewById(R.id.nav_send);
		navSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendMsg();
			}
		});
	}

	private void sendMsg() {

		String feedback = editFeedback.getText().toString().trim();
		String email = editEmail.getText().toString().trim();
		// The email check comes first, so anything checkEmail rejects gets the email message even
		// when the feedback is empty; the later empty-input branches are reached only for an email
		// it accepts.
		if (!Utils.checkEmail(email)) {
			Toast.makeText(this, "请输入正确的邮箱名", Toast.LENGTH_SHORT).show();
		} else if (feedback.length() == 0 && email.length() == 0) {
			Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
		} else if (feedback.length() == 0) {
			Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
		} else if (email.length() == 0) {
			Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			FeedbackAgent agent = new FeedbackAgent(this);
			Conversation con = agent.getDefaultConversation();
			con.addUserReply(feedback + email);
			con.sync(new Conversation.SyncListener() {

				@Override
				public void onSendUserReply(List<Reply> replies) {
					// A null reply list counts as a failed send: the dialog closes and the screen
					// stays open so the user can send again.
					if (replies == null) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
					} else {
						progressDialog.dismiss();
						progressDialog = null;
						Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						finish();
					}

				}

				@Override
				public void onReceiveDevReply(List<DevReply> devReplies) {
				}
			});

			agent.sync();
		}
	}

	/**
	 * A field because the sync callback, which runs after sendMsg returns, has to dismiss it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

}
