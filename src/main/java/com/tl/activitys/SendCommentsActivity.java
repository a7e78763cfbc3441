/*
 * Shows a comment box as a bottom-anchored window, the full screen width and 30% of its height,
 * and posts the typed text for the news item kept in MyApplication under "news". Each send reads
 * the reply target from MyApplication under "replay", builds a form body for
 * NetWork.NetWorkSendComments and closes the page when the request reports back. A successful
 * top-level comment also bumps the news item's comment count and stores it back, so other screens
 * reading "news" see the new number.
 */
package com.tl.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.app.MyApplication;
import com.tl.tianli100.R;
import com.tl.utility.KeyBoard;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendCommentsActivity extends Activity implements
		KeyBoard.Listener {
	private EditText editText;
	private Button send;
	private Button back;
	private String comment;
	private NetWork.NetWorkSendComments netWorkSendComments;
	/**
	 * "no" marks a top-level comment; any other value is sent as PommentID and treated as a reply.
	 */
	private String parent = "no";
	private Utils.NewsInfo news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("oncreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comments);
		news = (Utils.NewsInfo)((MyApplication) getApplication()).getData("news");
		editText = (EditText) findViewById(R.id.sendComments);
		send = (Button) findViewById(R.id.send);
		back = (Button) findViewById(R.id.back);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.BOTTOM);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onSoftKeyboardShown(int w, final int h, int oldw, int oldh) {
		// A shrinking height means the keyboard opened; the result is only printed.
		if (h < oldh) {
			System.out.println("键盘打开");
		} else {
			System.out.println("键盘关闭");
		}
	}

	@Override
	public void onSoftKeyBoardShownOrNot(boolean isShown) {

	}

	private void sendComment() {
		parent = (String)((MyApplication) getApplicationContext()).getData("replay");
		netWorkSendComments = new NetWork.NetWorkSendComments();
		Utils.getIdentity(this);
		netWorkSendComments.indentity = Utils.identity;
		comment = editText.getText().toString().trim();
		// Input is trimmed first, so text of only whitespace counts as empty and nothing is sent.
		if (comment.equals("")) {
			Toast.makeText(SendCommentsActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
		} else {
			// Only the comment text is URL-encoded; the IDs and user name go in as they are.
			netWorkSendComments.data = "ArticleID=" + news.ID + "&UerID="
					+ Utils.getUser(SendCommentsActivity.this) + "&comment="
					+ encodeFormValue(comment) + "&PommentID=" + parent;
			System.out.println("评论信息："+netWorkSendComments.data);
			netWorkSendComments.execute();
			netWorkSendComments
					.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
						@Override
						public void onFinished(NetWork.NetWorkTask task) {
							// mCode 1 is the success case; the page finishes after any code,
							// success or not.
							if (task.mCode == 1) {
								if(parent.equals("no")){
									Toast.makeText(SendCommentsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
									if(news.news_comments == null){
										news.news_comments = "1";
									}else{
										// The count is kept as a string: "4" becomes "5", and a
										// missing count starts at "1".
										news.news_comments = (Integer.valueOf(news.news_comments)+1)+"";
									}
									((MyApplication) getApplication()).addData("news", news);
								}else{
									Toast.makeText(SendCommentsActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(SendCommentsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					});
		}
	}
	/**
	 * Spaces become '+', and reserved or non-ASCII characters become %XX UTF-8 bytes; UTF-8 is
	 * always supported, so the checked exception is only rewrapped.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported to Baidu's StatService for page statistics.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
