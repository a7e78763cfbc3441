/*
 * Binds book comments to list rows and lets the user praise a comment or reply to it from within
 * its row. getMyView fills a recycled row through a HoldView, turns the rating into a star image
 * and recent dates into a today or yesterday label, and attaches a MyOnClick to four controls.
 * Clicks toggle the row's reply box, keeping the state in the item's isShowReplay so a recycled
 * row shows the same state, or start a network request in sendReplay or zan. Successful requests
 * update the row text and the counts returned by getReplyCount and getPraiseCount.
 */
package com.tl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.adapter.base.MyBaseAdapter;
import com.tl.tianli100.R;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 评论管理类
 * 
 * 
 */
public class BookCommentsAdapter extends MyBaseAdapter<Utils.BookCommentsInfo> {
	/**
	 * Parses the comment date strings into milliseconds for the today or yesterday test.
	 */
	private SimpleDateFormat dateFormat;
	private Context context;
	private int rate;
	RelativeLayout copyOfContainer;
	/**
	 * now, commentsDate and buffer are scratch values overwritten in each getMyView call, so they
	 * only hold the latest row's values.
	 */
	private long now;
	private long commentsDate;
	private StringBuffer buffer;
	private Utils.BookStoreInfoNew bookStoreInfoNew;
	private int replyCount;
	private int praiseCount;

	/**
	 * Count set by the latest successful reply on any row; 0 until one succeeds.
	 */
	public int getReplyCount() {
		return replyCount;
	}

	/**
	 * Count set by the latest successful praise on any row; 0 until one succeeds.
	 */
	public int getPraiseCount() {
		return praiseCount;
	}

	@SuppressLint("SimpleDateFormat")
	public BookCommentsAdapter(Context context, Utils.BookStoreInfoNew bookStoreInfoNew) {
		super(context);
		this.context = context;
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.bookStoreInfoNew = bookStoreInfoNew;
	}

