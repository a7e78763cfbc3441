/*
 * Collects a text comment and an optional 1–5 star rating for the book passed as the serializable
 * "bookInfo" extra, and posts them with NetWork.NetWorkSendBookComments. The star checkboxes sit
 * in a separately inflated view that an Mdialog shows only when the "book" extra is true. Their
 * shared listener writes the rate field, which the send handler reads. Result code 1 opens
 * BookCommentsCenterActivity for the same book and finishes this screen; any other code only shows
 * a failure toast.
 */
package com.tl.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

public class BookSendCommentsActivity extends Activity {



	private EditText editText;
	private Utils.BookStoreInfoNew bookStoreInfoNew;
	private TextView send, cancel;

	private CheckBox star1;
	private CheckBox star2;
	private CheckBox star3;
	private CheckBox star4;
	private CheckBox star5;
	private TextView  ok;
	private View star;
	/**
	 * 0 while no star is checked, otherwise 1 to 5. A comment sent without using the rating dialog
	 * therefore carries rate 0.
	 */
	private int rate;
	public NetWork.NetWorkSendBookComments bookComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_sendcomments);
		// Inflated with no parent so that it can later become the rating dialog's content in
		// Mdialog.onCreate. Its views are looked up now so listeners can be attached before the
		// dialog exists.
		star = getLayoutInflater().inflate(R.layout.star, null);
		star1 = (CheckBox) star.findViewById(R.id.checkBox1);
		star2 = (CheckBox) star.findViewById(R.id.checkBox2);
		star3 = (CheckBox) star.findViewById(R.id.checkBox3);
		star4 = (CheckBox) star.findViewById(R.id.checkBox4);
		star5 = (CheckBox) star.findViewById(R.id.checkBox5);
		ok =(TextView) star.findViewById(R.id.ok);
		Intent intent = getIntent();
		bookStoreInfoNew = (Utils.BookStoreInfoNew) intent
				.getSerializableExtra("bookInfo");
		editText = (EditText) findViewById(R.id.edittext_send_comments);
		cancel = (TextView) findViewById(R.id.cancel);
		send = (TextView) findViewById(R.id.book_send);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				// Whitespace-only input trims to the empty string and is rejected before any
				// request is built.
				if ("".equals(content)) {
					Toast.makeText(BookSendCommentsActivity.this, "请输入评论内容",
							Toast.LENGTH_SHORT).show();
				} else {
					 bookComments = new NetWork.NetWorkSendBookComments();
					bookComments.bookID = bookStoreInfoNew.id;
					bookComments.commentsContext = content;
					bookComments.rate = rate;
					bookComments.isComment = true;
					bookComments.userName = Utils.getUser(BookSendCommentsActivity.this);
					bookComments.execute();
					bookComments.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

						@Override
						public void onFinished(NetWork.NetWorkTask task) {
							// Only code 1 counts as success. The book info is forwarded under the
							// same "bookInfo" key, and finish removes this screen so back does not
							// return to the sent comment.
							if (task.mCode == 1) {
								Toast.makeText(BookSendCommentsActivity.this, "发表成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										BookSendCommentsActivity.this,
										BookCommentsCenterActivity.class);
								intent.putExtra("bookInfo", bookStoreInfoNew);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(BookSendCommentsActivity.this, "发表失败",
										Toast.LENGTH_SHORT).show(); 
							}

						}
					});

				}
			}
		});
		star1.setOnCheckedChangeListener(starCheckedListener);
		star2.setOnCheckedChangeListener(starCheckedListener);
		star3.setOnCheckedChangeListener(starCheckedListener);
		star4.setOnCheckedChangeListener(starCheckedListener);
		star5.setOnCheckedChangeListener(starCheckedListener);
		if (intent.getBooleanExtra("book", false)) {
			final Mdialog dialog = new Mdialog(this, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ok closes the dialog only once a star is chosen. Touching outside the dialog
					// or pressing back still dismisses it, which leaves rate at 0.
					if(rate<1){
						Toast.makeText(BookSendCommentsActivity.this, "请选择星级", Toast.LENGTH_SHORT).show();
					}else {
						dialog.dismiss();
					}
				}
			});
			// The dialog appears after a one-second sleep on the thread running onCreate. If the
			// sleep is interrupted, the trace is printed and the dialog is never shown.
			try {
				Thread.sleep(1000);
				dialog.show();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
				
		}
	}

	class  Mdialog extends AlertDialog{

		protected Mdialog(Context context, int theme) {
			super(context, theme);
		}
		protected Mdialog(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(star);
		}
	}
	// Star rating: only one checkbox stays checked, its index becomes the rate
	private CompoundButton.OnCheckedChangeListener starCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking a star leaves no rate, until another star is checked.
			if (!isChecked) {
				rate = 0;
			}
			// Checking one star unchecks the other four. Each of those setChecked(false) calls
			// re-enters this listener with isChecked false and zeroes rate, which is why the new
			// rate is assigned after the unchecks. Example: with star 2 checked, tapping star 4
			// fires a nested call for star 2 that sets rate to 0, then rate becomes 4. Stars that
			// are already unchecked fire no nested call, because setChecked notifies only when the
			// state changes.
			switch (buttonView.getId()) {
			case R.id.checkBox1:
				if (isChecked) {
					star2.setChecked(false);
					star3.setChecked(false);
					star4.setChecked(false);
					star5.setChecked(false);
					rate = 1;
				}
				break;
			case R.id.checkBox2:
				if (isChecked) {
					star1.setChecked(false);
					star3.setChecked(false);
					star4.setChecked(false);
					star5.setChecked(false);
					rate = 2;
				}

				break;
			case R.id.checkBox3:
				if (isChecked) {
					star1.setChecked(false);
					star2.setChecked(false);
					star4.setChecked(false);
					star5.setChecked(false);
					rate = 3;
				}
				break;
			case R.id.checkBox4:
				if (isChecked) {
					star1.setChecked(false);
					star2.setChecked(false);
					star3.setChecked(false);
					star5.setChecked(false);
					rate = 4;
				}

				break;
			case R.id.checkBox5:
				if (isChecked) {
					star1.setChecked(false);
					star2.setChecked(false);
					star3.setChecked(false);
					star4.setChecked(false);
					rate = 5;
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onResume() {
		super.onResume();
		 editText.requestFocus();
	}
}
