/*
 * Shows a news page: a swipeable banner of top news with a page indicator and title, above a
 * pull-to-refresh list of news items. requestData opens a progress dialog and starts two network
 * tasks, one for top news and one for the first page of the list. Each task's finish callback
 * fills its adapter and posts a status code to the handler, which dismisses the dialog and stops
 * the list's refresh indicators. Clicking a banner image or a list item stores that item in the
 * application object and opens the detail screen. The user's identity is remembered per request,
 * and a change seen in onResume clears both adapters and reloads.
 */
package com.tl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.tl.activitys.NewsDetailActivity;
import com.tl.adapter.NewsAdapter;
import com.tl.adapter.NewsTopImageAdapter;
import com.tl.app.MyApplication;
import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.utility.ImageDownloadThread;
import com.tl.utility.NetWork;
import com.tl.utility.NetWork.NetWorkTask;
import com.tl.utility.PointPageView;
import com.tl.utility.Utils;
import com.tl.utility.Utils.NewsInfo;
import com.tl.xlistview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("HandlerLeak")
public class NewsFlashFragment extends Fragment {

	/**
	 * Message codes that the finish callbacks post to handler; the handler's switch reads the four
	 * load codes.
	 */
	public static final int LOAD_OK = 300;
	public static final int TOP_NEWS_LOAD_OK = 100;
	public static final int NEWS_LIST_LOAD_OK = 200;
	public static final int TOP_NEWS_LOAD_FALSE = 300;
	public static final int NEWS_LIST_LOAD_FALSE = 400;
	/**
	 * Page size: the first list request asks for items 1 to 10, and each load-more asks for the
	 * next range after the adapter's current count.
	 */
	static final int num = 10;
	private View view;
	private NetWork.NetWorkGetNews getTopNewsTask;
	private NetWork.NetWorkGetNews getNewsListTask;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Set to true by the handler only when both requests have failed; while true, pull-to-refresh
	 * and a click on the last list position reload the top news as well as the list.
	 */
	public boolean isRefreshAll = false;
	/**
	 * Shown by requestData only when no dialog is already open, and set back to null on dismissal
	 * so the next requestData can show a new one.
	 */
	private ProgressDialog dialog;
	public boolean isOnce = true;
	/**
	 * Assigned in onCreateView, so it holds the fragment whose view was created last.
	 */
	public static NewsFlashFragment instance;

	NewsTopImageAdapter viewPager_adapter;
	public static NewsAdapter newsAdapter;
	ViewPager viewPager_newsImages;
	PointPageView pointPageView;
	TextView textView_newsImageTitle;
	XListView listView_news;
	ViewPager.LayoutParams layoutParams;
	ArrayList<NewsInfo> topNews;
	ArrayList<NewsInfo> newsInfos;
	ArrayList<Integer> imageIDs;

	/**
	 * Screen pixel sizes read in init; passed to the list adapter and used to pick the banner
	 * download size.
	 */
	int screamHeigth;
	int screamWidth;
	boolean isClick = true;
	boolean NoMove = true;
	int sp = 1;
	int ep = 10;

