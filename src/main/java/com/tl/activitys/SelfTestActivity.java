/*
 * Runs a multiple-choice test one question at a time from the question list passed in the intent,
 * and can time it as a challenge. initTest draws the current question: its stem goes to a WebView,
 * and MyAdapter builds one lettered checkbox per choice. Each checkbox listener writes the checked
 * letters back into that question's TtUserAnswer, so answers survive moving with the previous and
 * next buttons. The countdown MyCount runs only once pageFlage is 1 and btn_dati or the delay
 * dialog has set a one-shot flag; its ticks keep mile, delayTimeNow and usetTime current.
 * Submitting, either by the last question's next button or when time runs out, scores the list
 * with getSorceCount and hands the results to ScoreActivity.
 */
package com.tl.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tl.entity.BookTestInfo;
import com.tl.entity.BookTestQuestionInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("NewApi") 
public class SelfTestActivity extends Activity implements View.OnClickListener{
	private TextView mBookNextTest,mBook_px_test;
	private GridView mGridView;
	/**
	 * Caches a row's checkbox in the row's tag so a recycled row skips findViewById.
	 */
	public final class ViewHolder{
		public CheckBox ckBox;
	}
	private StringBuffer choiceAnswer;	
	/**
	 * Choice labels by position; a question's TtCount must not exceed these 26 letters, since
	 * getView indexes this array directly.
	 */
	private static String[] mLetter={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	private WebView mWebView;
	private List<BookTestQuestionInfo> mQuestionList;
	private BookTestQuestionInfo mBookTestQuestionInfo;
	private TestBookDirectoryInfo bookDirectoryInfo;
	/**
	 * mTestFlag is the index of the question shown in mQuestionList; directoryTime is in minutes.
	 */
	private int directoryPaperPoints,directoryTime,mTestFlag;
	/**
	 * Points of correctly and wrongly answered questions, summed by getSorceCount.
	 */
	private int score=0,errScore=0;
	private BookTestInfo mBookTestInfo;
	private TextView title;
	private AlertDialog.Builder builder;
	/**
	 * Total delay in milliseconds granted by the delay button, 0 if none; together with
	 * delayTimeNow it gives lateTime at submission.
	 */
	private long delayTime = 0;
	/**
	 * Counts countdown ticks, one per 1000 ms interval, so it holds roughly the seconds spent on
	 * the timer.
	 */
	private int usetTime = 0;
	/**
	 * Milliseconds left on the countdown at its latest tick.
	 */
	private long delayTimeNow = 0;
	private long lateTime;
	/**
	 * dlayFlag and datiFlag are one-shot triggers that make the next initTest create and start a
	 * countdown.
	 */
	private int dlayFlag = 0;
	private Button btnDati;
	private Button btnGiveup,btnNow;
	private int datiFlag = 0;
	/**
	 * 0 shows the give-up or challenge panel on open; 1 means the timed challenge, set by btn_dati
	 * or passed in.
	 */
	private int pageFlage;
	private TextView scoreCount;
	private RelativeLayout self;
	private LinearLayout tiaozhanDialog;
	private int tiaozhanFlag;
	int picw,pich;
	
	/**
	 * Milliseconds the next MyCount starts from: the full test time at first, the remainder after
	 * each tick, and 10 minutes after a delay.
	 */
	private long mile;
	private MyCount mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_test);
        Intent i=getIntent();
        mQuestionList=(List<BookTestQuestionInfo>) i.getSerializableExtra("questionList");
        mBookTestInfo = (BookTestInfo) i.getExtras().get("book_down_body");
        bookDirectoryInfo = (TestBookDirectoryInfo) i.getExtras().get("bookDirectoryInfo");
        directoryPaperPoints = i.getIntExtra("directoryPaperPoints", 0);
        directoryTime = i.getIntExtra("directoryTime", 0);
        pageFlage = i.getIntExtra("pageFlag", 0);
		mBookNextTest=(TextView) findViewById(R.id.book_next_test);
		mBook_px_test=(TextView) findViewById(R.id.book_px_test);
		choiceAnswer = new StringBuffer();
		title = (TextView) findViewById(R.id.nav_title_in_directory);
		// Minutes to milliseconds, e.g. 30 minutes gives 1,800,000.
		mile = directoryTime * 60 * 1000;
		mTestFlag=0;
		tiaozhanFlag = 0;
		tiaozhanDialog = (LinearLayout) findViewById(R.id.lay_tiaozhan_dialog);
		scoreCount = (TextView) findViewById(R.id.scoreCount);
		String scoreTitle = "本套题满分"+directoryPaperPoints+"分,答题时间为"+directoryTime+"分钟，如未能在规定时间内完成，系统将自动延时，但每延时5分钟，将在您的总成绩减1分";
		scoreCount.setText(scoreTitle);
		btnDati = (Button) findViewById(R.id.btn_dati);
		btnDati.setOnClickListener(this);
		self = (RelativeLayout) findViewById(R.id.dialog_self);
		// The give-up and challenge buttons are wired only in this mode; with any other pageFlag
		// their clicks never reach onClick.
		if(pageFlage == 0){
			btnGiveup = (Button) findViewById(R.id.btn_giveup);
			btnNow = (Button) findViewById(R.id.btn_now);
			btnGiveup.setOnClickListener(this);
			btnNow.setOnClickListener(this);
			tiaozhanDialog.setVisibility(View.INVISIBLE);
			self.setVisibility(View.VISIBLE);
		}
        initTest(mTestFlag);
		mBookNextTest.setOnClickListener(this);
		mBook_px_test.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		// The countdown stops with the page, so it cannot end on a closed one.
		if(mc != null){
			mc.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Throws if mTestFlag is outside mQuestionList. A new MyCount is built from mile and started
	 * only when datiFlag or dlayFlag is set, so mc stays the running countdown; each flag is
	 * cleared as soon as it is used.
	 */
	public void initTest(int mTestFlag){
		mBookTestQuestionInfo=mQuestionList.get(mTestFlag);
		// The boxes edit the stored answer of the question shown.
		choiceAnswer = new StringBuffer(mBookTestQuestionInfo.TtUserAnswer == null ? "" : mBookTestQuestionInfo.TtUserAnswer);
		// When pageFlag 1 is passed in, the first call shows the challenge panel once; the timer
		// itself waits for btn_dati.
		if(pageFlage == 1){
			if(datiFlag > 0 || dlayFlag > 0){
				mc = new MyCount(mile ,1000);
			}
			if(tiaozhanFlag == 0){
				tiaozhanFlag = 1;
				tiaozhanDialog.setVisibility(View.VISIBLE);
			}
			if(datiFlag > 0){
				mc.start();
				datiFlag = 0;
			}
			if(dlayFlag > 0){
				dlayFlag = 0 ;
				mc.start();
			}
		}
		mWebView=(WebView) findViewById(R.id.tx_question);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true); 
		// The question number goes right after the first '>', inside the stem's opening tag, so
		// "<p>Which..." with TtNum 3 becomes "<p>3.Which..."; a stem with no '>' gets it at the
		// very start.
		String ti = mBookTestQuestionInfo.TtStems;
		int pos = ti.indexOf(">") + 1;
		StringBuffer sbl = new StringBuffer(ti);
		sbl.insert(pos, mBookTestQuestionInfo.TtNum + ".");
		ti = sbl.toString();
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The charset is given in the MIME type so the WebView reads the stem as UTF-8 text.
		mWebView.loadData(ti, "text/html; charset=UTF-8", null);
		mGridView=(GridView) findViewById(R.id.gridView);
		// A new adapter per question rebuilds the checkboxes for the new TtCount and stored
		// answer.
		mGridView.setAdapter(new MyAdapter(this));
	}
	public class MyAdapter extends BaseAdapter{
		public LayoutInflater inflater;
		public MyAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// One row per choice of the current question.
			return mBookTestQuestionInfo.TtCount;
		}
		
