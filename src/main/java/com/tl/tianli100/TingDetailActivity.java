/*
 * Runs one listening test: it fetches the test's details, builds one scrolling page per question
 * in a ViewPager, and plays the test audio. If the audio folder is missing or empty, it first
 * downloads an archive and unpacks it. The ViewPager's tag holds the current page index, which the
 * page listener writes and the next button reads. Answers live in the adapter's mAnswers list,
 * where -1 means unanswered. Submitting scores those answers against each question's result, posts
 * the count, and hands the summary to TestResultActivity.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.utility.AudioPlayView;
import com.tl.utility.NetWork;
import com.tl.utility.RARUtil;
import com.tl.utility.Utils;

import de.innosystec.unrar.exception.RarException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TingDetailActivity extends Activity {

	/**
	 * Comes from the starting intent; its subtitle, testInfos and audio fields are read only after
	 * the detail request finishes.
	 */
	Utils.TingInfo mTingInfo;
	AudioPlayView mAudioPlayView;
	TestAdapter mAdapter;

	ViewPager mNewViewPager;
	PagerAdapter mNewPagerAdapter;

	private ProgressDialog progressDialog;
	
	DownloadTask mDownload;
	/**
	 * Gets one empty map per question once the details arrive.
	 */
	ArrayList<HashMap<String, Object>> mDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced wholesale by the adapter's list; the pager adapter reads this field on every call,
	 * so replacing it and calling notifyDataSetChanged is enough to refresh the pages.
	 */
	ArrayList<ScrollView> mNewScrollViews = new ArrayList<ScrollView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ting_detail);

		mTingInfo = (Utils.TingInfo) getIntent().getSerializableExtra(
				"TingInfo");
		mAudioPlayView = (AudioPlayView) findViewById(R.id.audioPlayView);

		findViewById(R.id.nav_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.nav_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The tag is never null here, because onCreate sets it to 0 before any
						// page is selected.
						int pos = (Integer) mNewViewPager.getTag();

						// Checks every page up to and including the current one, so pos 2 requires
						// answers at 0, 1 and 2 before moving on.
						for (int i = 0; i <= pos; ++i) {
							Integer answer = mAdapter.mAnswers.get(i);
							if (answer == -1) {
								Toast.makeText(TingDetailActivity.this,
										"请选择一个答案", Toast.LENGTH_SHORT).show();
								return;
							}
						}

						// With 5 pages, pos 4 is the last, so the toast is shown instead of moving
						// on.
						if (pos < mNewScrollViews.size() - 1) {
							++pos;
							mNewViewPager.setTag(pos);
							mNewViewPager.setCurrentItem(pos, true);
						} else {
							Toast.makeText(TingDetailActivity.this,
									"没有下一道了，请点击交卷.", Toast.LENGTH_SHORT).show();
						}
					}
				});

		findViewById(R.id.commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				int right = 0;
				boolean bAnswer = true;
				// Stops at the first unanswered question, so right is then incomplete, but it is
				// only used when every answer is set.
				for (int i = 0; i < mAdapter.mAnswers.size(); ++i) {
					Integer answer = mAdapter.mAnswers.get(i);
					if (answer == -1) {
						bAnswer = false;
						break;
					} else {
						// Answers are matched to testInfos by index, so both lists must keep the
						// same order.
						if (answer == mTingInfo.testInfos.get(i).result) {
							++right;
						}
					}
				}

				if (bAnswer) {
					showResult(right);
				} else {
					Toast.makeText(TingDetailActivity.this, "您还有题目未答完",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		mAdapter = new TestAdapter(this, mDatas);

		mNewViewPager = (ViewPager) findViewById(R.id.viewPage);
		mNewViewPager.setTag(0);
		mNewViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int pos) {
				mNewViewPager.setTag(pos);
			}
		});

		mNewPagerAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				// Returns the view itself as the page key, which is why isViewFromObject can
				// compare by identity.
				container.addView(mNewScrollViews.get(position), 0);
				return mNewScrollViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mNewScrollViews.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mNewScrollViews.size();
			}
		};
		mNewViewPager.setAdapter(mNewPagerAdapter);

		requestDate();
	}

	/**
	 * The dialog doubles as a busy flag, so a second call while the request is pending does
	 * nothing.
	 */
	private void requestDate() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			NetWork.NetWorkGetTingDetail t = new NetWork.NetWorkGetTingDetail();
			t.tingInfo = mTingInfo;
			t.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// Only code 1 counts as success; any other result closes the screen.
					if (task.mCode == 1) {
						mAudioPlayView.subTitleView = findViewById(R.id.scrollViewText);
						((TextView) findViewById(R.id.subTitle))
								.setText(mTingInfo.subtitle);

						mAdapter.mInfos = mTingInfo.testInfos;
						for (int i = 0; i < mAdapter.mInfos.size(); ++i) {
							mDatas.add(new HashMap<String, Object>());
						}
						mNewScrollViews = mAdapter.getView(TingDetailActivity.this);
						mNewPagerAdapter.notifyDataSetChanged();

						String path = Utils.GetTingChildPath(mTingInfo);
						File folder = new File(path);
						// A missing directory makes list() return null, so a missing folder and an
						// empty folder both lead to a download.
						if (folder == null || folder.list() == null || folder.list().length <= 0) {
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The null check keeps a second download from starting while
									// one is running.
									if (mDownload == null) {
										// Reuses the field the request dialog released above, so
										// the download task and onDestroy both reach this dialog.
										progressDialog = new ProgressDialog(TingDetailActivity.this);
										progressDialog.setMax(100);
										progressDialog.setProgress(0);
										progressDialog.setTitle("正在下载");
										progressDialog.setMessage("请稍后...");
										progressDialog.setCancelable(false);	
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialog.show();
										mDownload = new DownloadTask();
										mDownload.context = TingDetailActivity.this;
										mDownload.execute();
									}
								}
							});
						} else {
							// Plays whichever entry listFiles returns first; that order comes from
							// the file system.
							mAudioPlayView.uri = Uri.fromFile(folder
									.listFiles()[0]);
							mAudioPlayView.begin();
						}
					} else {
						finish();
					}
				}
			});
			t.execute();
		}
	}
	
	/**
	 * Runs on a worker thread and reads the activity's mTingInfo, progressDialog and
	 * mAudioPlayView directly; onPostExecute clears mDownload when it is done.
	 */
	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		
		public Context context; 
		String filePath;
		int totalLength = 0;
		int downloadLength = 0;
		String text = "";
		/**
		 * Volatile because onDestroy sets it on the UI thread while the download loop reads it on
		 * the worker.
		 */
		volatile boolean bCancel = false;

		void download(String url) {

			InputStream is = null;
	        RandomAccessFile output = null;
	        HttpURLConnection connection = null;

	        try {
	        	// Percent-encode the URL while keeping ':' and '/' and using %20 for spaces
	    		URL uri = new URL(URLEncoder.encode(url).
	    				replaceAll("%3A", ":").
	    				replaceAll("%2F", "/").
	    				replaceAll("\\+", "%20"));
	            connection = (HttpURLConnection)uri.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");

                filePath = Utils.GetTingChildFilePath(mTingInfo);                
 
	            File file = new File(filePath);
	            if (!file.exists()) {
	                file.createNewFile();
	            }
	 
	            // Is -1 when the server sends no length, which the totalLength > 0 check below
	            // uses to skip progress updates.
	            totalLength = connection.getContentLength();
	            downloadLength = 0;
	            // Writes from offset 0, and "rwd" makes each write reach storage synchronously.
	            output = new RandomAccessFile(filePath, "rwd");
	            byte buffer[] = new byte[4096];
	            // A file already matching the server's length is kept unchanged. A freshly created
	            // file has length 0, so it is always downloaded.
	            if (file.length() != connection.getContentLength()) {
	            	is = connection.getInputStream();
	            	int len = 0;
	            	
	                while ((len = is.read(buffer)) != -1) {
	                	// Cancelling throws, so the IOException handler deletes the partial file.
	                	if (bCancel) {
	                		throw new IOException();
	                	}
	                	
	                    output.write(buffer, 0, len);
	                    Log.i("已完成：", "" + len);
	                    this.downloadLength += len;

						if (progressDialog != null && totalLength > 0) {
							((Activity) context).runOnUiThread(new Runnable() {
		
										@Override
										public void run() {
											if (progressDialog != null) {
												progressDialog.setMessage(text);
												// For example 1,500,000 of 3,000,000 bytes gives 50;
												// the 100L makes the multiplication use long, so
												// large files don't overflow int.
												progressDialog
														.setProgress((int) ((downloadLength * 100L) / totalLength));
											}
										}
									});
						}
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

	            // A failed or cancelled download leaves no partial archive behind.
	            File file = new File(filePath);
	            if (file.exists()) {
	                file.delete();
	            }	 
	        } finally {
	            // Output may already be null here, because the catch blocks close and clear it.
	            try {
					if (is != null) {
					    is.close();
					}
					if (connection != null) {
					    connection.disconnect();
					}
					if (output != null) {
					    output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}	
	        }
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Becomes the dialog message on each progress update.
			text = "下载中";
			if (mTingInfo.audio.length() > 0) {
				download(mTingInfo.audio);
			}
			
			// With no audio address nothing was downloaded, so there is nothing to unpack.
			if (!bCancel && filePath != null) {
				text = "解压中";
				
				try {
					// Any name not ending in .zip is treated as a RAR archive.
					if (filePath.endsWith(".zip")) {
						Utils.unZipFile(filePath, Utils.GetTingChildPath(mTingInfo));
					} else {
						RARUtil.unrar(filePath, Utils.GetTingChildPath(mTingInfo));
					}
				} catch (RarException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The archive is deleted whether or not unpacking succeeded.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// After a cancel the activity is being destroyed, so the UI is not touched, but
			// mDownload is still cleared below.
			if (!bCancel) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
									
				String path = Utils.GetTingChildPath(mTingInfo);
				File folder = new File(path);
				// Success is judged only by the folder holding at least one file.
				if (folder.list() != null && folder.list().length > 0) {
					mAudioPlayView.uri = Uri.fromFile(folder.listFiles()[0]);
					mAudioPlayView.begin();
				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			mDownload = null;
		}		
	}

	@Override
	protected void onPause() {
		// Pauses playback before the activity itself pauses.
		mAudioPlayView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		mAudioPlayView.onDestroy();
		// A download still running stops at its next read, and its dialog goes with the screen.
		if (mDownload != null) {
			// Stops only the read loop; an unpack already underway still runs to its end.
			mDownload.bCancel = true;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private void showResult(int right) {

		NetWork.NetWorkCommitTingResult t = new NetWork.NetWorkCommitTingResult();
		t.tingInfo = mTingInfo;
		t.tingResultInfo = new Utils.TingResultInfo();
		// Only the number of correct answers is set on the submitted result.
		t.tingResultInfo.rightnum = right;
		t.execute();

		int total = mTingInfo.testInfos.size();
		// Integer division truncates, so 7 right out of 9 gives 77.
		int fen = right * 100 / total;

		// The summary reaches TestResultActivity through static fields, not intent extras, so they
		// must be set before it starts.
		TestResultActivity.text = fen + "分";
		TestResultActivity.text1 = "总答题数： " + total + "道";
		TestResultActivity.text2 = "答对题数： " + right + "道";
		TestResultActivity.text3 = "答错题数： " + (total - right) + "道";
		TestResultActivity.text4 = "正确率： " + fen + "%";

		// Strictly above 80, so a score of exactly 80 sets bShow to false.
		if (fen > 80)
			TestResultActivity.bShow = true;
		else
			TestResultActivity.bShow = false;

		startActivity(new Intent(TingDetailActivity.this,
				TestResultActivity.class));
		// Closes this screen, so going back from the results does not return to the finished test.
		finish();
	}
}