	/** 标识，用于判断当用户改变身份时，是否需要重新加载新闻数据 */
	private int indentity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.news_flash, null);
		instance = this;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		System.out.println("onActivityCreated");
		init(view);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("新闻fragment   onResume");
		// Reloads only when the identity saved by the last request differs from Utils.identity; a
		// saved value of -1 skips the check. Both adapters are cleared first so items fetched for
		// the previous identity are dropped.
		if (indentity!=-1&&indentity != Utils.identity) {
			System.out.println("初高中"+indentity);
			viewPager_adapter.clear();
			newsAdapter.clear();
			requestData();
			viewPager_adapter.update();
			newsAdapter.update();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	/**
	 * Reads screen metrics and identity, wires the banner pager, indicator and list to their
	 * adapters and listeners, and opens the "NewsUpdataTime" preferences that hold the refresh
	 * time and the newest top-news time. Runs from onActivityCreated, after the view exists.
	 */
	protected void init(View view) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		Utils.setIdentity(getActivity());
		indentity = Utils.identity;
		screamHeigth = localDisplayMetrics.heightPixels;
		screamWidth = localDisplayMetrics.widthPixels;
		Log.v("屏幕尺寸", "高" + screamHeigth + "宽" + screamWidth);
		viewPager_newsImages = (ViewPager) view
				.findViewById(R.id.viewpager_newsImages);
		pointPageView = (PointPageView) view.findViewById(R.id.pointPageView);
		pointPageView.colorSelect = Color.parseColor("#228B22");
		pointPageView.colorUnSelect = Color.WHITE;
		listView_news = (XListView) view.findViewById(R.id.news_infos);
		textView_newsImageTitle = (TextView) view
				.findViewById(R.id.news_iamge_title);
		layoutParams = new ViewPager.LayoutParams();
		layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
		viewPager_adapter = new NewsTopImageAdapter();
		viewPager_newsImages.setAdapter(viewPager_adapter);
		viewPager_newsImages.setOnPageChangeListener(listener);
		newsAdapter = new NewsAdapter(getActivity(), screamWidth, screamHeigth);
		listView_news.setAdapter(newsAdapter);

		preferences = getActivity().getSharedPreferences("NewsUpdataTime",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		listView_news.setCacheColorHint(Color.TRANSPARENT);
		listView_news.setXListViewListener(new XListView.IXListViewListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRefresh() {
				// When the last load of both parts failed, a refresh retries the top news too;
				// otherwise only the list is reloaded.
				if (isRefreshAll) {
					requestTOPNews();
					requesNewNewsList();
				} else {
					requesNewNewsList();
				}
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String str = formatter.format(new Date());
				// The stored time is read before it is overwritten, so the list shows the previous
				// refresh time; on the first refresh nothing is stored yet and the current time is
				// shown.
				String updataTime = preferences.getString("updataTime", str);
				editor.putString("updataTime", str);
				editor.commit();
				listView_news.setRefreshTime(updataTime);
			}

			@Override
			public void onLoadMore() {

			}
		});
		listView_news.setOnItemClickListener(itemListener);

		// The sliding menu ignores touches on the pager and title, so horizontal swipes there page
		// the banner instead of opening the menu.
		MainActivity.getSlidingMenu().addIgnoredView(viewPager_newsImages);
		MainActivity.getSlidingMenu().addIgnoredView(textView_newsImageTitle);

	}

	/**
	 * The four flags live in the anonymous handler and keep their values across messages, so a
	 * success flag set by an earlier request stays true later. Any success clears both failure
	 * flags and dismisses the dialog; both failures with no success dismisses the dialog and sets
	 * isRefreshAll. When only the top news has failed and nothing has succeeded, stopLoad is not
	 * called.
	 */
	private Handler handler = new Handler() {
		boolean listOK = false;
		boolean topOK = false;
		boolean topFalse = false;
		boolean listFalse = false;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOP_NEWS_LOAD_OK:
				topOK = true;
				topFalse = false;
				break;
			case NEWS_LIST_LOAD_OK:
				listOK = true;
				listFalse = false;
				break;
			case TOP_NEWS_LOAD_FALSE:
				topFalse = true;
				break;
			case NEWS_LIST_LOAD_FALSE:
				listFalse = true;
				break;
			default:
				break;
			}
			System.out.println("handler接受到的消息： " + " topOK  " + topOK
					+ "  listOK  " + listOK + "  topFalse  " + topFalse
					+ "  listFalse  " + listFalse);
			// For example, top news succeeding while the list fails still counts as loaded: the
			// dialog closes and the failure flags are cleared.
			if (topOK || listOK) {
				topFalse = false;
				listFalse = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				stopLoad();
			}
			if (listOK || listFalse) {
				stopLoad();
			}
			if (!listOK && !topOK) {
				if (listFalse && topFalse) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					isRefreshAll = true;
					stopLoad();
				}
			} else {
				stopLoad();
			}
		};
	};

	// 给图片添加点击事件
	private View.OnClickListener topImageClickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// The tag holds the image's position in topNews, set when the images are built;
			// positions 0 to 3 open that item and any other position does nothing.
			int index = (Integer) v.getTag(R.id.tag_news_id);
			switch (index) {
			case 0:
				toNewsDetailActivity(topNews.get(0));
				break;
			case 1:
				toNewsDetailActivity(topNews.get(1));
				break;
			case 2:
				toNewsDetailActivity(topNews.get(2));
				break;
			case 3:
				toNewsDetailActivity(topNews.get(3));
				break;
			}

		}
	};

	/**
	 * Passes the item through the application object under the key "news" rather than through the
	 * Intent, then starts the detail screen.
	 */
	private void toNewsDetailActivity(NewsInfo news) {
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		((MyApplication) getActivity().getApplication())
				.addData("news", news);
		startActivity(intent);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			System.out.println("顶部新闻 页面位置" + arg0);
			textView_newsImageTitle
					.setText(topNews.get(arg0).news_title);
			pointPageView.setPageIndex(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/** 列表选项点击 事件 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A click on the last position loads more items, or reloads both parts if the last
			// full load failed; any other position opens that item. stopLoad runs right away, not
			// when the new data arrives.
			if (parent.getCount() == position + 1) {
				if (isRefreshAll) {
					requestTOPNews();
					requesNewNewsList();
				} else {
					loadMoreNewsList();
				}
				stopLoad();
			} else {
				NewsInfo newsInfo = (NewsInfo) parent
						.getItemAtPosition(position);
				toNewsDetailActivity(newsInfo);
			}
		}

	};

	/***
	 * 当fragment 隐藏或显示时，要做的事件
	 */
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		System.out.println("fragmetn状态++" + hidden);
		// Runs only on showing, not hiding; a missing task or null or empty data from either
		// request triggers requestData, which reloads both parts even if only one is missing.
		if (!hidden) {
			/** 防止有些小机活延迟加载，导致没能加网络数据，在这启动联网加载 */
			if (getNewsListTask == null || getTopNewsTask == null
					|| getTopNewsTask.datas == null
					|| getNewsListTask.datas == null
					|| getNewsListTask.datas.size() == 0
					|| getTopNewsTask.datas.size() == 0) {
				requestData();
			}
		}
	}

	/*** 加载新闻数据，并进行界面初始化工作，在第一次进入界面或用户改变身份时进行加载 */
	private void requestData() {
		if (dialog == null) {
			dialog = ProgressDialog.show(getActivity(), null, "请稍等");
		}
		requestTOPNews();
		requesNewNewsList();
	}

	/**
	 * Each call creates a new task, so getTopNewsTask refers to the latest request, which
	 * onHiddenChanged inspects. The identity is refreshed and saved here, so onResume compares
	 * against the identity the data was fetched for.
	 */
	private void requestTOPNews() {
		System.out.println("开始获取推荐新闻");
		getTopNewsTask = new NetWork.NetWorkGetNews();
		getTopNewsTask.type = (NetWork.NetWorkGetNews.GET_TOP_NEWS);
		Utils.getIdentity(getActivity());
		indentity = Utils.identity;
		getTopNewsTask.identity = (Utils.identity);
		getTopNewsTask.setOnFinishedListener(new NetWorkTask.OnFinishedListener() {
			@SuppressLint({ "NewApi", "SimpleDateFormat" })
			@Override
			public void onFinished(NetWorkTask task) {
				System.out.println("推荐新闻task" + task.datas);
				topNews = (ArrayList<NewsInfo>) task.datas;
				// A null result counts as failure; an empty list counts as success but adds no
				// images and leaves the title unchanged.
				if (topNews != null) {
					handler.sendEmptyMessage(TOP_NEWS_LOAD_OK);
					viewPager_adapter.clear();
					pointPageView.setPageSize(topNews.size());
					System.out.println("推荐新闻:" + topNews.toString());
					for (int i = 0; i < topNews.size(); i++) {
						// Only the first item's date is stored as "newestTime" in milliseconds; if
						// it does not match "yyyy/MM/dd HH:mm:ss" the stored value is 0.
						if (i == 0) {
							long thisNewsDate = 0;
							try {
								thisNewsDate = new SimpleDateFormat(
										"yyyy/MM/dd HH:mm:ss").parse(
										topNews.get(0).news_date).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							editor.putLong("newestTime", thisNewsDate);
							editor.commit();
						}
						// Each image starts with the default banner and gets its position tag and
						// click listener; the download then replaces the picture.
						ImageView view = new ImageView(getActivity());
						view.setScaleType(ScaleType.FIT_XY);
						view.setLayoutParams(layoutParams);
						view.setTag(R.id.tag_news_id, i);

						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.default_banner);
						view.setImageBitmap(bitmap);
						view.setOnClickListener(topImageClickListener);
						viewPager_adapter.addItem(view);
						// Picks the download size from the screen: 480x854 gets 480x193, 540x960
						// gets 540x216, and 720x1280 or 1080x1920 get 720x290. A screen such as
						// 720x1184 fits none of the branches, so no download starts and the
						// default banner stays.
						if (screamWidth < 540 && screamWidth > 450
								&& screamHeigth > 800 && screamHeigth < 888) {
							ImageDownloadThread.getInstance().LoadImage(
									topNews.get(i).news_Maxpic_uri, view, 480,
									193);
						} else if (screamWidth < 720 && screamHeigth < 1280) {
							ImageDownloadThread.getInstance().LoadImage(
									topNews.get(i).news_Maxpic_uri, view, 540,
									216);
						} else if (screamWidth > 720
								|| (screamWidth == 720 && screamHeigth > 1280)
								|| screamHeigth == 1280) {
							ImageDownloadThread.getInstance().LoadImage(
									topNews.get(i).news_Maxpic_uri, view, 720,
									290);
						}

					}
					if (topNews.size() > 0) {
						textView_newsImageTitle.setText(topNews.get(0).news_title);
					}
					viewPager_adapter.notifyDataSetChanged();

				} else {
					handler.sendEmptyMessage(TOP_NEWS_LOAD_FALSE);
				}
			}
		});
		getTopNewsTask.execute();
	}

	/**
	 * Always asks for items 1 to num, that is "sp=1&ep=10", and inserts the result at the top of
	 * the adapter through appendDataTop.
	 */
	private void requesNewNewsList() {
		int sp = 1, ep = num;
		System.out.println("更新最新数据");
		getNewsListTask = new NetWork.NetWorkGetNews();
		getNewsListTask.data = "sp=" + sp + "&ep=" + ep;
		getNewsListTask.type = (NetWork.NetWorkGetNews.GET_NEWS_LIST);
		Utils.setIdentity(getActivity());
		indentity = Utils.identity;
		getNewsListTask.identity = (Utils.identity);
		getNewsListTask.setOnFinishedListener(new NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWorkTask task) {
				((TextView) listView_news.getFootView().findViewById(
						R.id.xlistview_footer_hint_textview)).setText("查看更多");
				newsInfos = (ArrayList<NewsInfo>) task.datas;
				if (newsInfos == null) {
					handler.sendEmptyMessage(NEWS_LIST_LOAD_FALSE);
				} else {
					handler.sendEmptyMessage(NEWS_LIST_LOAD_OK);
					System.out.println("新闻集合" + newsInfos);
					newsAdapter.appendDataTop(newsInfos, true);
					newsAdapter.update();
				}
			}
		});
		getNewsListTask.execute();
	}

	private void loadMoreNewsList() {
		// The range follows the adapter's count: with 10 items, sp is 11 and ep is 10 + 11 = 21.
		// The result is appended at the end of the list.
		int sp = newsAdapter.getCount() + 1;
		int ep = newsAdapter.getCount() + (1 + num);
		getNewsListTask = new NetWork.NetWorkGetNews();
		getNewsListTask.data = "sp=" + sp + "&ep=" + ep;
		getNewsListTask.type = (NetWork.NetWorkGetNews.GET_NEWS_LIST);
		Utils.setIdentity(getActivity());
		getNewsListTask.identity = (Utils.identity);
		getNewsListTask.setOnFinishedListener(new NetWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWorkTask task) {
				((TextView) listView_news.getFootView().findViewById(
						R.id.xlistview_footer_hint_textview)).setText("查看更多");
				// A task code of 0 switches the footer hint to the all-loaded text; the returned
				// items are still appended below.
				if (task.mCode == 0) {

					((TextView) listView_news.getFootView().findViewById(
							R.id.xlistview_footer_hint_textview))
							.setText("已全部加载");
				}

				newsInfos = (ArrayList<NewsInfo>) task.datas;
				newsAdapter.appendData(newsInfos, false);
				newsAdapter.update();

			}

		});
		getNewsListTask.execute();
	}

	/**
	 * Ends both the pull-to-refresh and the load-more states of the list, whichever is active.
	 */
	private void stopLoad() {
		listView_news.stopRefresh();
		listView_news.stopLoadMore();
	}

	/**
	 * This and the lifecycle overrides below only print a log line and call the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		System.out.println("绑定");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("创建");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		System.out.println("开始");
		super.onStart();
	}

	@Override
	public void onStop() {
		System.out.println("停止");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		System.out.println("新闻销毁View");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("新聞銷毀");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		System.out.println("新聞解綁定");
		super.onDetach();
	}

}
