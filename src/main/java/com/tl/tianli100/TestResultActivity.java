/*
 * Displays a test result that callers place in public static fields before starting the activity.
 * onCreate copies text through text4 into five TextViews and uses bShow to show or hide the zhang
 * view. The left navigation button closes the screen. The right one configures the Umeng share
 * service for Sina Weibo, Tencent Weibo, WeChat and WeChat Moments, with mail, SMS and QQ
 * excluded. It then opens the share panel with a message built from the result strings.
 */
package com.tl.tianli100;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;

public class TestResultActivity extends Activity { 
	/**
	 * These static fields are read only in onCreate, so they must be set before the activity
	 * starts. They are shared by every instance.
	 */
	public static String text;
	public static String text1;
	public static String text2;
	public static String text3;
	public static String text4;
	public static boolean bShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		
		findViewById(R.id.nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share controller is fetched and configured again on every tap of the right
				// button.
				final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				// This initial share text is replaced by the score message set just before
				// openShare is called.
				mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
				mController.getConfig().setShareMail(false);
				mController.getConfig().setShareSms(false);
				mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.getConfig().removePlatform(SHARE_MEDIA.QQ);            

				String appID="YOUR_WEIXIN_APP_ID";

				String contentUrl="http://www.learning-app.example/";
				// The same appID and contentUrl are registered for both the WeChat and WeChat
				// Moments handlers, each with an empty title.
				UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(TestResultActivity.this,appID,contentUrl);
				wxHandler.setWXTitle("");
				
				wxHandler.setContentURL(contentUrl);
				UMWXHandler wxCirclrHandler = mController.getConfig().supportWXCirclePlatform(TestResultActivity.this, appID, contentUrl);
				wxCirclrHandler.setCircleTitle("");

				// The shared score message includes text, text1, text2 and text4; text3 is shown
				// on screen but left out of this message.
				mController.setShareContent("我用@示例学堂，刚刚做了测试，碉堡了！成绩分享：（得分" + text + "，" + text1 + "，" + text2 + "，" + text4 + "）");
				mController.openShare(TestResultActivity.this, false);
			}
		});
		
		((TextView)findViewById(R.id.textView)).setText(text);
		((TextView)findViewById(R.id.textView1)).setText(text1);
		((TextView)findViewById(R.id.textView2)).setText(text2);
		((TextView)findViewById(R.id.textView3)).setText(text3);
		((TextView)findViewById(R.id.textView4)).setText(text4);
		
		// The zhang view is set to VISIBLE or GONE explicitly in both cases, so its layout default
		// does not matter.
		if (bShow)
			findViewById(R.id.zhang).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.zhang).setVisibility(View.GONE);
	}
}