		@Override
		public Object getItem(int position) {			
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView=inflater.inflate(R.layout.sel_test_choice_item, null);
				holder=new ViewHolder();
				holder.ckBox=(CheckBox)convertView.findViewById(R.id.cb_choice);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();				
			}
			holder.ckBox.setText(mLetter[position]);
			// A box is re-checked when its letter is in the stored answer, so a stored "A,C"
			// re-checks A and C. No listener runs then, so the stored answer stays whole.
			holder.ckBox.setOnCheckedChangeListener(null);
			if(!"".equals(mBookTestQuestionInfo.TtUserAnswer) && mBookTestQuestionInfo.TtUserAnswer != null){
				if(Arrays.asList(mBookTestQuestionInfo.TtUserAnswer.split(",")).contains(holder.ckBox.getText().toString())){
					holder.ckBox.setChecked(true);
				}
			}
			holder.ckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					// Checked letters are joined in click order, e.g. "A,C". Unchecking takes the
					// letter out again.
					if(isChecked){
						if(choiceAnswer.length()!=0){
							choiceAnswer.append(",");
						}
						choiceAnswer.append(holder.ckBox.getText().toString());
						mBookTestQuestionInfo.setTtUserAnswer(choiceAnswer.toString());
					}else{
						// Surrounding commas make each letter match as a whole. For example,
						// unchecking C in "A,C,D" turns ",A,C,D," into ",A,D,", which is then
						// trimmed to "A,D".
						choiceAnswer = new StringBuffer(("," + choiceAnswer + ",").replace("," + holder.ckBox.getText() + ",", ",").replaceAll("^,|,$", ""));
						mBookTestQuestionInfo.setTtUserAnswer(choiceAnswer.toString());
					}
				}
			});
			return convertView;
		}
	}
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the challenge: pageFlage becomes 1, and datiFlag makes initTest create and start
		// a countdown of mile.
		case R.id.btn_dati:
			tiaozhanDialog.setVisibility(View.INVISIBLE);
			pageFlage = 1;
			tiaozhanFlag = 1;
			datiFlag = 1;
			initTest(mTestFlag);
			break;
		case R.id.book_px_test:
			if(mTestFlag == 0){
				Toast.makeText(SelfTestActivity.this, "这是第一道题哦！", Toast.LENGTH_SHORT).show();				
			}else{
				choiceAnswer=new StringBuffer();
				mTestFlag--;
				initTest(mTestFlag);
			}
			break;
		// Giving up hides both panels and reports through sendSelfTest; pageFlage stays 0, so no
		// timer ever starts and the test runs untimed.
		case R.id.btn_giveup:
			self.setVisibility(View.INVISIBLE);
			tiaozhanDialog.setVisibility(View.INVISIBLE);
			
			sendSelfTest();
			break;
		case R.id.btn_now:
			// A positive DirectoryCS blocks a second challenge; otherwise the challenge panel
			// replaces the choice panel and waits for btn_dati.
			if(bookDirectoryInfo.DirectoryCS > 0){
				Toast.makeText(SelfTestActivity.this, "您已经进行过挑战了！", Toast.LENGTH_LONG).show();
			}else{
				self.setVisibility(View.INVISIBLE);
				tiaozhanDialog.setVisibility(View.VISIBLE);
			}
			
			break;
		case R.id.book_next_test:
			// Only on the last question does next ask to submit; 否 just closes the dialog and
			// leaves the answers as they are.
			if(mTestFlag == mQuestionList.size()-1){					
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("是否提交你的试题？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getSorceCount(mQuestionList); 
						// lateTime is the part of the granted delay used up. With one 10-minute
						// delay and 4 minutes left, 600,000 − 240,000 = 360,000 ms, which is sent
						// as 6 minutes. Without a delay it stays 0.
						if(delayTime != 0){
							lateTime = delayTime - delayTimeNow ;
						} 
						Intent intent = new Intent();
						intent.setClass(SelfTestActivity.this, ScoreActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("questionList", (Serializable) mQuestionList);
						intent.putExtras(b);
						intent.putExtra("score", score);
						intent.putExtra("errScore", errScore);
						intent.putExtra("directoryPaperPoints", directoryPaperPoints );
						intent.putExtra("lateTime", getDelayTimeCount(lateTime));
						intent.putExtra("usetTime", getSumTimeCount(usetTime));
						intent.putExtra("pageFlag", pageFlage);
						intent.putExtra("bookDirectoryInfo", bookDirectoryInfo);
						intent.putExtra("book_down_body", mBookTestInfo);
						startActivity(intent);
						finish();
					}
				});
				builder.setNegativeButton("否", null);
				AlertDialog alertDialog = builder.create();
				Window window = alertDialog.getWindow();
		        WindowManager.LayoutParams lp = window.getAttributes();
		        // Makes the whole dialog window 60% opaque.
		        lp.alpha = 0.6f;
		        window.setAttributes(lp);
				alertDialog.show();
			}else{
				choiceAnswer=new StringBuffer();
				mTestFlag++;
				initTest(mTestFlag);
			}
			break;
		default:
			break;
		}	
	}
	/**
	 * Sends the directory ID and current user through NetWork.SetSelfTest; no result is read here.
	 */
	public void sendSelfTest(){
		NetWork.SetSelfTest self = new NetWork.SetSelfTest();
		self.DicID = bookDirectoryInfo.DirectoryID;
		self.UserName = Utils.getUser(SelfTestActivity.this);
		self.execute();
	}
	/*
	 * 时间转化为分钟(向上取整)
	 * # @param 题延迟时间/time
	 */
	private double getDelayTimeCount(long dTime){
		// Milliseconds to whole minutes, rounded up: 90,000 ms is 1.5 and gives 2.0.
		double d = dTime/( 60*1000.0 );
		return Math.ceil(d);
		
	}
	/*
	 * 题解答时间转化为分钟(向上取整)
	 * # @param 题解答时间/time
	 */
	private double getSumTimeCount(int uTime){
		// usetTime counts seconds, so 61 gives 2.0.
		double m = uTime /60.0 ;
		return Math.ceil(m);
	}
	
	/**
	 * 得分计算
	 * @param infos
	 */
	public void getSorceCount(List<BookTestQuestionInfo> infos){
		int tempFlag ;
			// A question with a non-empty answer counts as right only when both lists have the
			// same length and the number of key-to-answer letter matches equals the key's length.
			// Order is ignored, so key "A,C" accepts "C,A" but not "A" or "A,C,D". Empty or null
			// answers count as wrong. Results add to score and errScore, which are never reset.
			for(int i = 0 ; i < infos.size(); i++){
				BookTestQuestionInfo info = infos.get(i);
				tempFlag = 0;
				if(!"".equals(info.TtUserAnswer) && info.TtUserAnswer != null ){
					String[] stringHost = info.TtAnswer.split(",");
					String[] stringUser = info.TtUserAnswer.split(",");
					
					if(stringHost.length == stringUser.length){
						for(int j = 0 ; j < stringHost.length ; j++){
							int m = 0;
							while(m < stringUser.length){
								if(stringHost[j].equals(stringUser[m])){
									tempFlag++;
								}
								m++;
							}
						}
					}
					
					if(tempFlag == stringHost.length){
						score += info.TtScore;
					}else{
						errScore += info.TtScore;
					}
				}else{
					errScore += info.TtScore;
				}
			}
	}
	/**
	 * Countdown that shows the time left in the title and, when it runs out, offers submitting or
	 * a 10-minute delay.
	 */
	class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@SuppressLint("SimpleDateFormat") @Override
		public void onTick(long millisUntilFinished) {
			// Remaining milliseconds are formatted as a GMT time of day, so 3,725,000 ms shows as
			// 01:02:05.
			DateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			delayTimeNow = millisUntilFinished;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millisUntilFinished);
			String str = formatter.format(calendar.getTime());
			title.setText(str);
			title.setTextColor(Color.RED);  
			// Keeping mile at the remainder lets a later restart continue from here.
			mile = millisUntilFinished;
			usetTime++;
		};

		@Override
		public void onFinish() {
			showBuilder();
		}
		
		/**
		 * 答题时间结束监听
		 */
		public void showBuilder(){
			// The builder is kept in a field and reused; both buttons are set again on every
			// timeout.
			if(builder == null){
				builder = new AlertDialog.Builder(SelfTestActivity.this);
			}
			builder.setCancelable(false);
			builder.setMessage("答题时间到！是否提交你的试题？");
			builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSorceCount(mQuestionList);
							if(delayTime != 0){
								lateTime = delayTime - delayTimeNow ;
							} 
							// The finished countdown is cancelled before leaving; here pageFlag
							// goes into the bundle rather than as a separate extra.
							mc.cancel();
							Intent intent = new Intent();
							intent.setClass(SelfTestActivity.this, ScoreActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("questionList", (Serializable) mQuestionList);
							b.putInt("pageFlag", pageFlage);
							intent.putExtras(b);
							intent.putExtra("score", score);
							intent.putExtra("errScore", errScore);
							intent.putExtra("directoryPaperPoints", directoryPaperPoints );
							intent.putExtra("lateTime", getDelayTimeCount(lateTime));
							intent.putExtra("usetTime", getSumTimeCount(usetTime));
							intent.putExtra("bookDirectoryInfo", bookDirectoryInfo);
							intent.putExtra("book_down_body", mBookTestInfo);
							startActivity(intent);
							finish();
						}
					});
			builder.setNegativeButton("延时", new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
								// Each delay grants 10 minutes, and delayTime keeps the total
								// granted. The countdown restarts at once, through initTest on
								// the question shown.
								mile = 10 * 60 * 1000;
								if(delayTime > 0){
									delayTime += mile;
								}else{
									delayTime = mile;
								}
								dlayFlag = 1;
								initTest(mTestFlag);
							}
					});
			AlertDialog alertDialog = builder.create();
			Window window = alertDialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        lp.alpha = 0.6f;
	        window.setAttributes(lp);
			alertDialog.show();
		}
		
	}
}
