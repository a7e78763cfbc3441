/*
 * Shows one news article: it takes the article id from the launching intent or from an item stored
 * in the application under "news", shows a progress dialog, runs a detail request, and on success
 * fills the title, byline, comment count and an HTML body whose images load in the background.
 * URLImageGetter returns a URLDrawable placeholder for each image tag and starts an
 * ImageGetterAsyncTask, which downloads the picture and swaps it in, using the activity's picw and
 * pich as bounds. The fetched item is stored back under "news" in the application, and the share
 * and back handlers read state set here.
 */
package com.tl.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tl.app.MyApplication;
import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.XMLReader;

public class NewsDetailActivity extends Activity {
	public static final int NEWS_DETAIL_ACTIVITY = 2;
	private TextView newsTitle;
	private TextView newsDateAndOffer;
	private EditText comment;
	private TextView comment_acount;
	private TextView news_content;
	/**
	 * Holds the result list of the last detail request; only its first item is used.
	 */
	ArrayList<Utils.NewsInfo> list = new ArrayList<Utils.NewsInfo>();
	/**
	 * Article link used in the share text; it stays null until a detail request returns an item.
	 */
	private String url;

	private NetWork.NetWorkGetNewsDetail mTask;
	private TextView back;
	private TextView share;
	private RelativeLayout show_comments_list;
	private Utils.NewsInfo news;
	private int newsID;
	/**
	 * True when launched with the fromNotification extra; back handling then opens MainActivity
	 * before finishing.
	 */
	private boolean isFromNotification;
	/**
	 * Pixel width and height measured by the most recent fetchDrawable call; onPostExecute reads
	 * them as the bounds of the downloaded image.
	 */
	int picw;
	int pich;
	// 首先在您的Activity中添加如下成员变量
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	/**
	 * Set to the latest created instance in onCreate; nothing here clears it.
	 */
	public static NewsDetailActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_newsinfo_detail);
		// init runs after setContentView because it looks up views in that layout.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the statistics library sees when this screen is
		// visible.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init() {
		news = (Utils.NewsInfo) ((MyApplication) getApplication()).getData("news");
		Intent intent = getIntent();
		int id = intent.getIntExtra("newsID", -1);
		isFromNotification = intent.getBooleanExtra("fromNotification", false);
		// An id of -1 means the extra is absent, and the stored news item then supplies the id, so
		// that item must be non-null in that case.
		if (id != -1)
			newsID = id;
		else
			newsID = news.ID;
		back = (TextView) findViewById(R.id.back);
		show_comments_list = (RelativeLayout) findViewById(R.id.relativeLayout2);
		share = (TextView) findViewById(R.id.share);
		newsTitle = (TextView) findViewById(R.id.news_detail_title);
		newsDateAndOffer = (TextView) findViewById(R.id.news_data_offer);
		news_content = (TextView) findViewById(R.id.news_detail_content);
		comment = (EditText) findViewById(R.id.comments);
		comment_acount = (TextView) findViewById(R.id.news_detail_comments);
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Proceeds only when showLogin returns true; the application entry "replay" is set
				// to "no" before the comment editor opens.
				if (Utils.showLogin(NewsDetailActivity.this)) {
					((MyApplication) NewsDetailActivity.this.getApplication())
							.addData("replay", "no");
					Intent intent = new Intent(NewsDetailActivity.this,
							SendCommentsActivity.class);
					startActivity(intent);
				}
			}
		});
		System.out.println("showComments==" + show_comments_list);
		show_comments_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this,
						NewsCommentsDetail.class);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a notification, the main screen is started first and the flag is cleared;
				// otherwise the activity just finishes. onKeyDown repeats this for the hardware
				// back key.
				if (isFromNotification) {
					Intent i = new Intent(NewsDetailActivity.this,
							MainActivity.class);
					NewsDetailActivity.this.startActivity(i);
					isFromNotification = false;
					NewsDetailActivity.this.finish();
				} else
					NewsDetailActivity.this.finish();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh share service is configured on each tap; it shadows the mController
				// field.
				final UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.share",
								RequestType.SOCIAL);
				// 设置分享内容
				mController.setShareContent(news.news_title);
				// 设置的平台
				mController.getConfig().setShareMail(false);
				mController.getConfig().setShareSms(false);
				// Four platforms are enabled in a fixed order, with mail, SMS and QQ excluded.
				mController.getConfig().setPlatforms(SHARE_MEDIA.SINA,
						SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
						SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE);
				mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
				String appID = "YOUR_WEIXIN_APP_ID";
				// 支持微信平台
				String content = "http://news.example";
				// The same app id and link are registered for both chat targets, and each is
				// titled with the article title.
				UMWXHandler wxHandler = mController.getConfig()
						.supportWXPlatform(NewsDetailActivity.this, appID,
								content);
				// news is the item read in init until the detail request has finished, then the
				// fetched item.
				wxHandler.setWXTitle(news.news_title);

				// 支持微信朋友圈 是分享到朋友圈
				UMWXHandler circleHandler = mController.getConfig()
						.supportWXCirclePlatform(NewsDetailActivity.this,
								appID, content);
				// 设置微信朋友圈分享内容
				circleHandler.setCircleTitle(news.news_title);
				System.out.println("新闻链接：" + news.newsPCUrl);
				// This replaces the title-only share text set above, so the panel shares the title
				// followed by url.
				mController.setShareContent(news.news_title + "  " + url);
				// 打开分享面板
				mController.openShare(NewsDetailActivity.this, false);

			}
		});
		// The request starts only after every listener is attached, so taps during loading use the
		// item read from the application.
		requestData();

	}

	public void requestData() {
		// Both branches of the finish listener dismiss this dialog and clear the field.
		dialog = ProgressDialog.show(this, null, "请稍等");
		System.out.println("dialog~~~" + dialog);
		mTask = new NetWork.NetWorkGetNewsDetail();
		// The request body names the article as ArticleID=<newsID>, for example ArticleID=42.
		mTask.data = "ArticleID=" + newsID;
		Utils.getIdentity(this);
		// getIdentity fills Utils.identity, which is then passed to the task.
		mTask.indentity = Utils.identity;

		mTask.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NetWorkTask task) {
				// datas is treated as a list of NewsInfo; a null or empty result shows a short
				// failure toast instead.
				list = (ArrayList<Utils.NewsInfo>) task.datas;
				if (list != null && list.size() != 0) {
					// The fetched item replaces news and the application's "news" entry, so later
					// share taps use it.
					news = list.get(0);
					((MyApplication) getApplication())
							.addData("news", news);
					url = news.newsPCUrl;
					newsTitle.setText(news.news_title);
					comment_acount.setText(news.news_comments);
					newsDateAndOffer.setText("更新时间:" + news.news_date + "  发布者:"
							+ news.auther);
					System.out.println("新闻详细html转化前" + news.news_content);
					// Each <$@$> marker becomes a double quote before parsing, and paragraphs
					// holding [NextPage] are dropped.
					String html = news.news_content.replace("<$@$>", "\"");
					html = html.replace("<P>[NextPage]</P>", "");
					System.out.println("新闻详细html转化后" + html);
					URLImageGetter imageGetter = new URLImageGetter(
							NewsDetailActivity.this, news_content);
					// fromHtml calls imageGetter once per img tag while parsing, and the empty
					// TagHandler makes unsupported tags add no markup.
					news_content.setText(Html.fromHtml(html, imageGetter,
							new Html.TagHandler() {
								@Override
								public void handleTag(boolean arg0,
										String arg1, Editable arg2, XMLReader arg3) {
								}
							}));
					dialog.dismiss();
					dialog = null;
				} else {
					Toast.makeText(NewsDetailActivity.this, "网络不给力",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		mTask.execute();
	}

	ProgressDialog dialog;

	/**
	 * Bridges Html.fromHtml and background image loading; container is the TextView whose layout
	 * is requested again when an image arrives.
	 */
	public class URLImageGetter implements Html.ImageGetter {
		Context c;
		TextView container;

		public URLImageGetter(Context context, TextView textView) {
			this.c = context;
			this.container = textView;
		}

		public Drawable getDrawable(String source) {
			// The placeholder is returned at once, so parsing does not wait on the network; the
			// async task later swaps its inner drawable.
			URLDrawable urlDrawable = new URLDrawable(c);

			// get the actual source
			ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(
					urlDrawable);

			asyncTask.execute(source);
			// return reference to URLDrawable where I will change with actual
			// image from
			// the src tag

			return urlDrawable;
		}

		public class ImageGetterAsyncTask extends
				AsyncTask<String, Void, Drawable> {
			URLDrawable urlDrawable;

			public ImageGetterAsyncTask(URLDrawable d) {
				this.urlDrawable = d;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// A null result, from a failed download or undecodable data, leaves the
				// placeholder in place.
				if (result != null) {
					// set the correct bound according to the result from
					// HTTP call

					this.urlDrawable.drawable = result;
					// picw and pich are the decoded pixel size, so the image draws at that size
					// from the top-left corner.
					this.urlDrawable.drawable.setBounds(0, 0, picw, pich);

					// requestLayout makes the TextView measure and draw again, so the new drawable
					// appears.
					URLImageGetter.this.container.requestLayout();

				}
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String source = params[0];
				System.out.println("下载地址+" + source);
				return fetchDrawable(source);
			}

			/**
			 * Downloads the image twice. The stream from fetch is decoded with inJustDecodeBounds
			 * to read its size into picw and pich without allocating a bitmap. A second connection
			 * then reads the full bytes into memory for Drawable.createFromStream. Returns null on
			 * any IOException.
			 */
			public Drawable fetchDrawable(String urlString) {
				Drawable drawable = null;
				InputStream is;
				try {
					is = fetch(urlString);
					System.out.println("图片下载流" + is);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					picw = options.outWidth;
					pich = options.outHeight;
					URL mImageUrl = new URL(urlString);
					BufferedInputStream bis = new BufferedInputStream(
							mImageUrl.openStream(), 4096);// 下载到流
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(baos,
							4096);
					copy(bis, bos);
					bos.flush();
					byte[] b = baos.toByteArray();
					drawable = Drawable.createFromStream(
							new ByteArrayInputStream(b), "");
					System.out.println("下载下来的drawable：" + drawable);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return drawable;

			}

			/**
			 * Copies until read returns -1; a read of 0 bytes keeps the loop going.
			 */
			private void copy(InputStream bis, OutputStream baos)
					throws IOException {
				byte[] buf = new byte[256];
				int l = -1;
				while ((l = bis.read(buf)) >= 0) {
					baos.write(buf, 0, l);
				}
			}

			/**
			 * Issues a GET and returns the response entity's content stream to the caller.
			 */
			private InputStream fetch(String urlString)
					throws ClientProtocolException, IOException {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlString); // 根据路径新建get请求，获取流
				HttpResponse response = httpClient.execute(request);
				return response.getEntity().getContent();
			}
		}
	}

	/**
	 * Wraps a replaceable inner drawable and forwards draw to it; the inner drawable starts as the
	 * default_banner image at the default bounds from Utils.
	 */
	@SuppressWarnings("deprecation")
	public class URLDrawable extends BitmapDrawable {
		// the drawable that you need to set, you could set the initial drawing
		// with the loading image if you need to
		protected Drawable drawable;

		public URLDrawable(Context context) {
			// set the initial bounds the avoid showing image as big as the
			// screen
			this.setBounds(Utils.getDefaultImageBounds(context));

			this.drawable = context.getResources().getDrawable(
					R.drawable.default_banner);
			this.drawable.setBounds(Utils.getDefaultImageBounds(context));
		}

		@Override
		public void draw(Canvas canvas) {
			Log.d("test", "this=" + this.getBounds());
			// The constructor sets the inner drawable, and onPostExecute only replaces it with
			// non-null results.
			if (drawable != null) {
				Log.d("test", "draw=" + drawable.getBounds());
				drawable.draw(canvas);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; it mirrors the back view's click logic and reports
		// the event as consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isFromNotification) {
				Intent i = new Intent(NewsDetailActivity.this, MainActivity.class);
				NewsDetailActivity.this.startActivity(i);
				isFromNotification = false;
				NewsDetailActivity.this.finish();
			} else
				NewsDetailActivity.this.finish();
			return true;
		}
		// Other keys, such as volume, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

}