	@SuppressLint("NewApi")
	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
		// them.
		final HoldView holdView;
		if (convertView == null && null == null) {
			convertView = inflater.inflate(R.layout.item_book_comments_detail, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.comment_context.setText(myList.get(position).commentContent);
		holdView.commentsDate.setText(myList.get(position).date);
		System.out.println("是否显示" + (Boolean) holdView.container.getTag(R.id.tag_comments_id));
		
		// Visibility comes from the item, not from the recycled view, so a row scrolled back into
		// view shows the reply box as the user left it.
		if (myList.get(position).isShowReplay) {
			holdView.container.setVisibility(View.VISIBLE);
			holdView.container.requestFocus();
		}else {
			holdView.container.setVisibility(View.GONE);
		}
		
		
		holdView.zan_counts.setText("(" + myList.get(position).commentPraiseCount + ")");
		holdView.replay_counts.setText("(" + myList.get(position).childCommentCount + ")");
		rate = myList.get(position).rate;

		// Ratings 1 to 5 map to images a_17 down to a_13; any other value leaves whatever image
		// the recycled row already had.
		switch (rate) {
		case 1:
			holdView.rate.setImageResource(R.drawable.a_17);
			break;
		case 2:
			holdView.rate.setImageResource(R.drawable.a_16);
			break;
		case 3:
			holdView.rate.setImageResource(R.drawable.a_15);
			break;
		case 4:
			holdView.rate.setImageResource(R.drawable.a_14);
			break;
		case 5:
			holdView.rate.setImageResource(R.drawable.a_13);
			break;
		}

		String name = myList.get(position).userName;
		// The comment author is compared to the logged-in user. On a match the name reads "我" and
		// the user's own face is loaded when it is non-empty; other authors get the default face.
		if (name.equals(Utils.getUser(context))) {
			holdView.userName.setText("我");
			if (!"".equals(Utils.GetUserInfo().mUserFace) && Utils.GetUserInfo().mUserFace != null) {
				GetRoundedImageTask.LoadImage(Utils.GetUserInfo().mUserFace, holdView.userPic, 0);
			}
		} else {
			holdView.userName.setText(myList.get(position).userName);
			holdView.userPic.setImageResource(R.drawable.face_default);
		}

		now = System.currentTimeMillis();
		buffer = new StringBuffer();

		String date = myList.get(position).date;
		// Keeps the hours and minutes of the time after the space and drops the seconds:
		// "14:05:33" splits into three parts, and the loop appends "14:" and "05", giving "14:05".
		String[] str = date.split(" ")[1].split(":");
		for (int i = 0; i < str.length; i++) {
			if (i != str.length - 1) {
				if (i == str.length - 2) {
					buffer.append((str[i]));
				} else {
					buffer.append(str[i] + ":");
				}
			}
		}

		try {
			commentsDate = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Ages under 86400000 ms (24 hours) show "今天" with that time, and ages between one and two
		// days show "昨天". An age of exactly one day, a future date or anything older falls through
		// to the full date text.
		if (now - commentsDate > 0 && now - commentsDate < 86400000L) {
			holdView.commentsDate.setText("今天" + "  " + buffer);
		} else if (now - commentsDate > 86400000L && now - commentsDate < 86400000L*2) {
			holdView.commentsDate.setText("昨天"+"  "+buffer);
		}else{
			holdView.commentsDate.setText(myList.get(position).date);
		}
		

		// New listeners are made on each bind so they carry this row's position and holder, not
		// those of the row the view was recycled from.
		holdView.cancel.setOnClickListener(new MyOnClick(holdView, position));
		holdView.send.setOnClickListener(new MyOnClick(holdView, position));
		holdView.replay_counts.setOnClickListener(new MyOnClick(holdView,
				position));
		holdView.zan_counts
				.setOnClickListener(new MyOnClick(holdView, position));
		return convertView;
	}

	class HoldView {
		TextView userName;
		TextView commentsDate;
		TextView comment_context;
		TextView zan_counts;
		TextView replay_counts;
		RelativeLayout replay_container;
		TextView cancel;
		TextView send;
		EditText replay;
		ImageView userPic;
		ImageView rate;
		RelativeLayout container;
		boolean isVisible;

		@SuppressLint("CutPasteId")
		public HoldView(View view) {
			// replay_container and container look up the same id, so both refer to the same reply
			// box.
			replay_container = (RelativeLayout) view
					.findViewById(R.id.book_replay_container);
			userName = (TextView) view.findViewById(R.id.user_nickName);
			commentsDate = (TextView) view.findViewById(R.id.comments_day);
			comment_context = (TextView) view
					.findViewById(R.id.comment_content);
			zan_counts = (TextView) view.findViewById(R.id.zan_count);
			replay_counts = (TextView) view.findViewById(R.id.replay_count);
			cancel = (TextView) view.findViewById(R.id.book_replay_cancel);
			send = (TextView) view.findViewById(R.id.book_replay_send);
			replay = (EditText) view.findViewById(R.id.book_comments_replay);
			userPic = (ImageView) view.findViewById(R.id.user_headPic);
			rate = (ImageView) view.findViewById(R.id.comment_rate);
			container = (RelativeLayout) view
					.findViewById(R.id.book_replay_container);
		}
	}

	class MyOnClick implements View.OnClickListener {
		HoldView holdView;
		int position;

		public MyOnClick(HoldView holdView, int position) {
			this.holdView = holdView;
			this.position = position;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zan_count:
				// isZan on the item blocks a second praise from this list once one has succeeded.
				if (!myList.get(position).isZan) {
					zan(holdView, position);
				}else {
					Toast.makeText(context, "已经点过赞咯！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.replay_count:

				// Toggles the reply box and copies the new state into isShowReplay so rebinding
				// keeps it.
				if (holdView.container.getVisibility() == View.GONE) {
					holdView.container.setVisibility(View.VISIBLE);
					myList.get(position).isShowReplay = true;
				} else {
					holdView.container.setVisibility(View.GONE);
					myList.get(position).isShowReplay = false;
				}

				break;
			case R.id.book_replay_cancel:
				holdView.container.setVisibility(View.GONE);
				myList.get(position).isShowReplay = false;
				break;

			case R.id.book_replay_send:
				// isShowReplay is cleared at once, while the box itself is hidden only when the
				// server answers with code 1.
				sendReplay(holdView, position);
				myList.get(position).isShowReplay = false;
				break;

			default:
				break;
			}
		}
	}

	private void sendReplay(final HoldView holdView, final int position) {
		// Proceeds only when Utils.showLogin returns true. The input is trimmed, so text of only
		// whitespace counts as empty.
		if (Utils.showLogin(context)) {
			String replay = holdView.replay.getText().toString().trim();
			if ("".equals(replay) || replay == null) {
				Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
			} else {
				// Sent as a reply, not a top-level comment: FID is the parent comment's id,
				// isComment is false, and the book id comes from the adapter's bookStoreInfoNew.
				NetWork.NetWorkSendBookComments bookComments = new NetWork.NetWorkSendBookComments();
				bookComments.FID = myList.get(position).id;
				bookComments.commentsContext = replay;
				bookComments.isComment = false;
				bookComments.userName = Utils.getUser(context);
				bookComments.bookID = bookStoreInfoNew.id;
				bookComments.execute();
				bookComments
						.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

							@Override
							public void onFinished(NetWork.NetWorkTask task) {
								if (task.mCode == 1) {
									holdView.container.setVisibility(View.GONE);
									Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
									// The shown text, replyCount and the item's childCommentCount get
									// the incremented count, so 4 shows "(5)", also when the row
									// is rebound.
									int i = myList.get(position).childCommentCount;
									i = i + 1;
									myList.get(position).childCommentCount = i;
									holdView.replay_counts.setText("("
											+ i + ")");
									replyCount = i;
									holdView.replay.setText("");
								}
							}
						});
			}
		}
	}

	// 点赞
	private void zan(final HoldView holdView, final int position) {
		// Sends the praise for this comment's id; the toast, shown count and isZan change only
		// when the server answers with code 1.
		NetWork.BookCommentsZan bookCommentsZan = new NetWork.BookCommentsZan();
		bookCommentsZan.commentID = myList.get(position).id;
		bookCommentsZan.execute();
		bookCommentsZan.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			
			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				if (task.mCode == 1) {
					Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
					// As with replies, only the text and praiseCount hold the new count. Only isZan is
					// stored on the item.
					int p = myList.get(position).commentPraiseCount;
					p = p + 1;
					holdView.zan_counts.setText("("+p+")");
					praiseCount = p;
					myList.get(position).isZan = true;
				}
			}
		});
	}
}
