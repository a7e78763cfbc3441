/*
 * Backs a list of appreciation content rows, choosing each row's button image and tap action from
 * the row's data and from files on disk. A tap does one of three things. It plays an .mp4 link in
 * FullVideoActivity. For an item whose FWXMC contains 听, it checks or buys access and then opens
 * TingDetailActivity. Otherwise it downloads and unpacks an archive into the item's folder, and on
 * later taps lets the user pick a file from that folder. The click handlers, the download task and
 * the purchase listener share the progressDialog and mDownload fields, which act as busy flags so
 * only one request or download runs at a time.
 */
package com.tl.tianli100;

import static com.tl.utility.Utils.GetExaminationChildFilePath;
import static com.tl.utility.Utils.GetExaminationChildPath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.utility.DBHelper;
import com.tl.utility.FullVideoActivity;
import com.tl.utility.NetWork.NetWorkBuyTing;
import com.tl.utility.NetWork.NetWorkCheckLogin;
import com.tl.utility.NetWork.NetWorkGetTingIsBuy;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.RARUtil;
import com.tl.utility.Utils;
import com.tl.utility.Utils.AppreciationContentInfo;
import com.tl.utility.Utils.TingInfo;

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

public class AppreciationServiceContentAdapter extends SimpleAdapter {
	private Context mContext;
	/**
	 * Rows to draw; the owner assigns this after construction, and getCount and getView read it
	 * directly, so it must be set before the list is shown.
	 */
	public ArrayList<AppreciationContentInfo> mInfos;
	
	public AppreciationServiceContentAdapter(Context context) {
		// The base class gets an empty map list and empty from/to arrays because all binding is
		// done by hand in getView.
		super(context, new ArrayList<HashMap<String,String>>(), R.layout.appreciation_service_content_list_item, new String[]{}, new int[]{});
		mContext =context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.appreciation_service_content_list_item, null);
		
		AppreciationContentInfo info = mInfos.get(position);
		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setText(info.STMC);
		
		ImageView btnUpdate = (ImageView)view.findViewById(R.id.button);
		btnUpdate.setImageResource(R.drawable.btn_download);
		
		// A folder that exists and holds at least one entry means the archive was already
		// downloaded and unpacked, so the button switches from download to open.
		String strPath = GetExaminationChildPath(info);
		File zipPath = new File(strPath);
		if(zipPath.exists() && zipPath.list().length > 0)
		{
			btnUpdate.setImageResource(R.drawable.btn_open);
		}
		// Video links and items whose FWXMC contains 听 are never downloaded, so they show the open
		// image whatever the folder state.
		if(info.LJDZ.endsWith(".mp4"))
		{
				btnUpdate.setImageResource(R.drawable.btn_open);
		}
		if(info.FWXMC.contains("听")) btnUpdate.setImageResource(R.drawable.btn_open);
		
