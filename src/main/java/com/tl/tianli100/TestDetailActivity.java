/*
 * Shows multiple-choice test questions one at a time for the subject chosen by the launching
 * intent, and keeps per-subject statistics in the "TestInfo" preferences. In mode 0 it fetches
 * random questions through a NetWork task, which calls back into onFinished, and setInfo draws
 * each one; any other mode shows one question passed in the intent, with the explanation panel
 * toggled. Tapping an option records the choice and adds the question ID to the "TodayTestID"
 * list, which later fetches send as "yiceshi". The next and done buttons score the answer and
 * adjust the shared user point count. showResult turns the session counters into a percentage,
 * stores the best score and hands text to TestResultActivity through its static fields.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.util.ArrayList;
import java.util.Date;

public class TestDetailActivity extends Activity implements NetWork.NetWorkTask.OnFinishedListener {
	/**
	 * Any value other than 0 (and not the -1 rejected in onCreate) selects review mode, where
	 * option taps are ignored and no fetch happens.
	 */
	int dataType;//测试类型 0为随机题目
	public static final String Tag_KnowlegeID = "Tag_KnowlegeID";
	public static final String Tag_Type = "Tag_Type";
	public static final String Tag_DateType = "Tag_DateType";
	public static final String Tag_Difficulty = "Tag_Difficulty";
	/**
	 * Subject code 1..9. The same numbering picks the title in onCreate and the preference keys in
	 * setDatiCount, setScore and getScore.
	 */
	int type;
	View layoutParse;
	NetWork.NetWorkSelf mTask;
	/**
	 * Denominator of the session score in showResult. It is counted only for questions where an
	 * option was chosen, and reset to 0 after each result.
	 */
	int index = 0;//统计题目总数
	int count;//统计答题总数
	   private SharedPreferences preferences;
       private SharedPreferences.Editor editor;

	int totolRightCount;//答对的总记录数
	int rightCount;//答对的记录数 答对三题加一积分
	int continueRightCount;//连续答对的题目
	int maxContinueRightCount;//最大连续答对记录
	String knowlegeID;
	public int difficulty;
	/**
	 * Raised once per fetch in getRandomData. setInfo prefixes the title with it when it is
	 * non-zero, so a review question (still 0) has no number.
	 */
	int showindex=0;
	/**
	 * Set by an option tap and cleared by the next button. The done button adds the current
	 * question to index only while it is set.
	 */
	boolean isFisrt ;
	private ProgressDialog progressDialog;
	/**
	 * Becomes true after the first option tap and stays true. It decides the "no more questions"
	 * toast in onFinished and the practice counter in onStop.
	 */
	private boolean doTest;
	boolean isSlecte;
	boolean isRight;
	                                           
	/**
	 * Option labels indexed by option position. setInfo also indexes this array with
	 * mTestInfo.result, so result must lie in 0..12.
	 */
	public static String[] pre = new String[] { "A. ", "B. ", "C. ", "D. ",
	            "E. ", "F. ", "G. ", "H. ", "I. ", "J. ", "K. ", "L. ", "M. " };
	 ArrayList<ImageView> titleImageViews = new ArrayList<ImageView>();
	 TextView title;
	 TextView dot;
	 ArrayList<TextView> textViews = new ArrayList<TextView>();
	 /**
	  * One list of three answer image views per option row, matched by index with layouts and
	  * textViews.
	  */
	 ArrayList<ArrayList<ImageView>> textViewImageViewss = new ArrayList<ArrayList<ImageView>>();
	 ArrayList<View> layouts = new ArrayList<View>();
	 
	 Date mDate;
	 Utils.TestInfo mTestInfo;
	 /**
	  * Set after a wrong answer. The next correct answer then earns no streak or point progress
	  * and clears the flag.
	  */
	 boolean bWrong = false;
	 
	 /**
	  * -1 means nothing is chosen. getRandomData resets it before each new question, and the next
	  * button treats -1 as a skip.
	  */
	 int selectIndex= -1; 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_detail);
		preferences=getSharedPreferences("TestInfo", Context.MODE_PRIVATE);
		editor=preferences.edit();
	
		 // A missing subject or mode extra closes the activity before any view is set up.
		 type = getIntent().getIntExtra(Tag_Type, -1);
		 dataType = getIntent().getIntExtra(Tag_DateType, -1);
		 knowlegeID = getIntent().getStringExtra(Tag_KnowlegeID);
		 difficulty = getIntent().getIntExtra(Tag_Difficulty, -1);
		if (type == -1 || dataType == -1) {
			finish();
			return;
		}
		switch (type) {
		case 1:
			((TextView) findViewById(R.id.nav_title)).setText("语文测试");
			break;
		case 2:
			((TextView) findViewById(R.id.nav_title)).setText("数学测试");
			break;
		case 3:
			((TextView) findViewById(R.id.nav_title)).setText("英语测试");
			break;
		case 4:
			((TextView) findViewById(R.id.nav_title)).setText("物理测试");
			break;
		case 5:
			((TextView) findViewById(R.id.nav_title)).setText("化学测试");
			break;
		case 6:
			((TextView) findViewById(R.id.nav_title)).setText("生物测试");
			break;
		case 7:
			((TextView) findViewById(R.id.nav_title)).setText("地理测试");
			break;
		case 8:
			((TextView) findViewById(R.id.nav_title)).setText("历史测试");
			break;
		case 9:
			((TextView) findViewById(R.id.nav_title)).setText("政治测试");
			break;
		}
		
		dot = (TextView) findViewById(R.id.dot);
		title = (TextView) findViewById(R.id.textViewTitle);
		titleImageViews.add((ImageView) findViewById(R.id.imageViewTitle1));
		titleImageViews.add((ImageView) findViewById(R.id.imageViewTitle2));
		titleImageViews.add((ImageView) findViewById(R.id.imageViewTitle3));
		 
		// Only six option rows exist, so setInfo shows at most six answers, and pre labels beyond
		// F are never reached here.
		layouts.add(findViewById(R.id.layoutAnswer1));
		layouts.add(findViewById(R.id.layoutAnswer2));
		layouts.add(findViewById(R.id.layoutAnswer3));
		layouts.add(findViewById(R.id.layoutAnswer4));
		layouts.add(findViewById(R.id.layoutAnswer5));
		layouts.add(findViewById(R.id.layoutAnswer6));
		 
		textViews.add((TextView)findViewById(R.id.textViewAnswer1));
		textViews.add((TextView)findViewById(R.id.textViewAnswer2));
		textViews.add((TextView)findViewById(R.id.textViewAnswer3));
		textViews.add((TextView)findViewById(R.id.textViewAnswer4));
		textViews.add((TextView)findViewById(R.id.textViewAnswer5));
		textViews.add((TextView)findViewById(R.id.textViewAnswer6));		
		 	
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer11));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer12));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer13));
			textViewImageViewss.add(imageViews);
		}
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer21));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer22));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer23));
			textViewImageViewss.add(imageViews);
		}	
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer31));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer32));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer33));
			textViewImageViewss.add(imageViews);
		}	
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer41));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer42));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer43));
			textViewImageViewss.add(imageViews);
		}	
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer51));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer52));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer53));
			textViewImageViewss.add(imageViews);
		}	
		{
			ArrayList<ImageView> imageViews= new ArrayList<ImageView>();
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer61));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer62));
			imageViews.add((ImageView)findViewById(R.id.imageViewAnswer63));
			textViewImageViewss.add(imageViews);
		}	
		 	
		 	
		 // Each row carries its own index as a tag, and the click handler reads it back as the
		 // selected option.
		 for (int i = 0; i < layouts.size(); i++) {
		 	View layout = layouts.get(i);
		 	layout.setTag(Integer.valueOf(i));
		 	layout.setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			
		 			// In review mode (dataType 1), or with no question loaded yet, option taps are
		 			// ignored.
		 			if(dataType==1||mTestInfo==null) return;
		 			// Every tap re-colours the rows and appends the current ID with a "-"
		 			// separator. For example, a stored "a" and qID "b" give "a-b"; an empty store
		 			// gives just "b".
		 			isFisrt=true;
		 			isSlecte=true;
		 			selectIndex = (Integer) v.getTag();//选择
		 			if (selectIndex==mTestInfo.result) isRight=true;
		 			else isRight=false;
		 			for (int j = 0; j < textViews.size(); j++) {
		 				TextView t = textViews.get(j);
		 				t.setTextColor(Color.BLACK);
		 				if (j == selectIndex) {
		 					t.setTextColor(getResources().getColor(
		 							R.color.green_text_color));
		 					doTest=true;
		 				  String	id=preferences.getString("TodayTestID", "");
		 				  if(id.equals("")){
		 					  System.out.println("mTestInfo.qID=="+mTestInfo.qID);
		 					editor.putString("TodayTestID", mTestInfo.qID);
		 				  }else{
		 					 System.out.println("mTestInfo.qID=="+mTestInfo.qID);
		 					  editor.putString("TodayTestID",id+"-"+ mTestInfo.qID);
		 				  }
		                   editor.commit();
		                   System.out.println("存进去的id=="+ preferences.getString("TodayTestID", ""));
		 				}
		 			}
		 		}
		 	});
		}
		 	
		 layoutParse = findViewById(R.id.layoutParse);	
		 // Sends the current question to the wrong-question book and shows the toast without
		 // waiting for the request.
		 findViewById(R.id.book).setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		NetWork.NetWorkAddWrongTest t = new NetWork.NetWorkAddWrongTest();
		 		t.info = mTestInfo;
		 		t.execute();
		 		Toast.makeText(TestDetailActivity.this,"已加入错题本！可前往个人中心查看"
		 				, Toast.LENGTH_SHORT).show();
		 	}
		});
		// Ends the session. A chosen wrong answer costs one point, a chosen right one adds to
		// totolRightCount, and then showResult scores it.
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if(isFisrt){
					index++;
				}
				if(isSlecte&&!isRight){//用户选了  并且答错了  减掉一分
					Utils.GetUserInfo().mTestPoint--;
					setPoint();
					isSlecte=false;
				}
			
				if(mTestInfo!=null&&selectIndex==mTestInfo.result){
					totolRightCount++;
			
				}
				showResult();
			}
		});
		 
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The answered count and the per-subject total rise only when an option was picked
				// since the last advance.
				if(isSlecte){
				index++;
				setDatiCount();
				}
				isFisrt=false;
				isSlecte=false;
				if(dataType==1){
					if(layoutParse.getVisibility()==View.VISIBLE){
						layoutParse.setVisibility(View.GONE);
					}else{
						layoutParse.setVisibility(View.VISIBLE);
					}
				}else{
					
					// The right-answer tally is updated before branching, so it counts the same
					// way whether or not points change.
					if(mTestInfo!=null&&selectIndex==mTestInfo.result){
						totolRightCount++;//选择答案是正确的
					}
					// Skipping a question without choosing an option loads the next one with no
					// scoring; with no question loaded yet it asks for the first again.
					if(selectIndex==-1){//用户没作选择 直接下一题
						getRandomData();
					}else
					if(selectIndex==mTestInfo.result){
						
						// Every third correct answer with no wrong answer just before it earns a
						// point. For example, rightCount 2 becomes 3, the point rises by one, and
						// the counter returns to 0.
						if(!bWrong){//没有加入过错题本；连续答对记录
							continueRightCount++;
							System.out.println("totolRightCount++"+totolRightCount);

							rightCount++;
							if(rightCount>=3){//答对三题加一积分
								Utils.GetUserInfo().mTestPoint++;
								rightCount=0;
								setPoint();
							}
						}
						
						bWrong = false;

						Toast.makeText(TestDetailActivity.this,"回答正确"
								, Toast.LENGTH_SHORT).show();
						getRandomData();
					}else {
						
						// A wrong answer costs a point and is sent to the wrong-question book. A
						// null question ID stops here without loading the next question.
						Utils.GetUserInfo().mTestPoint--;
						setPoint();
						//回答错误加入错题本
						bWrong = true;
						NetWork.NetWorkAddWrongTest t = new NetWork.NetWorkAddWrongTest();
						System.out.println("测试题ID"+mTestInfo.qID);
						if(mTestInfo.qID==null) return;
						t.info = mTestInfo;
						t.execute();
						// When the points reach exactly 0, the session ends through showResult
						// instead of loading another question.
						if(Utils.GetUserInfo().mTestPoint==0){
							Toast.makeText(TestDetailActivity.this,"回答错误，您今天的奖章用光了"
									, Toast.LENGTH_SHORT).show();
							showResult();
						}else{
					Toast.makeText(TestDetailActivity.this,"回答错误，已加入错题本！可前往个人中心查看",
							Toast.LENGTH_SHORT).show();
					getRandomData();
						}
					  return;
					}
					
				}
			}
		});
	
		 findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		finish();
		 	}
		});
		 	
		// Random mode fetches the first question, shows and uploads the current points, and
		// records the start time. Otherwise the question comes from the "TestInfo" extra, and the
		// bottom bar is hidden.
		if (dataType == 0) {
			getRandomData();
			setPoint();
			mDate = new Date();
		} else {
			mTestInfo = (Utils.TestInfo) getIntent().getSerializableExtra("TestInfo");
			findViewById(R.id.layoutBottom).setVisibility(View.GONE);
			((TextView)findViewById(R.id.nav_right)).setText("解析");
			setInfo();
		}	
	}
	
	@Override
	public void onFinished(NetWork.NetWorkTask task) {
		layoutParse.setVisibility(View.GONE);
		if (progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		try {
			if (task.mCode == 1) {
			@SuppressWarnings("unchecked")
			ArrayList<Utils.TestInfo> infos = (ArrayList<Utils.TestInfo>) task.datas;
				if (infos != null && infos.size() > 0) {
					Utils.TestInfo testInfo = infos.get(0);
					mTestInfo = testInfo;
					System.out.println(" testInfo.qID"+ testInfo.qID);
					System.out.println("dotest=="+doTest);
					// mTestInfo already holds the new question here. After the user has answered
					// something, a null ID only shows a toast; on a first load, it opens the
					// dialog and still draws the question.
					if(doTest&&testInfo.qID==null){
					 Toast.makeText(TestDetailActivity.this,"暂无更多题目",Toast.LENGTH_SHORT).show();
					}else{
				    if(testInfo.qID==null){
				    	showDialog();
				    }
					setInfo();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The dialog's only button closes the test activity.
	 */
	private void showDialog() {
		AlertDialog.Builder dialog =new AlertDialog.Builder(this);
		dialog.setTitle("");
		dialog.setMessage("矮油，你来早了，试题还没准备好，去试试别难度");
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface p, int w) {
				 finish();
			}
		});
		dialog.show();

	}

	
	private void setInfo() {
		((TextView)findViewById(R.id.textViewAnswer)).setText("答案："+pre[mTestInfo.result].replace(".", ""));
		((TextView)findViewById(R.id.textViewPares)).setText("解析："+mTestInfo.explain);
		if (mTestInfo.explain_img!=null&&mTestInfo.explain_img.length()>0)
			ImageDownloadThread.getInstance().LoadImage(mTestInfo.explain_img,(ImageView)findViewById(R.id.imageViewPares), 0, 0);
		if(showindex==0){
		title.setText(mTestInfo.title.text);
		System.out.println("题目"+mTestInfo.title.text);
		}else{
			title.setText(showindex+". "+mTestInfo.title.text);
		}
		// Up to three title images are shown. The width and height lists are read by the same
		// index as the image list, so they must be at least as long.
		for (int i = 0; i < titleImageViews.size(); i++) {
			ImageView imageView = titleImageViews.get(i);
			if (i < mTestInfo.title.images.size()) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setMinimumWidth(mTestInfo.title.imageWidths.get(i)
						.intValue());
				imageView.setMinimumHeight(mTestInfo.title.imageHeights.get(i)
						.intValue());
				ImageDownloadThread.getInstance().LoadImage(
						mTestInfo.title.images.get(i), imageView, 0, 0);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
		// Rows past the answer count are hidden and cleared. Within a shown row, each of its three
		// image views is shown or hidden by that answer's image count.
		for (int i = 0; i < textViews.size(); i++) {
		 	TextView textView = textViews.get(i);
		 	if (i >= mTestInfo.answers.size()) {
		 		textView.setText("");
		 		layouts.get(i).setVisibility(View.GONE);
		 	} else {
			layouts.get(i).setVisibility(View.VISIBLE);
			Utils.TestItemInfo testItemInfo = mTestInfo.answers.get(i);
			textView.setText(pre[i] + testItemInfo.text);
			ArrayList<ImageView> imageViews = textViewImageViewss.get(i);
			for (int j = 0; j < imageViews.size(); j++) {
				ImageView imageView = imageViews.get(j);
				if (j < testItemInfo.images.size()) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setMinimumWidth(testItemInfo.imageWidths.get(j).intValue());
					imageView.setMinimumHeight(testItemInfo.imageHeights.get(j).intValue());
					ImageDownloadThread.getInstance().LoadImage(testItemInfo.images.get(j), imageView, 0, 0);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		 }
		}
	}
	
	/**
	 * Passes its results through TestResultActivity's static fields, then starts that screen and
	 * closes this one.
	 */
	private void showResult(){
		
		//totolRightCount 答对题数
		//index 总题数
		
		if(index==0){
			TestResultActivity.text="0分";
			TestResultActivity.text1="总答题数： 0道";
			TestResultActivity.text2="答对题数： 0道";
			TestResultActivity.text3="答错题数： 0道";
			TestResultActivity.text4="正确率： 0%";
			TestResultActivity.bShow=false;
			startActivity(new Intent(TestDetailActivity.this,TestResultActivity.class));
			finish();
		}else{
		// Integer percentage rounded down. For example, 2 right of 3 gives 200/3 = 66, and the
		// stored best score is replaced only when 66 beats it.
		int fen= totolRightCount*100/index;
		int preFen=getScore();
		if(fen>preFen){
			setScore(fen);
		}
	   TestResultActivity.text=fen+"分";
	   TestResultActivity.text1="总答题数： "+index+"道";
	   TestResultActivity.text2="答对题数： "+totolRightCount+"道";
	   TestResultActivity.text3="答错题数： "+(index-totolRightCount)+"道";
	   TestResultActivity.text4="正确率： "+fen+"%";
	   index=0;
	   totolRightCount=0;
	   // The badge shows only above 80, so exactly 80 gives bShow false.
	   if(fen>80){
		   TestResultActivity.bShow=true;
	   }else{
		   TestResultActivity.bShow=false;
	   }
	   startActivity(new Intent(TestDetailActivity.this,TestResultActivity.class));
	   finish();
		}
    }
	
	/**
	 * Shows the shared point count and uploads that same value, so each local change is followed
	 * by a call here.
	 */
	private void setPoint() {
		dot.setText(Utils.GetUserInfo().mTestPoint + "");
		NetWork.NetWorkSetUserTestPoint t = new NetWork.NetWorkSetUserTestPoint();
		t.point = Utils.GetUserInfo().mTestPoint;
		t.execute();
	}
	
	private void getRandomData() {
		// A non-null progressDialog marks a fetch in flight, so repeated calls do nothing until
		// onFinished clears it.
		if (progressDialog == null){	
            showindex++;
			progressDialog = ProgressDialog.show(this, "", "请稍候..");
			selectIndex=-1;
			for (int j = 0; j < textViews.size(); j++) {
					TextView t = textViews.get(j);
					t.setTextColor(Color.BLACK);
				}
				if (dataType == 0) {
					NetWork.NetWorkGetRandomTestNew task = new NetWork.NetWorkGetRandomTestNew();
					// The query is form-encoded, for example
					// "nian=chu&xueke=2&zhishidian=k&nandu=1&yiceshi=a-b". Identity values other
					// than 1 and 2 leave task.data unassigned, but the task still runs.
					if(Utils.identity==1){
						task.data = "nian=chu"+"&xueke="+type+"&zhishidian="+knowlegeID+"&nandu="+difficulty+"&yiceshi="+preferences.getString("TodayTestID", "");				
				    	System.out.println("获取随机测试题参数"+task.data+"配置文件参数："+preferences.getString("TodayTestID", ""));
					}else if(Utils.identity==2){
						task.data = "nian=gao"+"&xueke="+type+"&zhishidian="+knowlegeID+"&nandu="+difficulty+"&yiceshi="+preferences.getString("TodayTestID", "");				
				    	System.out.println("获取随机测试题参数"+task.data+"配置文件参数："+preferences.getString("TodayTestID", ""));
					}
					task.setOnFinishedListener(this);
					task.execute();
					mTask = task;
				} 
			
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		 editor.putString("TodayTestID", "");
	if(doTest){
		int lianXiCount=preferences.getInt("lianxiCount", 0);
		 editor.putInt("lianxiCount", ++lianXiCount);		
	}
 		editor.commit();
	}
	
  	/**
  	 * Adds one to the answered-question total of the current subject. A type outside 1..9 changes
  	 * nothing before the commit.
  	 */
  	private void  setDatiCount(){
  		switch (type) {
		case 1:
			//语文
	        count=preferences.getInt("YUWENdaTiCount", 0);
			editor.putInt("YUWENdaTiCount", ++count);
			break;
		case 2:
			//数学
			 count=preferences.getInt("SHUXUEdaTiCount", 0);
				editor.putInt("SHUXUEdaTiCount", ++count);	
			break;
		case 3:
			//英文
			 count=preferences.getInt("YINGYUdaTiCount", 0);
			editor.putInt("YINGYUdaTiCount", ++count);	
			break;
		case 4:
			//物理
			 count=preferences.getInt("WULIdaTiCount", 0);
			editor.putInt("WULIdaTiCount", ++count);	
			break;
		case 5:
			//化学
			 count=preferences.getInt("HUAXUEdaTiCount", 0);
			editor.putInt("HUAXUEdaTiCount", ++count);	
			break;
		case 6:
			//生物
			 count=preferences.getInt("SHENGWUdaTiCount", 0);
			editor.putInt("SHENGWUdaTiCount", ++count);	
			break;
		case 7:
			//地理
			 count=preferences.getInt("DILIdaTiCount", 0);
			editor.putInt("DILIdaTiCount", ++count);	
			break;
		case 8:
			//历史
			count=preferences.getInt("LISHIdaTiCount", 0);
			editor.putInt("LISHIdaTiCount", ++count);	
			break;
		case 9:
			//政治
			count=preferences.getInt("ZHENGZHIdaTiCount", 0);
			editor.putInt("ZHENGZHIdaTiCount", ++count);	
			break;
		}
  		editor.commit();
  	}
  	
  	/**
  	 * The keys must match those read in getScore, including the chemistry key spelled
  	 * "HUAXUEdScore". A type outside 1..9 stores nothing.
  	 */
  	private void setScore(int score){
  		switch (type) {
		case 1:
			//语文
	        editor.putInt("YUWENScore", score);
			break;
		case 2:
			//数学
				editor.putInt("SHUXUEScore", score);	
			break;
		case 3:
			//英文
			editor.putInt("YINGYUScore", score);	
			break;
		case 4:
			//物理
			editor.putInt("WULIScore", score);	
			break;
		case 5:
			//化学
			editor.putInt("HUAXUEdScore", score);	
			break;
		case 6:
			//生物
			editor.putInt("SHENGWUScore", score);	
			break;
		case 7:
			//地理
			editor.putInt("DILIScore", score);	
			break;
		case 8:
			//历史
			editor.putInt("LISHIScore", score);	
			break;
		case 9:
			//政治
			editor.putInt("ZHENGZHIScore", score);	
			break;
		}
  		editor.commit();
  	}
  	
  /**
   * Returns the stored best score for the subject, or 0 when none is stored or the type is outside
   * 1..9.
   */
  private int getScore(){
	  int score=0;
	  switch (type) {
		case 1:
			//语文
	        score=preferences.getInt("YUWENScore", 0);
			break;
		case 2:
			//数学
			 score=preferences.getInt("SHUXUEScore", 0);
			break;
		case 3:
			//英文
			score=preferences.getInt("YINGYUScore", 0);
			break;
		case 4:
			//物理
			score=preferences.getInt("WULIScore", 0);
			break;
		case 5:
			//化学
			score=preferences.getInt("HUAXUEdScore", 0);
			break;
		case 6:
			//生物
			score=preferences.getInt("SHENGWUScore", 0);
			break;
		case 7:
			//地理
			score=preferences.getInt("DILIScore", 0);
			break;
		case 8:
			//历史
			score=preferences.getInt("LISHIScore", 0);
			break;
		case 9:
			//政治
			score=preferences.getInt("ZHENGZHIScore", 0);
			break;
		}
	return score;
	  
  }
  	
	/**
	 * Reports the page start to the Baidu StatService statistics library, paired with the call in
	 * onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
