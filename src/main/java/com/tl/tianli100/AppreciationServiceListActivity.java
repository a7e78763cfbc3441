/*
 * Shows the services available for one appreciation book and lets the user open a service or claim
 * points from one. onCreate reads the book, code, subject and province from the launching Intent,
 * fills the header and wires the list, and then RequestData loads the services into mInfos and the
 * row maps in mDatas. A tap on a row looks up mInfos by the same position, so the two lists must
 * stay in step. progressDialog doubles as a busy flag: it is non-null only while a request runs,
 * which stops a second request from starting.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork.NetWorkGetAppreciationServiceByBook;
import com.tl.utility.NetWork.NetWorkGetPoint;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.Utils.AppreciationBookInfo;
import com.tl.utility.Utils.AppreciationServiceInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class AppreciationServiceListActivity extends Activity{
	ImageAdapter mAdapter;
	ListView mListView;
	/**
	 * Service records, in the same order as the rows in mDatas. RequestData replaces this whole
	 * list with the loaded one.
	 */
	ArrayList<AppreciationServiceInfo> mInfos=new ArrayList<AppreciationServiceInfo>();
	ArrayList<HashMap<String, Object>> mDatas=new ArrayList<HashMap<String,Object>>();
	private AppreciationBookInfo mAppreciationBookInfo;
	private ProgressDialog progressDialog;
	NetWorkGetAppreciationServiceByBook mTask;
	String code;
	public String XK,SF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appreciation_service_list);
		// Extras are read without null checks, so the launching Activity must supply
		// AppreciationBookInfo. XK and SF are shown as they are in the header.
		mAppreciationBookInfo=(AppreciationBookInfo) getIntent().getSerializableExtra("AppreciationBookInfo");
		code=getIntent().getStringExtra("code");
		XK=getIntent().getStringExtra("XK");
		SF=getIntent().getStringExtra("SF");
		TextView title=(TextView) this.findViewById(R.id.title);
		title.setText(mAppreciationBookInfo.TSMC);
		ImageView face=(ImageView) this.findViewById(R.id.face);
		ImageDownloadThread.getInstance().LoadImage(mAppreciationBookInfo.TSFM, face, 0, 0);
		TextView dot=(TextView) this.findViewById(R.id.dot);
		dot.setText("学科:"+XK);
		TextView download=(TextView) this.findViewById(R.id.download);
		download.setText("省份:"+SF);
		(this.findViewById(R.id.nav_left)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppreciationServiceListActivity.this.finish();
			}
		});
		
		mListView=(ListView) this.findViewById(R.id.listView);
		// Each row map supplies FWXMC to the title view and count to the count view. For example,
		// a service with FWNRSL 3 shows "3份".
		mAdapter=new ImageAdapter(this, mDatas, R.layout.appreciation_service_list_item, new String[]{"FWXMC","count"}, new int[]{R.id.title,R.id.count});
		// Binds the face ImageView to the "face" key, which RequestData fills with each service's
		// TPLJ image path.
		mAdapter.mImages.put(R.id.face, "face");
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppreciationServiceInfo info=mInfos.get(position);
				// A service with content opens the content list. XK and SF are passed on so that
				// screen keeps the same subject and province.
				if(info.FWNRSL>0){
					Intent intent = new Intent(AppreciationServiceListActivity.this, AppreciationServiceContentListActivity.class);
					intent.putExtra("AppreciationServiceInfo", info);
					intent.putExtra("XK", XK);
					intent.putExtra("SF", SF);
					startActivity(intent);
				}else{
					// Trial cards with no content can be redeemed for consumption points
					if(info.FWXMC.contains("体验卡")&&progressDialog==null){
						progressDialog=ProgressDialog.show(AppreciationServiceListActivity.this, "", "请稍候..");
						NetWorkGetPoint task=new NetWorkGetPoint();
						task.code=code;
						task.setOnFinishedListener(new OnFinishedListener() {
							
							@Override
							public void onFinished(NetWorkTask task) {
								if(task.mCode==1){
									Toast.makeText(AppreciationServiceListActivity.this,"领取成功，您的可用消费点为"+((NetWorkGetPoint)task).TotalPoint+"点", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(AppreciationServiceListActivity.this, task.error, Toast.LENGTH_SHORT).show();
								}
								// Cleared on every outcome so that later taps or loads can start
								// again.
								progressDialog.dismiss();
								progressDialog=null;
							}
						});
						task.execute();
					}
				}
			}
		});
		RequestData();
	}

	private void RequestData() {
		// Skips the load while another request holds the dialog.
		if(progressDialog==null){
		progressDialog=ProgressDialog.show(this, "", "请稍候..");
		mTask=new NetWorkGetAppreciationServiceByBook();
		mTask.info=mAppreciationBookInfo;
		mTask.XK=XK;
		mTask.SF=SF;
		mTask.setOnFinishedListener(new OnFinishedListener() {
			
			@Override
			public void onFinished(NetWorkTask task) {
				// A null result leaves the list empty but still dismisses the dialog below.
				mInfos=(ArrayList<AppreciationServiceInfo>) task.datas;
				if(mInfos!=null){
					for(AppreciationServiceInfo info:mInfos){
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("FWXMC", info.FWXMC);
						map.put("count", info.FWNRSL+"份");
						map.put("face", info.TPLJ);
						// Rows are built in list order, so row position n maps to mInfos.get(n) in
						// the click handler.
						mDatas.add(map);
					}
					mAdapter.notifyDataSetChanged();
				}
				progressDialog.dismiss();
				progressDialog=null;
			}
		});
		mTask.execute();
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports screen activity to Baidu Mobile Statistics. The onPause call below closes the
	    // same session, so the two calls come in pairs.
	    StatService.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
}
