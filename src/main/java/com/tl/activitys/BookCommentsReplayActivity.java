/*
 * Shows one book comment as a header row above a paged list of its replies, and lets a logged-in
 * user post a new reply. onCreate reads the comment and book from the intent, ini builds the
 * header and list, and request fetches page index of replies. The scroll listener advances index
 * when the list settles on its last row, while isLoadMore and isLastRow, shared by the listener,
 * request and send, decide whether a fetch replaces or extends the list and when paging stops. A
 * successful send resets that state and reloads page 1.
 */
package com.tl.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.adapter.BookCommentsReplayAdapter;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;

public class BookCommentsReplayActivity extends Activity {

	TextView back;
	TextView cancel;
	TextView send;
	EditText replay;
	private View header;
	ImageView rate;
	TextView comment_context;
	TextView commentsDate;
	TextView userName;
	TextView replay_count;
	TextView zan_count;
	ImageView userPic;
	TextView replay_counts;
	TextView zan_counts;
	boolean isVisible;
	/**
	 * index is the reply page to fetch next; preindex keeps the page computed at the previous idle
	 * scroll so the same page is not requested twice.
	 */
	int index = 1;
	int preindex = 1;
	private ListView listView;
	BookCommentsReplayAdapter adapter;
	private Utils.BookCommentsInfo bookCommentsInfo;
	private Utils.BookStoreInfoNew bookStoreInfoNew;
	/**
	 * Set once a fetch returns null or no rows, which stops scroll paging until a successful send
	 * clears it.
	 */
	private boolean isLastRow;
	/**
	 * Chooses the second argument to adapter.appendData in request: false while paging past the
	 * first page, true for the first load and after a send.
	 */
	private boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookCommentsInfo = (Utils.BookCommentsInfo) getIntent().getSerializableExtra(
				"comments");
		bookStoreInfoNew = (Utils.BookStoreInfoNew) getIntent().getSerializableExtra(
				"book");
		setContentView(R.layout.activity_book_comments_replay);
		ini();
		isLoadMore = false;
		request();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the last row
				if (view.getLastVisiblePosition() == view.getAdapter()
						.getCount() - 1
				) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						preindex = index;
						// The list adapter's count includes the header row. With RequestCount 10:
						// header plus 10 replies gives 11, and 11 / 10 + 1 is page 2; header plus
						// 5 replies gives 6, 6 / 10 is 0, so the page stays 1.
						index = listView.getAdapter().getCount()
								/ NetWork.RequestCount == 0 ? 1 : listView
								.getAdapter().getCount()
								/ NetWork.RequestCount + 1;
						// Once set, this stays true until send clears it, so later results extend
						// the list.
						if (index != 1 || view.getAdapter().getCount() > 10) {
							isLoadMore = true;
						}

						// If page 2 returned only 5 rows the count is 16, index stays 2 and equals
						// preindex, so no repeat fetch runs.
						if (!isLastRow) {
							if (preindex != index) {
								request();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void ini() {
		listView = (ListView) findViewById(R.id.book_comments_replay_aa);
		listView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		adapter = new BookCommentsReplayAdapter(this, bookCommentsInfo);
		header = getLayoutInflater().inflate(R.layout.book_comments_header,
				null);
		// Added before setAdapter so the header sits above the replies and counts as one row in
		// the list's adapter.
		listView.addHeaderView(header);

		listView.setAdapter(adapter);

		userName = (TextView) header.findViewById(R.id.user_nickName);
		commentsDate = (TextView) header.findViewById(R.id.comments_day);
		comment_context = (TextView) header.findViewById(R.id.comment_content);
		replay_count = (TextView) header.findViewById(R.id.replay_count_header);
		zan_count = (TextView) header.findViewById(R.id.zan_count_header);
		rate = (ImageView) header.findViewById(R.id.comment_rate);

		replay = (EditText) findViewById(R.id.replay_in_replay);
		send = (TextView) findViewById(R.id.send_replay_in_replay);
		back = (TextView) findViewById(R.id.nav_title_in_replay);

		userName.setText(bookCommentsInfo.userName);
		commentsDate.setText("楼主");
		replay_count.setText(bookCommentsInfo.childCommentCount + "");
		zan_count.setText(bookCommentsInfo.commentPraiseCount + "");
		comment_context.setText(bookCommentsInfo.commentContent);
		// Each rating from 1 to 5 picks its own drawable; any other value leaves the image as the
		// layout sets it.
		switch (bookCommentsInfo.rate) {
		case 1:
			rate.setImageResource(R.drawable.a_17);
			break;
		case 2:
			rate.setImageResource(R.drawable.a_16);
			break;
		case 3:
			rate.setImageResource(R.drawable.a_15);
			break;
		case 4:
			rate.setImageResource(R.drawable.a_14);
			break;
		case 5:
			rate.setImageResource(R.drawable.a_13);
			break;
		}

		back.setOnClickListener(new MyClick());
		send.setOnClickListener(new MyClick());
	}

	/**
	 * Fetches replies to this comment (isReplay, with FID set to the comment id) for page index,
	 * passing them to the adapter when the task finishes.
	 */
	private void request() {
		NetWork.GetAllBookComment comment = new NetWork.GetAllBookComment();
		comment.isReplay = true;
		comment.pageIndex = index;
		comment.bookID = bookStoreInfoNew.id;
		comment.FID = bookCommentsInfo.id;
		comment.execute();
		comment.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				ArrayList<Utils.BookCommentsInfo> list = (ArrayList<Utils.BookCommentsInfo>) task.datas;
				if (isLoadMore) {
					adapter.appendData(list, false);
				} else {
					adapter.appendData(list, true);
				}
				if (list == null || list.size() == 0) {
					isLastRow = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void send() {
		// Nothing is sent unless Utils.showLogin passes and the trimmed text is non-empty; empty
		// text only shows a toast.
		if (Utils.showLogin(this)) {
			String s = replay.getText().toString().trim();
			if ("".equals(s) || s.length() == 0) {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
			} else {
				// isComment false and FID set to the parent comment id make this a reply to that
				// comment.
				NetWork.NetWorkSendBookComments sendBookComments = new NetWork.NetWorkSendBookComments();
				sendBookComments.FID = bookCommentsInfo.id;
				sendBookComments.commentsContext = s;
				sendBookComments.isComment = false;
				sendBookComments.userName = Utils.getUser(this);
				sendBookComments.bookID = bookStoreInfoNew.id;
				sendBookComments.execute();
				sendBookComments.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
					@Override
					public void onFinished(NetWork.NetWorkTask task) {
						// mCode 1 means the reply was accepted. The list reloads from page 1, with
						// later pages to load again, and the header count is raised locally by
						// one instead of being refetched.
						if (task.mCode == 1) {
							isLoadMore = false;
							isLastRow = false;
							// 发送成功 刷新
							index = 1;
							request();
							int rc = Integer.parseInt(replay_count.getText()
									.toString()) + 1;
							replay_count.setText(rc + "");
							replay.setText("");
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							Toast.makeText(BookCommentsReplayActivity.this,
									"回复成功", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back title fetches the current page once more before closing the screen.
			case R.id.nav_title_in_replay: {
				request();
				finish();
			}
				break;
			case R.id.send_replay_in_replay: {
				send();
			}
				break;
			}
		}
	}

}
