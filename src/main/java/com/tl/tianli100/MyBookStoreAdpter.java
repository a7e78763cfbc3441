/*
 * Shows a list of books three to a row and lets the user open or fetch each one. The caller fills
 * the public `bookStoreInfos` list and sets `isMyBookStore`. `getCount` turns the list size into a
 * row count, and `getView` maps row `position` to list indices `position*3` up to `position*3+2`.
 * Each visible slot carries its entry as a tag, so `onClick` can find it. On the user's own shelf,
 * a tap opens the local PDF in MuPDFActivity or offers to download it with `DownloadTask`.
 * Anywhere else, a tap opens BookDetailActivity. `DownloadTask` copies the file over HTTP on a
 * background thread, moves the adapter's `progressDialog` when one is set, and reports the result
 * on the UI thread.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.tl.activitys.BookDetailActivity;
import com.tl.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MyBookStoreAdpter extends ArrayAdapter<Utils.BookStoreInfo> implements View.OnClickListener {
	ProgressDialog progressDialog;
	/**
	 * Holds the entries that are actually drawn; the ArrayAdapter's own item list is not used by
	 * `getCount` or `getView`.
	 */
	public ArrayList<Utils.BookStoreInfoNew> bookStoreInfos = new ArrayList();

	/**
	 * Chooses what a tap does in `onClick`: open or download a local file when true, show book
	 * details when false.
	 */
	public boolean isMyBookStore;

	public MyBookStoreAdpter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);

	}

	@Override
	public int getCount() {
		if (bookStoreInfos.size()!=0){
		Log.v("",bookStoreInfos.size()+"");
		}
		System.out.println(bookStoreInfos.size());
		// Rounds up to whole rows of three, and always gives at least one row. For example, sizes
		// 0 to 3 give 1 row, and size 7 gives 7/3 + 1 = 3 rows. With an empty list the single row
		// has all slots hidden.
		return bookStoreInfos.size()<3 ? 1 : bookStoreInfos.size() / 3 + (bookStoreInfos.size() % 3==0?0:1);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row every time, so no state carries over from a recycled view.
		View view = convertView = RelativeLayout.inflate(this.getContext(), R.layout.book_store_index_list_item, null);
		ArrayList<TextView> textViews = new ArrayList();
		textViews.add((TextView) view.findViewById(R.id.textView1));
		textViews.add((TextView) view.findViewById(R.id.textView2));
		textViews.add((TextView) view.findViewById(R.id.textView3));

		ArrayList<ImageView> imageViews = new ArrayList();
		imageViews.add((ImageView) view.findViewById(R.id.imageView1));
		imageViews.add((ImageView) view.findViewById(R.id.imageView2));
		imageViews.add((ImageView) view.findViewById(R.id.imageView3));

		ArrayList<View> layouts = new ArrayList();
		layouts.add(view.findViewById(R.id.layout1));
		layouts.add(view.findViewById(R.id.layout2));
		layouts.add(view.findViewById(R.id.layout3));

		// Hides all three slots first, so that the unused slots in the last row stay empty.
		for (View v : layouts) {
			v.setVisibility(View.INVISIBLE);
		}

		// Caps the end at the list size. For example, with 7 entries row 2 covers index 6 only,
		// since 9 exceeds 7.
		int endIndex = (position + 1) * 3 < bookStoreInfos.size() ? (position + 1) * 3 : bookStoreInfos.size();
		for (int index = position * 3; index < endIndex; index++) {
			if (index % 3 < imageViews.size()) {
				Utils.BookStoreInfoNew bookStoreInfoNew = bookStoreInfos.get(index);
				layouts.get(index % 3).setVisibility(View.VISIBLE);
				// The tag is how `onClick` learns which entry was tapped.
				layouts.get(index % 3).setTag(bookStoreInfoNew);
				layouts.get(index % 3).setOnClickListener(this);
				String path = Utils.getLocalBookFace(bookStoreInfoNew.image);
				textViews.get(index % 3).setText(bookStoreInfoNew.bookname);
				// When a local cover path is returned, the image is decoded from disk. Otherwise
				// the entry and the target view are passed to `Utils.loadBookFace`.
				if (path != null) {
					imageViews.get(index % 3).setImageBitmap(BitmapFactory.decodeFile(Utils.getLocalBookFace(path)));
				} else {
					Utils.loadBookFace(bookStoreInfoNew, imageViews.get(index % 3));
				}

			}
		}

		return view;
	}

	@Override
	public void onClick(View arg0) {

		// Reads the entry that `getView` stored on the tapped slot.
		final Utils.BookStoreInfoNew bookStoreInfoNew = (Utils.BookStoreInfoNew) arg0.getTag();
		if (isMyBookStore) {
			// Whether the book is on disk decides between reading it and offering to download it.
			File f = new File(Utils.GetBookStoreFilePath(bookStoreInfoNew.downLoadurl));
			if (f.exists()) {
				Intent intent = new Intent(this.getContext(), MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(f);
				intent.setData(uri);
				this.getContext().startActivity(intent);
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());  
				builder.setMessage("图书尚未下载，是否重新下载");
				// A null listener means the "否" (No) button only closes the dialog.
				builder.setNegativeButton("否", null);  
				builder.setNeutralButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadTask dTask = new DownloadTask();
						dTask.bookStoreInfoNew = bookStoreInfoNew;
						dTask.execute();
					}
				});
				builder.show();
			}
		} else {
			Intent intent = new Intent(this.getContext(), BookDetailActivity.class);
			// Passes the entry as an extra, which requires its type to be Serializable or
			// Parcelable.
			intent.putExtra("BookStoreInfo", bookStoreInfoNew);
			this.getContext().startActivity(intent);
		}

	}

	/**
	 * Downloads one entry's file to the path from `GetBookStoreFilePath`. `bookStoreInfoNew` must
	 * be set before `execute()`. On any exception the partial file is deleted, so `onPostExecute`
	 * can judge success just by whether the file exists.
	 */
	public class DownloadTask extends AsyncTask<Object, Object, Object> {

		void download(String download_url) {
			InputStream inputStream = null;
			HttpURLConnection httpURLConnection = null;
			RandomAccessFile randomAccessFile = null;

			// Stored in a field so that `onPostExecute` can check the same path later.
			filePath = Utils.GetBookStoreFilePath(bookStoreInfoNew.downLoadurl);
			try {
				String requestUrl = bookStoreInfoNew.downLoadurl;

				URL url = new URL(requestUrl);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				// Uses 5000 ms timeouts for both connecting and reading.
				httpURLConnection.setConnectTimeout(5000);
				httpURLConnection.setReadTimeout(5000);
				httpURLConnection.setRequestMethod("GET");
				File downloadFile = new File(filePath);

				if (!downloadFile.exists()) {
					downloadFile.createNewFile();
				}

				// 获取下载总字节数
				totalLength = httpURLConnection.getContentLength();
				// 已经下载了得字节数
				downloadLength = 0;

				// Mode "rwd" writes each content update straight to storage. Writing starts at
				// offset 0, so any older bytes are overwritten.
				randomAccessFile = new RandomAccessFile(filePath, "rwd");
				byte[] buff = new byte[4096];
				int len;

				// A file whose length already equals the Content-Length is treated as complete,
				// and its body is not fetched again.
				if (!(downloadFile.length() == httpURLConnection.getContentLength())) {
					inputStream = httpURLConnection.getInputStream();
					// 写数据
					while ((len = inputStream.read(buff)) != -1) {

						// Throwing here sends a cancelled transfer through the same cleanup that
						// deletes the partial file.
						if (bCancel) {
							throw new IOException();
						}

						randomAccessFile.write(buff, 0, len);
						downloadLength += len;
						Log.i("已完成：", downloadLength + "");

						// Progress is posted only when the server reported a length, since
						// `getContentLength` returns -1 when it is unknown.
						if (progressDialog != null && totalLength > 0) {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.setMessage(text);
										// Converts bytes to a percentage. For example, 2,048,000
										// of 4,096,000 bytes gives 50.
										progressDialog.setProgress(downloadLength * 100 / totalLength);
									}
								}
							});
							
						}

					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Set to null so the finally block does not close it a second time.
					randomAccessFile = null;
				}
				File downloadFile = new File(filePath);

				if (downloadFile.exists()) {
					downloadFile.delete();
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					randomAccessFile = null;
				}
				File downloadFile = new File(filePath);

				if (downloadFile.exists()) {
					downloadFile.delete();
				}

			} finally {
				// Releases the stream, the connection and the file on every path.
				try {
					if (inputStream != null) {
						inputStream.close();
					}

					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		public Utils.BookStoreInfoNew bookStoreInfoNew;
		int totalLength = 0;
		int downloadLength = 0;
		/**
		 * Message shown in the progress dialog; `doInBackground` sets it before the transfer
		 * starts.
		 */
		String text = "";
		/**
		 * When true, the copy loop aborts and `onPostExecute` shows no result.
		 */
		boolean bCancel = false;
		String filePath;

		@Override
		protected Object doInBackground(Object... arg0) {

			text = "下载中";

			System.out.println("");
			// An empty URL skips the transfer entirely.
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
					progressDialog=null;
				}
				File f = new File(filePath);
				// An existing file means success, because failed transfers delete their partial
				// output.
				if (f.exists()) {
					Toast.makeText(MyBookStoreAdpter.this.getContext(),
							"下载完毕,可直接点击阅读或点击\"我的书架\"阅读", Toast.LENGTH_LONG)
							.show();
					Log.v("","change img");
					Utils.isDownLoad(bookStoreInfoNew);
					// Passes a null target view, so no list cell is updated directly here.
					Utils.loadBookFace(bookStoreInfoNew, null);
				} else {
					Toast.makeText(MyBookStoreAdpter.this.getContext(), "下载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
