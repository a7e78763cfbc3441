/*
 * Shows the detail page for one book and handles reading, previewing, praising, sharing,
 * commenting and buying or downloading it. onCreate takes a Utils.BookStoreInfoNew from the intent
 * extra "BookStoreInfo" and keeps its id. init binds the views, and requestData fetches fresh
 * details that replace the shared bookStoreInfoNew and fill the page. A single click listener
 * routes every button and reads bookStoreInfoNew. The download button either opens the local file
 * in MuPDFActivity or goes through the purchase check, an optional purchase and DownloadTask,
 * which writes the file in the background and then turns the button into a read button.
 */
package com.tl.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.tl.tianli100.MyBookStoreActivity;
import com.tl.tianli100.R;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图书详细页面
 */
public class BookDetailActivity extends Activity {

	Context context;
	ImageView back11;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Saved bundle kept so onStart can run onCreate again with the same argument.
	 */
	private Bundle state;
	/**
	 * Book id from the intent record; requestData sends it as the detail request id.
	 */
	String id;
	
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);
	/**
	 * Set to 1 by sendComments after the comment screen starts; while it is 1, onStart reloads the
	 * whole page.
	 */
	int refrenshFlag=0;
	/*
	 * 顶部与图书无关部分
	 */
	TextView share;
	TextView comments, zan, sendComments, commentsCenter;
	TextView back;
	TextView myBookStore;
	/*
	 * 图书相关
	 */
	TextView bookName, fitArea, year, price;
	TextView outLine, previews, downLoad, intro;
	TextView point;

	/**
	 * Becomes true only after the server answers a praise with code 1; while true, praise clicks
	 * show a toast instead of sending another request.
	 */
	boolean isZan  ;
	/**
	 * True when the book file is found locally or a download has finished; it makes the download
	 * button call readBook.
	 */
	public boolean isDownLoad;
	/**
	 * Set false when the purchase check reports the book is not bought.
	 */
	public boolean isbuy;
	ImageView bookStar, face;
	/**
	 * Starts as the record from the intent and is replaced by the first item of the detail
	 * response; every action reads from it.
	 */
	Utils.BookStoreInfoNew bookStoreInfoNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("图书详细activitiy创建");
		context = this;
		preferences = this.getSharedPreferences("bookInfo", MODE_PRIVATE);
		editor = preferences.edit();
		setContentView(R.layout.activity_book_detail);
		// 接收图书相关数据
		bookStoreInfoNew = (Utils.BookStoreInfoNew)getIntent().getSerializableExtra(
				"BookStoreInfo");
		state = savedInstanceState;
		 id =bookStoreInfoNew.id;
		
		init();
	}
	@Override
	protected void onStart() {
		// 发布评论返回后重新加载页面
		if(refrenshFlag==1){
			// Calling onCreate directly runs setContentView, init and requestData again, so every
			// view is recreated, listeners are rebound and the counts are fetched again.
			onCreate(state);
		}
		super.onStart();
	}

	/**
	 * Binds every view before requestData starts, because its callback writes into them; the
	 * listeners are attached right after, while the request is still in flight.
	 */
	private void init() {
		point = (TextView) findViewById(R.id.tushu_point);
		bookName = (TextView) findViewById(R.id.book_name);
		bookStar = (ImageView) findViewById(R.id.book_star);

		fitArea = (TextView) findViewById(R.id.shiyong_diqu);
		year = (TextView) findViewById(R.id.fitYear);
		price = (TextView) findViewById(R.id.book_pirce);
		outLine = (TextView) findViewById(R.id.outline);
		previews = (TextView) findViewById(R.id.preview);
		downLoad = (TextView) findViewById(R.id.download);
		zan = (TextView) findViewById(R.id.zan_count);
		comments = (TextView) findViewById(R.id.comment_count);
		share = (TextView) findViewById(R.id.share_count);
		intro = (TextView) findViewById(R.id.intro);
		commentsCenter = (TextView) findViewById(R.id.comment);
		sendComments = (TextView) findViewById(R.id.textview_sendComments);
		back = (TextView) findViewById(R.id.back);
		back11 = (ImageView) findViewById(R.id.back11);
		myBookStore = (TextView) findViewById(R.id.nav_right);
		face = (ImageView) findViewById(R.id.face);
		requestData();

		outLine.setOnClickListener(onClick);
		previews.setOnClickListener(onClick);
		downLoad.setOnClickListener(onClick);
		comments.setOnClickListener(onClick);
		sendComments.setOnClickListener(onClick);
		commentsCenter.setOnClickListener(onClick);
		share.setOnClickListener(onClick);
		zan.setOnClickListener(onClick);
		back.setOnClickListener(onClick);
		back11.setOnClickListener(onClick);
		myBookStore.setOnClickListener(onClick);

	}
   
	/**
	 * Shows a progress dialog, requests the book detail by id and fills the views when the answer
	 * arrives. On a null or empty result it only dismisses the dialog, so the views keep their
	 * layout defaults and bookStoreInfoNew stays as the intent's record.
	 */
	public void requestData()
	{
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等");
		dialog.show();
		NetWork.NetWorkGetBookDetail bookDetail = new NetWork.NetWorkGetBookDetail();		
		bookDetail.id = id;
		bookDetail.execute();
		bookDetail.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			
			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				System.out.println("task=="+task);
				System.out.println("task.datas=="+task.datas);
				if(task.datas == null||task.datas.size()==0)
				{
					dialog.dismiss();
					return;
				}
				else
				{
					bookStoreInfoNew = (Utils.BookStoreInfoNew) task.datas.get(0);						
				}
				
				// A book counts as downloaded when any file listed by Utils.getBooks has exactly
				// this path as its string form; the loop does not stop at the first match.
				String path = Utils.GetBookStoreFilePath(bookStoreInfoNew.downLoadurl);
				Utils.isDownLoad(bookStoreInfoNew);
				File[] file = Utils.getBooks();								
				if (file != null && file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						File file1 = file[i];
						if (path.equals(file1.toString())){
							isDownLoad = true;
							downLoad.setText("阅读");
						}
					}
				}
			point.setText(bookStoreInfoNew.point + "");
			bookName.setText(bookStoreInfoNew.bookname);
			// Star values 1 to 5 map to drawables a_17 down to a_13, so a 3-star book gets a_15;
			// any other value leaves the image from the layout.
			switch (bookStoreInfoNew.star) {
			case 1:
				bookStar.setImageResource(R.drawable.a_17);
				break;
			case 2:
				bookStar.setImageResource(R.drawable.a_16);
				break;
			case 3:
				bookStar.setImageResource(R.drawable.a_15);
				break;
			case 4:
				bookStar.setImageResource(R.drawable.a_14);
				break;
			case 5:
				bookStar.setImageResource(R.drawable.a_13);
				break;
			}
			fitArea.setText(bookStoreInfoNew.area);
			year.setText(bookStoreInfoNew.publicdate);
			price.setText(bookStoreInfoNew.price);
			// Counts are shown in parentheses, so 12 praises display as "(12)".
			zan.setText("(" + bookStoreInfoNew.praiseCounts + ")");
			comments.setText("(" + bookStoreInfoNew.commentsCounts + ")");
			share.setText("(" + bookStoreInfoNew.shareCounts + ")");
			intro.setText(bookStoreInfoNew.intro);
			ImageDownloadThread.getInstance().LoadImage(bookStoreInfoNew.image,face,0,0);
			
			dialog.dismiss();
			}
		});
		
	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(bookStoreInfoNew != null){
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.back11:
				finish();
				break;
			case R.id.download:
				if(isDownLoad){
					readBook();
				}else{
				downLoad();
				}
				break;
			case R.id.preview:
				preview();
				break;
			case R.id.share_count:
				share();
				break;
			case R.id.outline:
				showOutLine();
				break;
			case R.id.comment_count:
				toCommentsCenter();// 跳到评论中心页面
				break;
			case R.id.comment:
				toCommentsCenter();// 跳到评论中心页面
				break;
			case R.id.zan_count:
				if (!isZan) {
					zan();
				} else {
					Toast.makeText(BookDetailActivity.this, "已经赞过了哦！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.nav_right:
				toMyBookStore();
				break;
			case R.id.textview_sendComments:
				sendComments();
				break;
			}
			}
		}
	};

	private void showOutLine() {
		Intent intent = new Intent(this, BookOutlineActivity.class);
		intent.putExtra("bookInfo", bookStoreInfoNew);
		startActivity(intent);
	}

	/**
	 * Shows praiseCounts + 1 at once, before the server answers; the stored count is not changed,
	 * so a second try after a failure shows the same number. isZan is set only when the answer has
	 * code 1, so a failed request can be retried.
	 */
	private void zan() {

		int count = bookStoreInfoNew.praiseCounts + 1;
		zan.setText("(" + count + ")");
		NetWork.BookZan zan = new NetWork.BookZan();
		zan.bookID = bookStoreInfoNew.id;
		// The same BookZan request is sent with tag 1 here and with tag 2 from share.
		zan.tag = 1;
		zan.execute();
		zan.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				if (task.mCode == 1) {
					isZan = true;
					Toast.makeText(BookDetailActivity.this, "点赞成功",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	
	/**
	 * 预览
	 */
	private void preview() {

		Intent intent = new Intent(this, BookPreviewActivity.class);
		intent.putExtra("bookInfo", bookStoreInfoNew);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	private void share() {
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent(bookStoreInfoNew.bookname);
		mController.getConfig().setShareMail(false);
		mController.getConfig().setShareSms(false);
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
		String appID = "YOUR_WX_APP_ID";
		String contentUrl = "http://www.bookstore.example";
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,
				appID, contentUrl);
		wxHandler.setWXTitle(bookStoreInfoNew.bookname);
		UMWXHandler circleHandler = mController.getConfig()
				.supportWXCirclePlatform(this, appID, contentUrl);
		circleHandler.setCircleTitle(bookStoreInfoNew.bookname);

		// Replaces the plain book name set earlier with a recommendation sentence around the
		// title.
		mController.setShareContent("推荐一本很赞的书——《"
				+ bookStoreInfoNew.bookname
				+ "》给大家。");

		mController.setShareMedia(new UMImage(this, bookStoreInfoNew.image));
		mController.openShare(this, false);

		// Reported as soon as openShare returns; this code neither waits for nor checks any share
		// result, and the server answer is ignored.
		NetWork.BookZan zan = new NetWork.BookZan();
		zan.bookID = bookStoreInfoNew.id;
		zan.tag = 2;
		zan.execute();
		zan.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {
			}
		});
	}

	

	private void toMyBookStore() {
		Intent intent = new Intent(this, MyBookStoreActivity.class);
		startActivity(intent);

	}

	/**
	 * 下载
	 */
	private void downLoad() {
		if (Utils.showLogin(this)) {
			NetWork.IsBuy neIsBuy = new NetWork.IsBuy();
			neIsBuy.bookID = bookStoreInfoNew.id;
			neIsBuy.userID = Utils.getUser(context);
			neIsBuy.execute();
			neIsBuy.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					if (task.isBuy == 1) {
						downloadTask();
					} else {
						isbuy = false;
						final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setCancelable(false);
						dialog.setTitle("");
						dialog.setMessage("购买需要扣除" + bookStoreInfoNew.point
								+ "点，是否购买？");
						// The negative button is the purchase action and the neutral button
						// cancels; the dialog cannot be dismissed any other way.
						dialog.setNegativeButton("购买",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NetWork.BuyBook buyBook = new NetWork.BuyBook();
										buyBook.userID = Utils.getUser(context);
										buyBook.bookID = bookStoreInfoNew.id;
										buyBook.execute();
										buyBook.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
											@Override
											public void onFinished(
													NetWork.NetWorkTask task) {
												// A refused buy (too few points) shows the server's message.
												if (task.mCode != 1) {
													Toast.makeText(context, task.error, Toast.LENGTH_SHORT).show();
													return;
												}
												// After a successful purchase a second dialog asks
												// whether to download now; only "是" starts
												// downloadTask, and "否" just closes the dialog.
												AlertDialog.Builder builder = new AlertDialog.Builder(
														context);
												builder.setTitle("");
												builder.setMessage("购买成功，是否开始下载");
												builder.setNegativeButton(
														"是",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																downloadTask();
															}
														});
												builder.setNeutralButton("否",
														null);
												builder.show();
											}
										});
									}
								});
						dialog.setNeutralButton("取消", null);
						dialog.show();
					}
				}
			});
		}

	}

	/**
	 * Called after a finished download to record the book through Utils.isDownLoad and load its
	 * cover with Utils.loadBookFace.
	 */
	private void localSave(Utils.BookStoreInfoNew bookInfo) {
		Utils.isDownLoad(bookInfo);
		Utils.loadBookFace(bookInfo, null);
	}

	/**
	 * 发布评论
	 */
	private void sendComments() {
		// Needs login; after starting the compose screen it sets refrenshFlag so that returning to
		// this page reloads it with the new comment count.
		if (Utils.showLogin(this)) {
			Intent intent = new Intent(this, BookSendCommentsActivity.class);
			intent.putExtra("bookInfo", bookStoreInfoNew);
			intent.putExtra("book", true);
			startActivity(intent);
			refrenshFlag =1;
		}
	}

	/**
	 * 进入评论中心
	 */

	private void toCommentsCenter() {
		Intent intent = new Intent(this, BookCommentsCenterActivity.class);
		intent.putExtra("bookInfo", bookStoreInfoNew);
		startActivity(intent);
	}

	/**
	 * 下载
	 */

	ProgressDialog progressDialog;
	DownloadTask mDownload; // 点击下载的异步任务

	/**
	 * Posted to the UI thread because it is called from network callbacks and builds a dialog.
	 * While mDownload is non-null, further calls do nothing; onPostExecute clears it. The dialog
	 * has a maximum of 100, so its progress is a percentage, and it cannot be cancelled.
	 */
	private void downloadTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDownload == null) {
					progressDialog = new ProgressDialog(
							BookDetailActivity.this);
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					progressDialog.setTitle("正在下载");
					progressDialog.setMessage("请稍后...");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.show();
					mDownload = new DownloadTask();
					mDownload.context = BookDetailActivity.this;
					mDownload.execute();

				}
			}
		});
	}

	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Written by the background thread and read by the progress runnables on the UI thread.
		 */
		int totalLength = 0;
		int downloadLength = 0;
		String text = "";
		/**
		 * Checked once per chunk; when true, the loop throws so that the partial file is deleted
		 * and onPostExecute skips its result handling.
		 */
		boolean bCancel = false;
		public Context context;
		String filePath;

		/**
		 * Streams bookStoreInfoNew.downLoadurl into the path that requestData and readBook also
		 * derive from the same URL.
		 */
		void download(String address) {
			InputStream inputStream = null;
			HttpURLConnection con = null;
			RandomAccessFile raf = null;
			filePath = Utils.GetBookStoreFilePath(bookStoreInfoNew.downLoadurl);
			try {
				URL url = new URL(
						bookStoreInfoNew.downLoadurl);
				con = (HttpURLConnection) url.openConnection();
				// A connection or read that stalls longer than 5 seconds throws an IOException and
				// goes through the delete path below.
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				con.setRequestMethod("GET");
				File file = new File(filePath);
				// Ensures the file exists so that its length can be compared with the server's
				// length.
				if (!file.exists()) {
					file.createNewFile();
				}

				// getContentLength returns -1 when the server sends no length; a file length is
				// never negative, so the download still runs, but progress is never posted because
				// totalLength is not above 0.
				totalLength = con.getContentLength();
				downloadLength = 0;
				raf = new RandomAccessFile(filePath, "rwd");
				// Reads in 4096-byte chunks.
				byte[] b = new byte[1024 *4];
				// 本地文件大小与服务器一致时不再下载
				if (file.length() != con.getContentLength()) {
					// The new content replaces the old from the start, with no old bytes after it.
					raf.setLength(0);
					inputStream = con.getInputStream();
					int len = 0;

					// If the local length already equals the server length, the loop is skipped
					// and the existing file is treated as complete; for example, a fresh 0-byte
					// file against 1,000,000 bytes is downloaded.
					while ((len = inputStream.read(b)) != -1) {
						if (bCancel) {
							throw new IOException();
						}
						raf.write(b, 0, len);
						downloadLength += len;
						Log.i("已完成：", "" + downloadLength);
						if (progressDialog != null && totalLength > 0) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.setMessage(text);
										progressDialog
												.setProgress((int) (downloadLength * 100L
														/ totalLength));
									}
								}
							});
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both failure paths close the file and delete it, because onPostExecute and
				// requestData judge success only by whether the file exists; setting raf to null
				// keeps finally from closing it again.
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					raf = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					raf = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (con != null) {
						con.disconnect();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			text = "下载中";
			System.out.println("");
			// An empty URL skips the network step entirely.
			if (bookStoreInfoNew.downLoadurl.length() > 0) {
				download(bookStoreInfoNew.downLoadurl);
			}

			if (bCancel) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (!bCancel) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					Toast.makeText(context, "下载完毕,可直接点击阅读或点击\"我的书架\"阅读",
							Toast.LENGTH_LONG).show();
					Log.v("", "change img");
					downLoad.setText("阅读");
					isDownLoad =true;
					localSave(bookStoreInfoNew);

				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
			mDownload = null;
		}
	}

	/**
	 * Opens the local book file as a file Uri with ACTION_VIEW in MuPDFActivity.
	 */
	private void readBook() {
		File filePath = new File(Utils.GetBookStoreFilePath(bookStoreInfoNew.downLoadurl));
		Intent intent = new Intent(context, MuPDFActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(filePath);
		intent.setData(uri);
		context.startActivity(intent);
	}

}