		// Each row gets its own listener holding that row's info, so a tap acts on the row it came
		// from.
		ButtonClick myClick = new ButtonClick();
		myClick.mInfo = info;
		btnUpdate.setOnClickListener(myClick);
		return view;
	}
	
	@Override
	public int getCount() {
		
		return mInfos.size();
	}
	
	/**
	 * Shared by the listen, purchase and download flows; while it is non-null, a new listen check
	 * or purchase does not start.
	 */
	private ProgressDialog progressDialog;
	class ButtonClick implements View.OnClickListener 
	{
		public AppreciationContentInfo mInfo;
		@Override
		public void onClick(View v) {
			if(mInfo.LJDZ.endsWith(".mp4"))
			{
				Intent i = new Intent(mContext, FullVideoActivity.class);
				i.putExtra("uri", mInfo.LJDZ);
				i.putExtra("url", mInfo.LJDZ);
				mContext.startActivity(i);
			}
			else if(mInfo.FWXMC.contains("听"))
			{

				// Proceeds only when Utils.showLogin returns true; the null check on
				// progressDialog keeps a second tap from sending another request while one is
				// pending.
				if(Utils.showLogin(mContext))
				{
					if(progressDialog == null)
					{
						progressDialog = ProgressDialog.show(mContext, "", "请稍候..");
						NetWorkGetTingIsBuy t = new NetWorkGetTingIsBuy();
						TingInfo tingInfo = new TingInfo();
						tingInfo.id = mInfo.iTingID;
						tingInfo.title = mInfo.STMC;
						t.tingInfo = tingInfo;
						t.setOnFinishedListener(new OnFinishedListener()
						{

							@Override
							public void onFinished(NetWorkTask task) {
								if(progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
								NetWorkGetTingIsBuy t = (NetWorkGetTingIsBuy)task;
								// Items costing 0 points, or already bought, open directly; others
								// ask the user to confirm the cost, with buying wired to the
								// negative button and handled by MyClick.
								if(t.tingInfo.point == 0 || t.bBuy)
								{
									Intent intent = new Intent(mContext, TingDetailActivity.class);
									TingInfo tingInfo = new TingInfo();
									tingInfo.id = mInfo.iTingID;
									tingInfo.title = mInfo.STMC;
									intent.putExtra("TingInfo", tingInfo);
									mContext.startActivity(intent);
								}
								else
								{
									AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
									dialog.setCancelable(false);
									dialog.setTitle("");
									dialog.setMessage("购买需要扣除" + t.tingInfo.point + "点，是否购买？");
									MyClick myClick = new MyClick();
									myClick.tingInfo = t.tingInfo;
									dialog.setNegativeButton("购买", myClick);
									dialog.setNeutralButton("取消", null);
									dialog.show();
								}
							}
                			
                		});
                		
                		t.execute();
					}
				}
			
			}
			else
			{
				String strPath = GetExaminationChildPath(mInfo);
				File zipPath = new File(strPath);
				
				if(zipPath.exists() && zipPath.list().length > 0)
				{
					// Lists the folder's entry names; the chosen index is then used to take the
					// entry at the same position from listFiles().
					new AlertDialog.Builder(mContext).setTitle("请选择")
		            .setIcon(android.R.drawable.ic_dialog_info)
		            .setSingleChoiceItems(zipPath.list(), -1, 
		              new DialogInterface.OnClickListener() 
		              {
		                  public void onClick(DialogInterface dialog, int which) 
		                  {
		  					Intent intent = new Intent(Intent.ACTION_VIEW);
		  					intent.addCategory(Intent.CATEGORY_DEFAULT); 
		  					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  					String strPath = GetExaminationChildPath(mInfo);
		  					File zipPath = new File(strPath);
		  					File exFile = zipPath.listFiles()[which];
		  					
		  					Uri uri = Uri.fromFile(exFile);
		  					// Every picked file is opened as a PDF; if no app handles the intent,
		  					// startActivity throws and a toast asks the user to install a viewer.
		  					intent.setDataAndType(uri, "application/pdf");
		  					
		  					try {
		  						mContext.startActivity(intent);
		  					} catch (Exception e) {
								Toast.makeText(mContext, "请先安装pdf查看器", Toast.LENGTH_SHORT).show();
							}
		  					dialog.dismiss();
		                  }
		              }
		              )
		               .setNegativeButton("取消", null).show();
				}	
		        
				else if(mDownload == null)
				{
					// Reached only when nothing is unpacked yet and no download is running, so one
					// download runs at a time for the whole adapter; the dialog shows 0 to 100
					// percent and the user cannot dismiss it.
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					progressDialog.setTitle("正在下载");
					progressDialog.setMessage("请稍后...");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.show();
					
					mDownload = new DownloadTask();
					mDownload.context = mContext;
					mDownload.mInfo = mInfo;
					mDownload.mwaitingDialog = progressDialog;
					mDownload.execute();
				}
			}
			
		}
	}
	
	/**
	 * Current download, or null when idle; onPostExecute clears it.
	 */
	DownloadTask mDownload;
	public class DownloadTask extends AsyncTask<Object, Object, Object> {
		public Context context;
		public AppreciationContentInfo mInfo;
		public ProgressDialog mwaitingDialog;
		/**
		 * The UI-thread runnable reads totalLength and downloadLength to compute the percentage,
		 * and text is the phase label shown in the dialog.
		 */
		int totalLength = 0;
		int downloadLength = 0;
		String text = "";
		/**
		 * When set, the read loop throws so the partial file is deleted, doInBackground skips
		 * extraction, and onPostExecute skips its result handling.
		 */
		boolean bCancel = false;
		
		void download(String url)
		{
			InputStream raw = null;
			RandomAccessFile dst = null;
			HttpURLConnection conn = null;
			try {
		        URL realUrl = new URL(URLEncoder.encode(url).replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("\\+", "%20"));  // Create the URL.
		 
		        // 打开连接
		        conn = (HttpURLConnection) realUrl.openConnection();
		        // Connecting and reading each time out after 5 seconds; a timeout is an
		        // IOException, so the partial file gets removed.
		        conn.setConnectTimeout(5 * 1000);
		        conn.setReadTimeout(5 * 1000);
		        conn.setRequestMethod("GET");
		        
		        
				File file = new File(GetExaminationChildFilePath(mInfo));
				if(!file.exists())
				{
					file.createNewFile();
				}
				
				totalLength = conn.getContentLength();
				downloadLength = 0;
				// Mode rwd writes each block's content straight to storage, and writing starts at
				// offset 0.
				dst = new RandomAccessFile(GetExaminationChildFilePath(mInfo), "rwd"); 
				
				byte[] tmp = new byte[4096];
	    		int size = 0;
	    		
	    		// A file already as long as the reported content length is treated as complete and
	    		// not fetched again; a freshly created file has length 0, so it is fetched.
	    		if(file.length() != conn.getContentLength())
	    		{
		    		raw = conn.getInputStream();
		            while( (size = raw.read(tmp)) != -1 ) {
		            	if(bCancel)
		            	{
		            		throw new IOException();
		            	}
		            	
		            	dst.write(tmp, 0, size);
		            	Log.i("已完成：", size + "");
		            	
		            	downloadLength += size;
		            	// Progress updates are skipped when the server reports no length
		            	// (getContentLength gives -1), which also avoids dividing by zero or a
		            	// negative number.
		            	if(mwaitingDialog != null && totalLength > 0)
		            	{
		            		((Activity) context).runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
							    	if(mwaitingDialog != null)
							    	{
				            			mwaitingDialog.setMessage(text);
				            			// The long multiply avoids int overflow on large files;
				            			// for example 30,000,000 of 60,000,000 bytes gives
				            			// 3,000,000,000 / 60,000,000 = 50.
				            			mwaitingDialog.setProgress((int) (downloadLength * 100L / totalLength));
							    	}
							    }
							});
		            		
		            	}
	
		            }
	    		}
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
				if (dst != null) {
					try {
						dst.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					dst = null;
				}
				// Any failure deletes the partial archive, so a later tap starts over instead of
				// treating it as complete.
				File file = new File(GetExaminationChildFilePath(mInfo));
				if(file.exists())
				{
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (dst != null) {
					try {
						dst.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					dst = null;
				}
				File file = new File(GetExaminationChildFilePath(mInfo));
				if(file.exists())
				{
					file.delete();
				}
			} finally {
				// Runs on success and failure; dst is set to null in the catch blocks, so the file
				// is not closed twice.
				try {
					if(raw != null)
					{
						raw.close();
					}
					if(conn != null)
					{
						conn.disconnect();
					}
					if (dst != null)
						dst.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			text = "下载中";	
			// An empty LJDZ skips the download, but extraction is still attempted on the file path
			// the item maps to.
			if(mInfo.LJDZ.length() > 0)
			{
				download(mInfo.LJDZ);
			}
			
			
			if(bCancel == false)
			{
				text = "解压中";
				try {
					// Links ending in .zip are unzipped and anything else goes to the RAR
					// extractor. Extraction errors are only logged and the archive is deleted
					// either way, so success is judged later by whether the folder has entries.
					if(mInfo.LJDZ.endsWith(".zip"))
					{
						Utils.unZipFile(GetExaminationChildFilePath(mInfo), GetExaminationChildPath(mInfo));
					}
					else
					{
						RARUtil.unrar(GetExaminationChildFilePath(mInfo), GetExaminationChildPath(mInfo));
					}
				} catch (RarException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				File file = new File(GetExaminationChildFilePath(mInfo));
				if(file.exists())
				{
					file.delete();
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if(bCancel == false)
			{
				if(mwaitingDialog != null)
				{
					mwaitingDialog.dismiss();
					mwaitingDialog = null;
				}
				
				String strPath = GetExaminationChildPath(mInfo);
				File zipPath = new File(strPath);
				// A non-empty extraction folder counts as success. The row redraws with the open
				// image, and the item is stored in a table named DBHelper.AppreciationContent plus
				// the user name, with no suffix when there is no user.
				if(zipPath.list().length > 0)
				{
					android.widget.Toast.makeText(context, "下载完毕,请点击打开查看", android.widget.Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
					
					String strTableName = DBHelper.AppreciationContent + (Utils.GetUserInfo() == null ? "" : Utils.GetUserInfo().mUserName);
					DBHelper dbHelper = new DBHelper(mContext, strTableName);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("NRID",mInfo.NRID);
					cv.put("TSID",mInfo.TSID);
					cv.put("LJDZ",mInfo.LJDZ);
					cv.put("TSMC",mInfo.TSMC);
					cv.put("FWXID",mInfo.FWXID);
					cv.put("FWXMC",mInfo.FWXMC);
					cv.put("STMC",mInfo.STMC);
					db.insert(strTableName, null, cv);
					db.close();
				}
				else
				{
					android.widget.Toast.makeText(context, "下载失败", android.widget.Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared in every case so the next tap can start a new download, listen or buy.
			mDownload = null;
			progressDialog = null;
			
		}
	}	
    /**
     * Handles the confirm-purchase button and sends the buy request unless another request holds
     * progressDialog. On success it opens the detail screen with the returned tingInfo; otherwise
     * it shows the server's error.
     */
    class MyClick implements DialogInterface.OnClickListener
	{
    	public TingInfo tingInfo;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(progressDialog == null)
			{
				progressDialog = ProgressDialog.show(mContext, "", "请稍候..");
				NetWorkBuyTing t = new NetWorkBuyTing();
				t.tingInfo = tingInfo;
				t.setOnFinishedListener(new OnFinishedListener()
				{

					@Override
					public void onFinished(NetWorkTask task) {
						if(progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						NetWorkBuyTing t = (NetWorkBuyTing)task;
						if(t.bBuy)
						{
							Intent intent = new Intent(mContext, TingDetailActivity.class);
							intent.putExtra("TingInfo", t.tingInfo);
							mContext.startActivity(intent);
						}
						else
						{
							Toast.makeText(mContext, t.error, Toast.LENGTH_SHORT).show();
						}
						
						// Refreshes login state for the current user after every purchase attempt,
						// whether or not the purchase succeeded.
						NetWorkCheckLogin tt = new NetWorkCheckLogin();
			    		tt.userName = Utils.GetUserInfo().mUserName;
			    		tt.execute();
					}
        			
        		});
        		
        		t.execute();
			}
			
		}
    }
}
