/*
 * Shows one store book passed in the launching Intent, loads its details and purchase status at
 * start, and drives the download button. That button either opens the local PDF in MuPDFActivity,
 * starts a DownloadTask, or offers a purchase through MyClick that leads to the same download. The
 * field progressDialog is shared by every path and doubles as a busy flag, while index counts
 * pending startup requests and mDownload keeps at most one download running. After a download
 * whose file exists, localSave appends the book to a serialized list and records it for the
 * bookshelf and cover.
 */
package com.tl.tianli100;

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
import com.baidu.mobstat.StatService;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class BookStoreDetailActivity extends Activity {
	/**
	 * The same object is handed to every network task, shown in the views after the detail
	 * request, and finally stored by localSave.
	 */
	Utils.BookStoreInfo mBookStoreInfo;
	/**
	 * A non-null value means a request or download is in progress; the click handlers and
	 * requestDate start nothing while it is set, so repeated taps are ignored.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Counts startup requests still pending; whichever finishes last brings it back to 0 and does
	 * the shared cleanup. Example: a logged-in user makes it 2, the first callback drops it to 1
	 * and the second to 0.
	 */
	int index = 0;
	/**
	 * Set by the startup purchase check and read when the last startup request finishes.
	 */
	boolean isBuy = false;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_book_store_detail);
		preferences = getSharedPreferences("bookInfo", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		// No null check follows, so a launching Intent without a "BookStoreInfo" extra leaves this
		// null for every later use.
		mBookStoreInfo = (Utils.BookStoreInfo)getIntent().getSerializableExtra("BookStoreInfo");
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				BookStoreDetailActivity.this.finish();
			}
			
		});
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Utils.showLogin(BookStoreDetailActivity.this)){
					startActivity(new Intent(BookStoreDetailActivity.this, MyBookStoreActivity.class));
				}
			}
		});
		findViewById(R.id.online).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookStoreDetailActivity.this, WebActivity.class);
		        intent.putExtra("title", mBookStoreInfo.bookname);
		        intent.putExtra("url", mBookStoreInfo.trial);
		        startActivity(intent);
			}
		});
		findViewById(R.id.download).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Acts only when Utils.showLogin returns true and no dialog is showing; the busy
				// dialog is dismissed first thing in the callback so the next step can reuse the
				// field.
				if(Utils.showLogin(BookStoreDetailActivity.this) && progressDialog == null){
					progressDialog = ProgressDialog.show(BookStoreDetailActivity.this, "", "请稍候..");
					NetWork.NetWorkGetBookStoreIsBuy t = new NetWork.NetWorkGetBookStoreIsBuy();
					t.bookStoreInfo = mBookStoreInfo;
					t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener(){
						@Override
						public void onFinished(NetWork.NetWorkTask task) {
							if(progressDialog != null){
								progressDialog.dismiss();
								progressDialog = null;
							}
							NetWork.NetWorkGetBookStoreIsBuy t = (NetWork.NetWorkGetBookStoreIsBuy)task;
							// When bought, the local path is derived from bookurl; an existing
							// file is opened as ACTION_VIEW with a file Uri, otherwise a download
							// starts.
							if(t.bBuy){
								File file = new File(Utils.GetBookStoreFilePath(mBookStoreInfo.bookurl));
								System.out.println("file"+file);
								if(file.exists()){
									Intent intent = new Intent(BookStoreDetailActivity.this, MuPDFActivity.class);
									intent.setAction(Intent.ACTION_VIEW);
									Uri uri = Uri.fromFile(file);
									intent.setData(uri);
									startActivity(intent);
								}else{
									// The mDownload check inside the posted runnable keeps a
									// second DownloadTask from starting if one is still running.
									runOnUiThread(new Runnable(){

										@Override
										public void run() {
											if(mDownload == null){
													// A 0–100 horizontal bar that cannot be cancelled;
													// DownloadTask converts received bytes into this
													// percentage.
													progressDialog = new ProgressDialog(BookStoreDetailActivity.this);
													progressDialog.setMax(100);
													progressDialog.setProgress(0);
													progressDialog.setTitle("正在下载");
													progressDialog.setMessage("请稍后...");
													progressDialog.setCancelable(false);
													progressDialog.setCanceledOnTouchOutside(false);
													progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
													progressDialog.show();
													
													mDownload = new DownloadTask();
													mDownload.context = BookStoreDetailActivity.this;
													mDownload.execute();
											}
										}
									});
									
								}
							}else{
								// Not bought: the negative button runs MyClick to buy, and the
								// neutral button only closes the dialog.
								AlertDialog.Builder dialog = new AlertDialog.Builder(BookStoreDetailActivity.this);
								dialog.setCancelable(false);
								dialog.setTitle("");
								dialog.setMessage("购买需要扣除" + t.bookStoreInfo.point + "点，是否购买？");
								MyClick myClick = new MyClick();
								myClick.bookStoreInfo = t.bookStoreInfo;
								dialog.setNegativeButton("购买", myClick);
								dialog.setNeutralButton("取消", null);
								dialog.show();
							}
						}
					});
					t.execute();
					
			
				}
			}
		});
		requestDate();
		
	}
	/**
	 * Guarded by progressDialog so it runs at most once at a time. The purchase check is sent only
	 * when Utils.GetUserInfo is non-null, but the detail request is always sent.
	 */
	private void requestDate() {
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			if(Utils.GetUserInfo() != null){
				// Incremented before execute so the counter includes this request before its
				// callback can decrement it.
				index++;
				NetWork.NetWorkGetBookStoreIsBuy t = new NetWork.NetWorkGetBookStoreIsBuy();
				t.bookStoreInfo = mBookStoreInfo;
				t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener(){
					@Override
					public void onFinished(NetWork.NetWorkTask task) {
						NetWork.NetWorkGetBookStoreIsBuy t = (NetWork.NetWorkGetBookStoreIsBuy)task;
						isBuy = t.bBuy;
						index--;
						if(index == 0){
							if(progressDialog != null){
								progressDialog.dismiss();
								progressDialog = null;
							}
							// The button image changes only for a bought book: read if the file is
							// on disk, download if not; otherwise the layout's image stays.
							if(isBuy){
								File file = new File(Utils.GetBookStoreFilePath(mBookStoreInfo.bookurl));
								if(file.exists()){
									((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_read);
								}else{
									((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_download);
								}
							}
						}
					}
				});
				t.execute();
			}
			
			// When no user info exists, this is the only request, so index goes from 0 to 1 and
			// back to 0 in its own callback.
			index++;
			NetWork.NetWorkGetBookStoreDetail t = new NetWork.NetWorkGetBookStoreDetail();
			t.bookStoreInfo = mBookStoreInfo;
			t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener(){
				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					index--;
					if(index == 0){
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						if(isBuy){
							File file = new File(Utils.GetBookStoreFilePath(mBookStoreInfo.bookurl));
							if(file.exists()){
								((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_read);
							}else{
								((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_download);
							}
						}
					}
					// Runs whether or not the other request has finished; any code other than 1
					// closes the screen.
					if(task.mCode == 1){
						((TextView)findViewById(R.id.name)).setText("书名："	+ mBookStoreInfo.bookname);
						((TextView)findViewById(R.id.auth)).setText("作者："	+ mBookStoreInfo.author);
						((TextView)findViewById(R.id.downloadcount)).setText("下载："	+ mBookStoreInfo.down);
						((TextView)findViewById(R.id.point)).setText("消费点：" + mBookStoreInfo.point);
						// Passes 0 and 0 as the last two arguments; the cover is loaded into the
						// face view.
						ImageDownloadThread.getInstance().LoadImage(mBookStoreInfo.image, (ImageView)findViewById(R.id.face), 0, 0);
						((TextView)findViewById(R.id.intro)).setText(mBookStoreInfo.intro);
	
					}else{
						finish();
					}
				}
			});
			t.execute();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// ----baidu mobile staic
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// ----baidu mobile staic
		StatService.onPause(this);
	}

	/**
	 * Purchase confirmation handler carrying the book to buy. On success it starts the same
	 * download as the bought path; on failure it shows the task's error text. In both cases a
	 * login check for the current user runs afterwards.
	 */
	class MyClick implements DialogInterface.OnClickListener{
		public Utils.BookStoreInfo bookStoreInfo; 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(BookStoreDetailActivity.this, "", "请稍候..");
				NetWork.NetWorkBuyBookStore t = new NetWork.NetWorkBuyBookStore();
				t.bookStoreInfo = bookStoreInfo;
				t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener(){

					@Override
					public void onFinished(NetWork.NetWorkTask task) {
						if(progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
						NetWork.NetWorkBuyBookStore t = (NetWork.NetWorkBuyBookStore)task;
						if(t.bBuy)
						{
							Toast.makeText(BookStoreDetailActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(mDownload == null){
										progressDialog = new ProgressDialog(BookStoreDetailActivity.this);
										progressDialog.setMax(100);
										progressDialog.setProgress(0);
										progressDialog.setTitle("正在下载");
										progressDialog.setMessage("请稍后...");
										progressDialog.setCancelable(false);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.show();
										
										mDownload = new DownloadTask();
										mDownload.context = BookStoreDetailActivity.this;
										mDownload.execute();
									}
								}
							});
							
						}
						else
						{
							Toast.makeText(BookStoreDetailActivity.this, t.error, Toast.LENGTH_SHORT).show();
						}
						
						
						// Reads mUserName from Utils.GetUserInfo() without a null check; this path
						// is reached only after showLogin passed on the download button.
						NetWork.NetWorkCheckLogin tt = new NetWork.NetWorkCheckLogin();
						tt.userName = Utils.GetUserInfo().mUserName;
						tt.execute();
					}
				});
				t.execute();	
			}
		}
	}
	//下载电子书
	DownloadTask mDownload;
	
	/**
	 * Records the downloaded book in the serialized list under the app root, then on the bookshelf
	 * with its cached cover.
	 */
	private void localSave() {
				File file = new File(Utils.getRoot()+"bookInfoObjec");
		
				ObjectOutputStream os = null;
				ObjectInputStream is = null;
				// The parent directory is created so the FileOutputStream below can create the
				// file on a first save.
				if(!file.exists()){
					file.getParentFile().mkdirs();
				}
				try {
					// The first download finds no list yet and starts a new one below.
					is = !file.exists() ? null : new ObjectInputStream(new FileInputStream(file)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							if (!isBookListClass(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected class");
							}
							return super.resolveClass(desc);
						}
					};
					// The book is appended only after a successful read (or with no list yet). Any
					// exception, including a rejected class, leaves the file unchanged.
					ArrayList<Utils.BookStoreInfo> list = is == null ? null : (ArrayList<Utils.BookStoreInfo>) is.readObject();
					// A list is missing when no file existed or the stream held a null object.
					if(list == null){
						list = new ArrayList<Utils.BookStoreInfo>();
					}
					list.add(mBookStoreInfo);
					// The whole list is rewritten over the old file; there is no duplicate check,
					// so downloading the same book twice stores it twice.
					os = new ObjectOutputStream(new FileOutputStream(file));
					os.writeObject(list);
					os.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(is!=null)
						is.close();
						if(os!=null)
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 书架 and cover, as BookDetailActivity records them (the search row's book is a BookStoreInfoNew)
				Utils.isDownLoad((Utils.BookStoreInfoNew) mBookStoreInfo);
				Utils.loadBookFace((Utils.BookStoreInfoNew) mBookStoreInfo, null);
	}

	/**
	 * Allow-list for localSave's reader: only ArrayList, BookStoreInfo (and BookStoreInfoNew, the
	 * book the store pages hand on), java.lang types and primitive arrays may be deserialized; any
	 * other class name aborts the read.
	 */
	private static boolean isBookListClass(String name) {
		if (name.equals(ArrayList.class.getName()) || name.equals(Utils.BookStoreInfo.class.getName())
				|| name.equals(Utils.BookStoreInfoNew.class.getName())) {
			return true;
		}
		// Two-character array names are primitive arrays, such as "[B" for byte[]; object arrays
		// like "[Ljava.lang.String;" are longer and are rejected.
		if (name.length() == 2 && name.charAt(0) == '[') {
			return true;
		}
		// Accepts direct members only: "java.lang.Integer" passes, while "java.lang.reflect.Proxy"
		// fails because a dot follows the prefix.
		return name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0;
	}
		
	/**
	 * Background download of the book file to the path derived from bookurl. Progress is pushed to
	 * the shared dialog during the transfer. onPostExecute then updates the button and calls
	 * localSave when the file exists.
	 */
	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		public Context context;
		String filePath;
		int totalLength= 0;
		int downloadLength = 0;
		String text = "";
		boolean bCancel = false;
		/**
		 * Any failure deletes the target file, so onPostExecute sees no file and reports failure.
		 */
		void download(String address) {
			InputStream is = null;
			HttpURLConnection connection = null;
			RandomAccessFile output = null;
			try {
				URL url = new URL(URLEncoder.encode(address).replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("\\+", "%20"));
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("GET");
				 filePath = Utils.GetBookStoreFilePath(mBookStoreInfo.bookurl);
				 File file = new File(filePath);
				if (!file.exists())
					file.createNewFile();

				// getContentLength returns -1 when the server sends no length; the totalLength > 0
				// test below then skips progress updates.
				totalLength = connection.getContentLength();
				downloadLength = 0;
				// "rwd" writes each change of content straight to storage. Writing starts at
				// offset 0, so earlier bytes are overwritten rather than appended to.
				output = new RandomAccessFile(filePath, "rwd");
				byte[] buf = new byte[4096];
				// The transfer is skipped when the file on disk already has the server's length.
				// Example: a 0-byte file just created and a 0-byte response both have length 0, so
				// nothing is read.
				if(file.length() != connection.getContentLength()){
					is = connection.getInputStream();
					int len = 0;
					// bCancel is checked per 4096-byte chunk; throwing IOException sends control
					// to the catch that deletes the partial file.
					while ((len = is.read(buf)) != -1) {
						if (bCancel)
						{
							throw new IOException();
						}
						output.write(buf, 0, len);
						Log.i("已完成：",""+len);
						downloadLength += len;
						// Updates are posted to the UI thread because this loop runs in
						// doInBackground.
						if(progressDialog != null && totalLength > 0){
							((Activity) context).runOnUiThread(new Runnable(){
			
								@Override
								public void run() {
									if(progressDialog != null){
										progressDialog.setMessage(text);
										// The long multiply avoids int overflow: 1,500,000 * 100L
										// / 3,000,000 = 50, while an int product would overflow
										// for files above about 21.4 million bytes.
										progressDialog.setProgress((int) (downloadLength * 100L/totalLength));			
									}
								}
							});
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Closed before deleting, then nulled so the finally block does not close it
				// again.
				if (output != null) {
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					output = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (output != null) {
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					output = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} finally {
				try {
					if (is != null)
						is.close();
					if (connection != null)
						connection.disconnect();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			text = "下载中";
			// With an empty bookurl no download runs and filePath stays null, which onPostExecute
			// treats as failure.
			if(mBookStoreInfo.bookurl.length() > 0)
				download(mBookStoreInfo.bookurl);
			
			if (bCancel)
			{
				 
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
				// Success is judged only by the file being present after download(); with an empty
				// address no download ran and filePath is still null.
				File file = filePath == null ? null : new File(filePath);
				// localSave runs only here, so the list and bookshelf record only books whose file
				// exists after the download.
				if (file != null && file.exists()) {
					Toast.makeText(context, "下载完毕,请点击打开查看", Toast.LENGTH_SHORT).show();
					((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_read);
					Log.v("", "change img");
					localSave();
				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					((ImageView)findViewById(R.id.download)).setImageResource(R.drawable.btn_book_download);
				}
			}
			// Cleared even when cancelled, which lets the next tap start a new DownloadTask.
			mDownload = null;
		}

	}
	/**
	 * Fetches bookurl into the path given by Utils.getLocalBookFace, using the same
	 * skip-if-same-length rule as DownloadTask. It reports no progress and returns nothing.
	 */
	class LoadBookFaceCache extends AsyncTask<Object, Object, Object> {
		public String filePath;
		@Override
		protected Object doInBackground(Object... params) {
			InputStream is = null;
			HttpURLConnection connection = null;
			RandomAccessFile output = null;
			try {
				URL url = new URL(mBookStoreInfo.bookurl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("GET");
				 filePath = Utils.getLocalBookFace(mBookStoreInfo.bookurl);
				 File file = new File(filePath);
				if (!file.exists())
					file.createNewFile();
				output = new RandomAccessFile(filePath, "rwd");
				byte[] buf = new byte[1024];
				// The body is read only when the local length differs from the server's content
				// length.
				if(file.length() != connection.getContentLength()){
					is = connection.getInputStream();
					int len = 0;
					while ((len = is.read(buf)) != -1) {
						output.write(buf, 0, len);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (output != null) {
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					output = null;
				}
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (output != null) {
					try {
						output.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					output = null;
				}
				// Removes the partial file so a later run does not mistake it for a finished copy.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			} finally {
				try {
					if (is != null)
						is.close();
					if (connection != null)
						connection.disconnect();
					if (output != null)
						output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

	
	}
}
