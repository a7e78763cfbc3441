/*
 * Shows the result of a finished test, read from the intent's extras. With pageFlag 1, it reports
 * the score to the server and uses the challenge layout. That layout gets a stacked bar chart of
 * first place, this score and the average, and its ranking text is filled when the report
 * finishes. Any other pageFlag uses the plain score layout. init looks up views after
 * setContentView, so both layouts need the shared ids. The buttons either return to the download
 * screen with the book or open the wrong-answer analysis with the question list.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tl.entity.BookTestInfo;
import com.tl.entity.BookTestQuestionInfo;
import com.tl.entity.TestBookDirectoryInfo;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 测试得分
 * */
public class ScoreActivity extends Activity implements View.OnClickListener {

	private TextView mTestScrore;// 本次测试
	private TextView mCountScore;// 总分
	private TextView mErrorScore;// 错题
	private TextView mBtnBack;
	private TextView mErrorParsing;// 错题解析
	private BookTestInfo mBookTestInfo;
	private BookTestQuestionInfo bookTestQuestionInfo;
	private TestBookDirectoryInfo bookDirectoryInfo;
	private XYMultipleSeriesRenderer renderer;
	private List<BookTestQuestionInfo> mQuestionList;
	private TextView delayTime;
	private int score;
	private int pageFlag;
	private LinearLayout tiaoZhanLayout;
	private TextView chalRanking;
	/**
	 * Time penalty from the lateTime extra, shown as a negative whole number.
	 */
	private double lateTimeScore;
	/**
	 * Time used, from the usetTime extra; it is sent to the server truncated to an int.
	 */
	private double userTime;
	/**
	 * Total points of the paper; shown as the total and used as the chart's y-axis maximum.
	 */
	private int directoryPaperPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent bookScoreIntent = getIntent();
		// b is dereferenced below, so the launching intent must carry extras.
		Bundle b = bookScoreIntent.getExtras();
		// 得到错题数组
		mQuestionList = (List<BookTestQuestionInfo>) bookScoreIntent.getSerializableExtra("questionList");
		pageFlag = b.getInt("pageFlag", 0);
		// Missing extras default to 0.
		directoryPaperPoints = bookScoreIntent.getIntExtra("directoryPaperPoints", 0);
		score = bookScoreIntent.getIntExtra("score", 0);
		lateTimeScore = bookScoreIntent.getDoubleExtra("lateTime", 0);
		userTime = bookScoreIntent.getDoubleExtra("usetTime", 0);
		mBookTestInfo = (BookTestInfo) bookScoreIntent.getExtras().get("book_down_body");
		bookDirectoryInfo = (TestBookDirectoryInfo) bookScoreIntent.getExtras().get("bookDirectoryInfo");
		if (pageFlag == 1) {
			// sendData needs bookDirectoryInfo and mBookTestInfo, which are read from the extras
			// above.
			sendData();
			setContentView(R.layout.activity_tiaozhan);
			tiaoZhanLayout = (LinearLayout) this.findViewById(R.id.layout_tiaozhan);
			delayTime = (TextView) this.findViewById(R.id.tv_delay_score);
			chalRanking = (TextView) this.findViewById(R.id.cs_ranking);
			// The cast truncates, so a penalty of 3.7 shows as -3.
			delayTime.setText("-" + (int) lateTimeScore);
			tiaoZhanLayout.addView(getCharView(this, score, bookDirectoryInfo,
					directoryPaperPoints));
		} else {
			setContentView(R.layout.activity_sel_test_score);
		}
		// init must follow setContentView because it finds views in whichever layout was chosen.
		init();
		// 测试得分
		mTestScrore.setText(score + "");
		mCountScore.setText(directoryPaperPoints + "");
		int errScore = bookScoreIntent.getIntExtra("errScore", 0);
		// A missing errScore extra shows as -0.
		mErrorScore.setText("-" + errScore);
		// 事件监听
		mBtnBack.setOnClickListener(this);
		mErrorParsing.setOnClickListener(this);
	}

	// 向服务器发送数据
	public void sendData() {
		NetWork.SendTestSorce sendSocre = new NetWork.SendTestSorce();
		// DirectoryID is a string parsed as an int; a non-numeric value throws
		// NumberFormatException.
		sendSocre.CatalogueID = Integer.parseInt(bookDirectoryInfo.DirectoryID);
		sendSocre.BookID = mBookTestInfo.TbID;
		sendSocre.Score = score;
		sendSocre.UserID = Utils.GetUserInfo().mUserID;
		sendSocre.UserName = Utils.GetUserInfo().mUserName;
		sendSocre.TotalTime = (int) userTime;
		sendSocre.execute();
		// The listener reads csRanking from the finished task and shows it in chalRanking, which
		// is looked up only in the challenge layout.
		sendSocre.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				NetWork.SendTestSorce sts = (NetWork.SendTestSorce) task;
				chalRanking.setText("挑战排名当前第" + sts.csRanking + "名");
			}
		});

	}

	// 获取图表
	public GraphicalView getCharView(Context context, int score, TestBookDirectoryInfo bookDirectoryInfo,
			int conutScore) {
		return ChartFactory.getBarChartView(context, getDataSet(score, bookDirectoryInfo),
				getRenderer(conutScore), BarChart.Type.STACKED);
	}

	// 绘制图表样式
	private XYMultipleSeriesRenderer getRenderer(int countScore) {
		renderer = new XYMultipleSeriesRenderer();
		renderer.setYTitle("单位(分)");
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.WHITE);
		// The x range of 0.5 to 3.5 leaves half a unit around the three bars labelled at 1, 2 and
		// 3; y runs from 0 to the paper's total points.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(3.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(countScore);

		if (bookDirectoryInfo != null) {
			// The first-place label uses DirectoryUserName when it is set and non-empty;
			// otherwise, or without directory info, it shows the current user's name.
			if (bookDirectoryInfo.DirectoryUserName == null || "".equals(bookDirectoryInfo.DirectoryUserName)) {
				renderer.addXTextLabel(1, "第一名:" + Utils.GetUserInfo().mUserName);
			} else {
				renderer.addXTextLabel(1, "第一名:" + bookDirectoryInfo.DirectoryUserName);
			}
		} else {
			renderer.addXTextLabel(1, "第一名:" + Utils.GetUserInfo().mUserName);
		}
		renderer.addXTextLabel(2, "我的得分");
		renderer.addXTextLabel(3, "平均分");
		// 设置初始是否可缩放
		renderer.setZoomButtonsVisible(true);
		renderer.setZoomEnabled(true);
		// 设置抗锯齿
		renderer.setAntialiasing(true);
		// 设置背景颜色
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		SimpleSeriesRenderer sr = new SimpleSeriesRenderer();
		sr.setColor(Color.BLUE);
		renderer.addSeriesRenderer(sr);
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);// 显示在柱状图顶部的数字
		renderer.getSeriesRendererAt(0).setChartValuesTextSize(20);// 设置柱状图顶部数字的字体大小
		// Zero numeric x labels leaves only the three text labels on the x axis.
		renderer.setXLabels(0);
		renderer.setYLabels(10);// 设置y轴显示的下标的数量
		renderer.setXLabelsAlign(Paint.Align.CENTER);// 设置x轴显示的内容的位置
		renderer.setLabelsTextSize(20);// 设置X,Y轴显示的内容的字体大小
		renderer.setYLabelsAlign(Paint.Align.LEFT);// 设置Y轴显示内容的对齐方式
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setPanEnabled(false, false);// 默认情况下,视图可以沿着x和y轴拖动,通过调用setPanEnabled(false,false)方法,轴的拖动可以被禁用
		renderer.setBarSpacing(0.1f);// 设置柱间距
		renderer.setAxisTitleTextSize(20);// 设置X,Y轴标题字体的大小
		renderer.setBarWidth(50);
		return renderer;
	}

	// 获取柱状图的属性值
	private XYMultipleSeriesDataset getDataSet(int score, TestBookDirectoryInfo bookDirectoryInfo) {
		XYMultipleSeriesDataset barDataset = new XYMultipleSeriesDataset();
		// One category series holds the three bar values in order: first place, this score and the
		// average.
		CategorySeries barSeries = new CategorySeries("");
		DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		// The first-place bar is the higher of this score and DirectoryScore, so it never shows
		// below the user. For example, score 85 against 80 gives 85. Values are rounded to two
		// decimals by format and parse, with a point as the decimal separator in every locale.
		if (Double.parseDouble(df.format(score)) > Double.parseDouble(df.format(bookDirectoryInfo.DirectoryScore))) {
			barSeries.add(Double.parseDouble(df.format(score)));
		} else {
			barSeries.add(Double.parseDouble(df.format(bookDirectoryInfo.DirectoryScore)));
		}
		barSeries.add(Double.parseDouble(df.format(score)));
		// Unlike getRenderer, this method requires bookDirectoryInfo to be non-null.
		barSeries.add(Double.parseDouble(df.format(bookDirectoryInfo.DirectoryAV)));

		barDataset.addSeries(barSeries.toXYSeries());
		return barDataset;
	}

	// 初始化
	public void init() {
		mErrorParsing = (TextView) findViewById(R.id.error_parsing);
		mTestScrore = (TextView) findViewById(R.id.tv_test_scrore);
		mCountScore = (TextView) findViewById(R.id.tv_count_score);
		mErrorScore = (TextView) findViewById(R.id.tv_error_score);
		mBtnBack = (TextView) findViewById(R.id.btn_sel_test_back);
	}

	// 监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back restarts the download screen with the same book and finishes this one.
		case R.id.btn_sel_test_back:
			Intent backIntent = new Intent();
			backIntent.setClass(this, TestBookTestDownloadActivity.class);
			backIntent.putExtra("book_down_body", mBookTestInfo);
			startActivity(backIntent);
			finish();
			break;
		// Passes the question list from the questionList extra on to the analysis screen.
		case R.id.error_parsing:
			// 错题解析
			Intent intent = new Intent();
			intent.setClass(ScoreActivity.this, ErrorParsingActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("questionList", (Serializable) mQuestionList);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
