/*
 * Collects a verification code, a subject and a province for an appreciation book and submits them
 * for verification. onCreate wires three picker rows and the submit button, then requestData
 * starts two loads: the subject and province lists, and the user's own book codes. Each picker row
 * opens a single-choice dialog, and the chosen index is stored as the tag of the matching
 * TextView; a null tag means nothing is chosen yet. On submit the tags are turned back into list
 * entries and sent with the code. On success the screen opens AppreciationServiceListActivity with
 * the code and the chosen names, then closes itself.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.utility.DivisionEditText;
import com.tl.utility.NetWork.NetWorkCheckLogin;
import com.tl.utility.NetWork.NetWorkGetMyAppreciationBook;
import com.tl.utility.NetWork.NetWorkGetXueKeAndShengFen;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.NetWork.NetWorkTask.OnFinishedListener;
import com.tl.utility.NetWork.NetWorkVertifyBook;
import com.tl.utility.Utils;
import com.tl.utility.Utils.AppreciationCodeInfo;
import com.tl.utility.Utils.XueKeAndShengFenInfo;

import java.util.ArrayList;

public class AppreciationVerificationActivity extends Activity implements OnClickListener{
	DivisionEditText editText;
	Utils.AppreciationBookInfo appreciationBookInfo;
	NetWorkGetXueKeAndShengFen getXueKeAndShengFen;
	NetWorkGetMyAppreciationBook getMyAppreciationBook;
	TextView textViewCode,textViewXueke,textViewDiqu;
	ArrayList<String> codes;
	/**
	 * Id of the picker row tapped last. The dialog callback reads it to know which field the
	 * choice fills.
	 */
	private int layoutID;
	/**
	 * Non-null while a request runs. The submit handler and requestData both check it, so only one
	 * request runs at a time.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appreciation_verification);
		appreciationBookInfo=(Utils.AppreciationBookInfo) this.getIntent().getSerializableExtra("AppreciationBookInfo");
		// When the book needs no verification code, the code entry area is hidden and the
		// 16-character check on submit is skipped.
		if(!appreciationBookInfo.ISFWM){
			this.findViewById(R.id.layout).setVisibility(View.INVISIBLE);
		}
		editText=(DivisionEditText) findViewById(R.id.editText);
		String code=getIntent().getStringExtra("code");
		// A code passed in by the caller is preset in the entry field.
		if(code!=null){
			editText.setResult(code);
		}
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(this);
		textViewCode=(TextView) findViewById(R.id.code);
		textViewXueke=(TextView) findViewById(R.id.xueke);
		textViewDiqu=(TextView) findViewById(R.id.diqu);
		(this.findViewById(R.id.nav_left)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppreciationVerificationActivity.this.finish();
			}
		});
		(this.findViewById(R.id.nav_right)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(progressDialog==null){
				// The field content is trimmed before the length check, so spaces around a
				// 16-character code are accepted.
				String code=editText.getResult().toString().trim();
				if(appreciationBookInfo.ISFWM){
					if(code.length()!=16){
						Toast.makeText(AppreciationVerificationActivity.this, "请填写16位验证码", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Each tag holds the chosen dialog index as an Integer. If a field has no choice
				// yet, submit stops here with a prompt.
				if(textViewXueke.getTag()==null){
					Toast.makeText(AppreciationVerificationActivity.this, "请选择学科", Toast.LENGTH_SHORT).show();
					return;
				}
				if(textViewDiqu.getTag()==null){
					Toast.makeText(AppreciationVerificationActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog=ProgressDialog.show(AppreciationVerificationActivity.this, "", "请稍候..");
				NetWorkVertifyBook task=new NetWorkVertifyBook();
				task.code=code;
				// The subject index is looked up in the same list that built the subject dialog,
				// so index 2 in the dialog is xuekes.get(2).
				task.xueke=getXueKeAndShengFen.xuekes.get((Integer) textViewXueke.getTag());
				// Book-specific provinces take precedence over the general list
				ArrayList<XueKeAndShengFenInfo> l=getXueKeAndShengFen.shenfens;
				// This choice of list must match the one made in onClick and showListView.
				// Otherwise the stored index would point into a different list.
				if(appreciationBookInfo.SYSF!=null&&appreciationBookInfo.SYSF.size()>0){
					l=appreciationBookInfo.SYSF;
				}
				task.shenfen=l.get((Integer) textViewDiqu.getTag());
				task.bookInfo=appreciationBookInfo;
				task.setOnFinishedListener(new OnFinishedListener() {
					
					@Override
					public void onFinished(NetWorkTask finishedTask) {
						 progressDialog.dismiss();
						 progressDialog=null;
						// mCode 1 marks success. Any other value shows the task's error text and
						// leaves the screen open for another try.
						if(finishedTask.mCode==1){
							Intent intent = new Intent(AppreciationVerificationActivity.this, AppreciationServiceListActivity.class);
							intent.putExtra("AppreciationBookInfo", appreciationBookInfo);
							// The code and names come from the finished task, which holds the
							// values set on it before execute.
							intent.putExtra("code",((NetWorkVertifyBook)finishedTask).code);
							intent.putExtra("XK",((NetWorkVertifyBook)finishedTask).xueke.MC);
							intent.putExtra("SF",((NetWorkVertifyBook)finishedTask).shenfen.MC);
							startActivity(intent);
							// Starts a login check for the current user without waiting for its
							// result; the screen finishes right after.
							NetWorkCheckLogin tt=new NetWorkCheckLogin();
							tt.userName=Utils.GetUserInfo().mUserName;
							tt.execute();
							AppreciationVerificationActivity.this.finish();
						}else{
							Toast.makeText(AppreciationVerificationActivity.this, finishedTask.error, Toast.LENGTH_SHORT).show();
						}
					}
				});
				task.execute();
				}
			}
		});
		requestData();
	}
	
	private void requestData(){
		if(progressDialog==null){
		progressDialog=ProgressDialog.show(this, "", "请稍候..");
		// Each task is created at most once per Activity, so a repeat call reuses the lists
		// already loaded.
		if(getXueKeAndShengFen==null){
			getXueKeAndShengFen=new NetWorkGetXueKeAndShengFen();
			getXueKeAndShengFen.setOnFinishedListener(new OnFinishedListener() {
				
				// The listener is empty because the pickers read the subject and province lists
				// from the task fields when they open.
				@Override
				public void onFinished(NetWorkTask task) {
					
				}
			});
			getXueKeAndShengFen.execute();
		}
		if(getMyAppreciationBook==null){
			getMyAppreciationBook=new NetWorkGetMyAppreciationBook();
			getMyAppreciationBook.setOnFinishedListener(new OnFinishedListener() {
				
				@Override
				public void onFinished(NetWorkTask task) {
					 // The busy dialog closes when the book-code load finishes, whatever the state
					 // of the subject and province load.
					 progressDialog.dismiss();
					 progressDialog=null;
				}
			});
			getMyAppreciationBook.execute();
		}
		}
	}
	
	private void showListView(String[] value){
	    // Index -1 preselects no item. A tap stores the choice and closes the dialog, while the
	    // negative button closes it with no change.
	    new AlertDialog.Builder(this).setTitle("请选择" )  
        .setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(value, -1,  
          new DialogInterface.OnClickListener() {  
              public void onClick(DialogInterface dialog, int which) { 
            	  switch(layoutID){
            	  case R.id.layout1:
            		  // Besides showing the code, the choice is copied into the entry field, which
            		  // is what submit reads.
            		  textViewCode.setTag(which);
            		  textViewCode.setText(codes.get(which));
            		  editText.setResult(codes.get(which));
            		  break;
            	  case R.id.layout2:
            		  textViewXueke.setTag(which);
            		  textViewXueke.setText(getXueKeAndShengFen.xuekes.get(which).MC);
            		  break;
            	  case R.id.layout3:
            		  textViewDiqu.setTag(which);
            		  // Picks the same list as onClick, so which indexes the item the user saw.
            		  ArrayList<XueKeAndShengFenInfo> l=getXueKeAndShengFen.shenfens;
					  if(appreciationBookInfo.SYSF!=null&&appreciationBookInfo.SYSF.size()>0){
						  l=appreciationBookInfo.SYSF;
					  }
                	  textViewDiqu.setText(l.get(which).MC);
            		  break;
            	  }
                  
                  dialog.dismiss();  
              }  
          }  
       ).setNegativeButton("取消", null).show(); 
	}



	@Override
	public void onClick(View v) {
		ArrayList<String> list=new ArrayList<String>();
		// Stored before the dialog opens because the dialog callback reads it later.
		layoutID=v.getId();
		switch(layoutID){
		case R.id.layout1:
			// Only codes with SFYZ set are offered. codes keeps this filtered order, so the dialog
			// index maps back to the right code.
			if(getMyAppreciationBook.datas!=null&&getMyAppreciationBook.datas.size()>0){
				for(Object o:getMyAppreciationBook.datas){
					AppreciationCodeInfo info=(AppreciationCodeInfo)o;
					if(info.SFYZ){
						list.add(info.FWM);
					}
				}
			}
			codes=list;
			break;
		case R.id.layout2:
			if(getXueKeAndShengFen.xuekes!=null&&getXueKeAndShengFen.xuekes.size()>0){
				for(XueKeAndShengFenInfo info:getXueKeAndShengFen.xuekes){
					list.add(info.MC);
				}
			}
			
			break;
		case R.id.layout3:
			ArrayList<XueKeAndShengFenInfo> l=getXueKeAndShengFen.shenfens;
			if(appreciationBookInfo.SYSF!=null&&appreciationBookInfo.SYSF.size()>0){
				l=appreciationBookInfo.SYSF;
			}
			// When neither list has any provinces, the dialog opens with no items.
			if(l!=null&&l.size()>0){
				for(XueKeAndShengFenInfo info:l){
					list.add(info.MC);
				}
			}
			
			break;
		}
		// Copies the list into the String array the dialog builder takes.
		String[] data=new String[list.size()];
		for(int i=0;i<list.size();i++){
			data[i]=list.get(i);
		}
		showListView(data);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reports screen activity to Baidu Mobile Statistics, paired with the onPause call below.
	    StatService.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
}
