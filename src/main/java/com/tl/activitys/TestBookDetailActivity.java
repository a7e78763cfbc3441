/*
 * Shows one book's details and handles its upvote, comment, share and navigation buttons. The
 * BookTestInfo from the intent fills the text views in init, which also loads the cover image and
 * reads the signed-in user. Upvote taps only toggle local state: red text and a non-empty
 * TbUpvoteState mark an upvote, and zanNum holds the count. On each onPause that state goes to the
 * server, as AddUpvote when upvoted and RemoveUpvote otherwise. Before opening the directory,
 * download or comments screen, zanNum is written back into TbUpvote so the next screen gets the
 * current count.
 */
package com.tl.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tl.entity.BookTestInfo;
import com.tl.tianli100.R;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork.AddUpvote;
import com.tl.utility.NetWork.RemoveUpvote;
import com.tl.utility.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;

import java.net.URLEncoder;

public class TestBookDetailActivity extends Activity implements OnClickListener{
	private ImageView mBackButton;
	private TextView mDirectoryButton;
	private TextView mTestDownloadButton;
	private BookTestInfo mBookTestInfo;
	
	private TextView mBookName;
	private TextView mBookDiscData;
	private TextView mBookClassData;
	private TextView mBookTypeData;
	private TextView mBookSaleData;
	private TextView mBookDoneData;
	private TextView mBookTimeData;
	private TextView mBookContent;
	private TextView zanCount;
	private TextView commentCount;
	private TextView shareCount;
	private ImageView zanImg;
	private ImageView faceImg;
	private LinearLayout zanLay;
	private int commentNum;
	private int shareNum;
	/**
	 * Count as shown on screen; it starts at TbUpvote and moves by one on each toggle.
	 */
	private int zanNum;
	
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
		    "com.umeng.share", RequestType.SOCIAL);
	
	/**
	 * Signed-in user, read once in init and sent with each upvote request.
	 */
	private String userName ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testbook_detail);
		Intent intent = getIntent();
		// The extra key here is "info_body", unlike the "book_info_body" used by the screens this
		// one opens.
		mBookTestInfo = (BookTestInfo) intent.getExtras().get("info_body");
		 
		// init must run before the listener calls below, because it looks up zanCount,
		// commentCount, shareCount and zanLay.
		init(mBookTestInfo);
		mBackButton = (ImageView) findViewById(R.id.back11);
		mBackButton.setOnClickListener(this);
		mDirectoryButton = (TextView) findViewById(R.id.directory);
		mDirectoryButton.setOnClickListener(this);
		mTestDownloadButton = (TextView) findViewById(R.id.testDownload);
		mTestDownloadButton.setOnClickListener(this);
		
		zanCount.setOnClickListener(this);
		commentCount.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				comment();
			}

			
		});

		shareCount.setOnClickListener(this);
		zanLay.setOnClickListener(this);
	}
	private void init(BookTestInfo bookTestInfo) {
		mBookName = (TextView) findViewById(R.id.book_name);
		mBookName.setText(bookTestInfo.TbName);
		
		mBookDiscData = (TextView) findViewById(R.id.book_disc_data);
		mBookDiscData.setText(bookTestInfo.TbDisc);
		
		mBookClassData = (TextView) findViewById(R.id.book_class_data);
		mBookClassData.setText(bookTestInfo.TbGrade);
		
		mBookTypeData = (TextView) findViewById(R.id.book_type_data);
		mBookTypeData.setText(bookTestInfo.TbType);
		
		mBookSaleData = (TextView) findViewById(R.id.book_sale_data);
		mBookSaleData.setText(bookTestInfo.TbConsumptionPoint+"");
		
		mBookDoneData = (TextView) findViewById(R.id.book_done_data);
		mBookDoneData.setText(bookTestInfo.TbDoneNum+"");
		
		mBookTimeData = (TextView) findViewById(R.id.book_time_data);
		mBookTimeData.setText(bookTestInfo.TbUpdateTime);
		
		mBookContent = (TextView) findViewById(R.id.book_content);
		mBookContent.setText(bookTestInfo.TbDescription);
		
		zanCount = (TextView) findViewById(R.id.zan_count);
		zanCount.setText("("+bookTestInfo.TbUpvote+")");
		zanNum = bookTestInfo.TbUpvote;
		commentCount = (TextView) findViewById(R.id.test_comment_count);
		commentCount.setText("("+bookTestInfo.TbComments+")");
		shareCount = (TextView) findViewById(R.id.share_count);
		shareCount.setText("("+bookTestInfo.Tbshare+")");
		
		zanImg = (ImageView) findViewById(R.id.zan_img);
		// Any non-empty TbUpvoteState means the user has already upvoted, so the icon and text
		// start red; pressZan later reads that colour as the state.
		if(!"".equals(mBookTestInfo.TbUpvoteState)){
			zanImg.setBackgroundResource(R.drawable.red_zan);
			zanCount.setTextColor(Color.RED);
		}
		zanLay = (LinearLayout) findViewById(R.id.zan_lay);
		
		faceImg = (ImageView) findViewById(R.id.face);
		
		String img = mBookTestInfo.TbImage;
		String imgHead = img.substring(0,img.lastIndexOf("/")+1);
		String imgName = img.substring(img.lastIndexOf("/")+1,img.lastIndexOf("."));//转码
		String suffixName = img.substring(img.lastIndexOf("."));
		
		img = imgHead+URLEncoder.encode(imgName)+suffixName;

		ImageDownloadThread.getInstance().LoadImage(img, faceImg, 0,0);
		
		userName = Utils.getUser(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back11:
			finish();
			break;
		case R.id.directory:
			Intent intent = new Intent();
			intent.setClass(TestBookDetailActivity.this, TestBookDirectoryActivity.class);
			// Passes the locally toggled count forward; this screen finishes, so going back from
			// the directory does not return here.
			mBookTestInfo.TbUpvote = zanNum;
			intent.putExtra("book_info_body", mBookTestInfo);
			startActivity(intent);
			finish();
			break;
		case R.id.testDownload:
			Intent intent_tesetDownload = new Intent();
			intent_tesetDownload.setClass(TestBookDetailActivity.this, TestBookTestDownloadActivity.class);
			mBookTestInfo.TbUpvote = zanNum;
			intent_tesetDownload.putExtra("book_down_body", mBookTestInfo);
			startActivity(intent_tesetDownload);
			finish();
			break;
		case R.id.share_count:
			share();
			break;
		case R.id.zan_lay:
			pressZan();
			break;
		}
	}
	
	private void comment(){
		Intent intent = new Intent();
		intent.setClass(TestBookDetailActivity.this, TestBookCommentsDetial.class);
		// Unlike the directory and download targets, this one leaves the detail screen open
		// beneath the comments list.
		mBookTestInfo.TbUpvote = zanNum;
		intent.putExtra("book_info_body", mBookTestInfo);
		startActivity(intent);
	}
	
	private void pressZan(){
		// The text colour holds the toggle state. Red means upvoted, so a tap lowers zanNum and
		// clears TbUpvoteState; otherwise the tap raises zanNum and sets TbUpvoteState to "zan".
		// Example: a black 5, tapped, becomes a red 6, and tapped again returns to a black 5.
		if(zanCount.getCurrentTextColor()==Color.RED){
			zanNum--;
			zanCount.setText("("+zanNum+")");
			zanCount.setTextColor(Color.BLACK);
			zanImg.setBackgroundResource(R.drawable.a_9);
			mBookTestInfo.TbUpvoteState = "";
		}else{
			zanNum = zanNum+1;
			zanCount.setText("("+zanNum+")");
			zanCount.setTextColor(Color.RED);
			zanImg.setBackgroundResource(R.drawable.red_zan);
			mBookTestInfo.TbUpvoteState = "zan";
		}
	}
	
	public void sendZan(){
		AddUpvote upvote = new AddUpvote();
		upvote.Mark = "Book";
		upvote.ID = mBookTestInfo.TbID;
		upvote.UserName = userName;
		upvote.execute();
	}
	public void cancelZan(){
		RemoveUpvote cancelupvote = new RemoveUpvote();
		cancelupvote.Mark = "Book";
		cancelupvote.ID = mBookTestInfo.TbID;
		cancelupvote.UserName = userName;
		cancelupvote.execute();
	}

	@Override
	protected void onPause() {
		// Sends one request per pause that reflects the final toggle state, so two toggles before
		// leaving send only the result; a request is sent even when nothing was tapped.
		if("".equals(mBookTestInfo.TbUpvoteState)){
			cancelZan();
		}else{
			sendZan();
		}
		super.onPause();
	}
	/**
	 * Builds a new share service and limits the panel to Sina, Tencent, WeChat and WeChat Moments
	 * in that order. It registers the two WeChat handlers with the book name as title, then opens
	 * the panel.
	 */
	private void share() {
		UMSocialService mController = UMServiceFactory.getUMSocialService(
			    "com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent(mBookTestInfo.TbName);
		
		mController.getConfig().setShareMail(false);
		mController.getConfig().setShareSms(false);
		mController.getConfig().setPlatforms( SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
			
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
				
		String appID = "YOUR_WECHAT_APP_ID";
		String targetUrl = "http://www.bookshop.example";
		// 添加微信平台
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(TestBookDetailActivity.this, appID, targetUrl);
		wxHandler.setWXTitle(mBookTestInfo.TbName);
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(TestBookDetailActivity.this, appID, targetUrl);
		wxCircleHandler.setCircleTitle(mBookTestInfo.TbName);
		
		// Replaces the plain book name set earlier, so the shared text is this sentence with the
		// name inside 《》.
		mController.setShareContent("推荐一本很赞的书——《" +mBookTestInfo.TbName+"》给大家。");
		// The cover is shared from TbImage as stored, without the file-name encoding that init
		// applies.
		mController.setShareMedia(new UMImage(TestBookDetailActivity.this, mBookTestInfo.TbImage));
		
		mController.openShare(this, false);
	}
	
	
}
