/*
 * Hosts the app's main screen: a sliding menu with a left panel of section buttons and a right
 * account panel, placed around a content view that stacks seven fragments. A left-panel section
 * button sets the title and the index current, then calls showFragment. showFragment shows the
 * fragment at that index, hides the rest and highlights the matching button, so the order of
 * mFragments must follow the index scheme. ShowLogin redraws the right panel from the user info
 * held in Utils: on resume, when the right nav button is pressed, and after a QQ login task
 * finishes. Static fields give other code the running instance, a context and the menu.
 */
package com.tl.tianli100;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tl.service.PushNewsAlarm;
import com.tl.utility.GetRoundedImageTask;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {


	/**
	 * Set to the instance in onCreate and never cleared in this class, unlike sContext, which
	 * onDestroy sets back to null.
	 */
	public static MainActivity context;
	/**
	 * Static so that getSlidingMenu can return it. It is built in initSlidingMenu, and every click
	 * handler below reaches the menu through this field.
	 */
	static SlidingMenu menu;
	Button button1, button2, button3, button4, button5, button_testbook,
			button_newsFlash;

	// 0增值 1正版验证 2i听 3题库 4考试快讯 5书城 6测试图书
	public int current;
	TextView textViewTitle, textViewDot1, textViewAcount;
	ImageView face;
	View viewUnLogin, viewLogin, viewLeft, viewRight, viewMain;

	/**
	 * Preferences file whose isPush flag lets the alarm setup in onCreate run only while the flag
	 * is unset.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Set in onResume and cleared in onDestroy, so getContext returns null before the first resume
	 * and after destruction.
	 */
	static Context sContext;

	public static Context getContext() {
		return sContext;
	}

	boolean isMove = false;
	/**
	 * Holds the seven content fragments in the index order of current: position i is shown when
	 * current equals i.
	 */
	ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	// 首先在您的Activity中添加如下成员变量
	UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.login", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.context = this;
		preferences = getSharedPreferences("NewsUpdataTime", MODE_PRIVATE);
		editor = preferences.edit();
		// 百度统计
		setBaiduStatistics();

		// 为了新闻快讯推送通知
		if (!preferences.getBoolean("isPush", false)) {
			// Registers the news push alarm. The flag committed right after keeps later launches
			// from registering it again.
			PushNewsAlarm.getInstance().setAlarmService(this);
			editor.putBoolean("isPush", true);
			editor.commit();
		}

		System.out.println("mainActivity创建");

		viewMain = RelativeLayout.inflate(this, R.layout.activity_main, null);
		viewLeft = RelativeLayout.inflate(this, R.layout.activity_main_left,
				null);
		viewRight = RelativeLayout.inflate(this,
				R.layout.activity_main_right, null);
		this.setContentView(viewMain);

		// Must run after the three inflate calls, because it hands viewLeft and viewRight to the
		// menu.
		initSlidingMenu();

		JPushInterface.init(getApplicationContext());

		// JPush is initialised before its device id is read, and that id becomes this device's
		// push alias.
		String uuid = JPushInterface.getUdid(getApplicationContext());
		Log.v("uuid", uuid);
		System.out.println("uuid***" + uuid);
		JPushInterface.setAlias(getApplicationContext(), uuid, null);
		Utils.CreatAllFolder();

		// Toggles the left menu. On section 1 it first hides the soft keyboard if an EditText has
		// focus, then waits 100 ms before toggling.
		viewMain.findViewById(R.id.nav_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current == 1) {
							// 隐藏键盘
							if (getCurrentFocus() != null
									&& getCurrentFocus() instanceof EditText) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (menu.isMenuShowing())
										menu.showContent();
									else
										menu.showMenu();
								}
							}, 100);

						} else {
							if (menu.isMenuShowing())
								menu.showContent();
							else
								menu.showMenu();
						}
					}
				});

		// Keyboard handling is the same as for the left button. It refreshes the account panel
		// with ShowLogin, then closes whichever menu is showing or opens the secondary (right)
		// menu.
		viewMain.findViewById(R.id.nav_right).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current == 1) {
							// 隐藏键盘
							if (getCurrentFocus() != null
									&& getCurrentFocus() instanceof EditText) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ShowLogin();
									if (menu.isMenuShowing())
										menu.showContent();
									else
										menu.showSecondaryMenu();
								}
							}, 100);
						} else {
							ShowLogin();
							if (menu.isMenuShowing())
								menu.showContent();
							else
								menu.showSecondaryMenu();
						}
					}
				});

		textViewTitle = (TextView) viewMain.findViewById(R.id.nav_title);

		// The add order fixes which index shows which fragment. For example, fragment_news_flash
		// is fifth, at index 4, which matches the news button's current = 4.
		FragmentManager fm = getSupportFragmentManager();
		mFragments.add(fm.findFragmentById(R.id.fragment1));
		mFragments.add(fm.findFragmentById(R.id.fragment2));
		mFragments.add(fm.findFragmentById(R.id.fragment3));
		mFragments.add(fm.findFragmentById(R.id.fragment4));
		mFragments.add(fm.findFragmentById(R.id.fragment_news_flash));
		mFragments.add(fm.findFragmentById(R.id.fragment5));
		mFragments.add(fm.findFragmentById(R.id.book_test_youxue));

		button1 = (Button) viewLeft.findViewById(R.id.button1);
		button2 = (Button) viewLeft.findViewById(R.id.button2);
		button3 = (Button) viewLeft.findViewById(R.id.button3);
		button4 = (Button) viewLeft.findViewById(R.id.button4);
		button5 = (Button) viewLeft.findViewById(R.id.button5);
		button_newsFlash = (Button) viewLeft.findViewById(R.id.button_newsFlash);
		button_testbook=(Button) viewLeft.findViewById(R.id.button_testbook);

		// Section buttons below share one pattern: set the title, set current, call showFragment,
		// close the left menu and restore full-screen touch mode.
		viewLeft.findViewById(R.id.button1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textViewTitle.setText("天利增值");
						current = 0;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

					}
				});

		viewLeft.findViewById(R.id.button2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textViewTitle.setText("正版验证");
						current = 1;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

					}
				});

		viewLeft.findViewById(R.id.button3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textViewTitle.setText("i听");
						current = 2;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}
				});

		viewLeft.findViewById(R.id.button4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// getIdentity refreshes Utils.identity, which picks the title: values 1
						// and 2 have their own titles, and any other value gets the third.
						Utils.getIdentity(MainActivity.this);
						if (Utils.identity == 1) {
							textViewTitle.setText("初中题库");
						} else if (Utils.identity == 2) {
							textViewTitle.setText("高中题库");
						} else {
							textViewTitle.setText("优学测试");
						}

						current = 3;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}
				});

		viewLeft.findViewById(R.id.button5).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textViewTitle.setText("天利书城");
						// Indices do not follow button order: button5 maps to index 5, while the
						// news button maps to index 4.
						current = 5;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}
				});

		viewLeft.findViewById(R.id.button_newsFlash).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						textViewTitle.setText("考试快讯");
						current = 4;
						showFragment();
						hideLeftMenu();
						menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}
				});
		
		viewLeft.findViewById(R.id.button_testbook).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewTitle.setText("测试图书");
				current = 6;
				showFragment();
				hideLeftMenu();
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				
			}
		});

		// Opens settings without changing the section or the menu.
		viewLeft.findViewById(R.id.button6).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								SettingActivity.class));
					}
				});

		// 右边界面
		viewUnLogin = viewRight.findViewById(R.id.layoutUnLogin);
		viewLogin = viewRight.findViewById(R.id.layoutLogin);

		face = (ImageView) viewRight.findViewById(R.id.imageViewFace);
		textViewAcount = (TextView) viewRight
				.findViewById(R.id.textViewAcount);
		textViewDot1 = (TextView) viewRight.findViewById(R.id.textViewDot1);

		// Opens the payment screen.
		viewRight.findViewById(R.id.textViewDot2).setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PayActivity.class));
			}
		});

		viewRight.findViewById(R.id.loginButton1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
					}
				});
		viewRight.findViewById(R.id.loginButton2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mController.getConfig().supportQQPlatform(
								MainActivity.this, "YOUR_QQ_APP_ID", null);
						mController
								.doOauthVerify(MainActivity.this,
										SHARE_MEDIA.QQ,
										new SocializeListeners.UMAuthListener() {
											@Override
											public void onStart(
													SHARE_MEDIA platform) {
											}

											@Override
											public void onError(
													SocializeException e,
													SHARE_MEDIA platform) {
											}

											@Override
											public void onComplete(Bundle value,
													SHARE_MEDIA platform) {
												// Proceeds only when QQ returned a non-empty uid and
												// no dialog is open. The progressDialog null check
												// keeps a second login task from starting while one
												// runs.
												if (value != null
														&& !TextUtils
																.isEmpty(value
																		.getString("uid"))
														&& progressDialog == null) {
													progressDialog = ProgressDialog
															.show(MainActivity.this,
																	"",
																	"请稍候..");
													Log.v("onComplete",
															value.getString("uid"));
													// 登陆
													NetWork.NetWorkLogin loginTask = new NetWork.NetWorkLogin();
													// 获取推送ID
													loginTask.sip = JPushInterface
															.getUdid(getApplicationContext());
													loginTask.openID = value
															.getString("uid");
													loginTask
															.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
																@Override
																public void onFinished(
																		NetWork.NetWorkTask task) {
																	// Redraws the account panel, then dismisses and
																	// clears the dialog, which allows the next login.
																	ShowLogin();
																	if (progressDialog != null) {
																		progressDialog
																				.dismiss();
																		progressDialog = null;
																	}
																}
															});
													loginTask.execute();
												}
											}

											@Override
											public void onCancel(
													SHARE_MEDIA platform) {
											}
										});
					}
				});

		viewRight.findViewById(R.id.button1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								MyAppreciationBookListActivity.class));
					}
				});
		viewRight.findViewById(R.id.button2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								MyTingActivity.class));
					}
				});
		viewRight.findViewById(R.id.button3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 101 makes onActivityResult close the menu when this screen
						// returns.
						startActivityForResult(new Intent(MainActivity.this,
								MyBookStoreActivity.class),
								101);
					}
				});
		viewRight.findViewById(R.id.button4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this,
								MyTestActivity.class));
					}
				});

		// Shows the section for the starting current, 0, before any button is pressed.
		showFragment();
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sContext = this;

		// A saved user name with no user info in memory rebuilds a minimal UserInfo holding only
		// the name, so ShowLogin finds a user again.
		String userName = Utils.getUser(this);
		// 已登陆状态返回判断
		if (userName != null && userName.length() > 0) {
			if (Utils.GetUserInfo() == null) {
				Utils.UserInfo userInfo = new Utils.UserInfo();
				userInfo.mUserName = userName;
				Utils.UserLogin(userInfo);
			}

			// Re-checks the saved login with the server on every resume while a user name is
			// stored.
			NetWork.NetWorkCheckLogin checkLoginTask = new NetWork.NetWorkCheckLogin();
			checkLoginTask.userName = userName;
			checkLoginTask.execute();
		}

		// The title for index 3 comes from Utils.identity as last set. Unlike button4, this does
		// not call getIdentity first.
		if (current == 3) {
			if (Utils.identity == 1) {
				textViewTitle.setText("初中题库");
			} else if (Utils.identity == 2) {
				textViewTitle.setText("高中题库");
			} else {
				textViewTitle.setText("优学测试");
			}
		}

		// On return, sections 5 and 6 also redraw the fragments and button backgrounds.
		if (current == 5) {
			textViewTitle.setText("天利书城");
			showFragment();
		}
		if (current == 6) {
			textViewTitle.setText("测试图书");
			showFragment();
		}
		ShowLogin();
	}

	@Override
	protected void onDestroy() {
		sContext = null;
		super.onDestroy();
	}

	/**
	 * Non-null only while a QQ login task is running, and it doubles as the guard against starting
	 * a second one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Three states: no user info shows the logged-out layout. User info without a session id shows
	 * the logged-in layout labelled as offline browsing. With a session id, it also loads the
	 * avatar and shows the name and points.
	 */
	private void ShowLogin() {
		if (Utils.GetUserInfo() == null) {
			viewUnLogin.setVisibility(View.VISIBLE);
			viewLogin.setVisibility(View.INVISIBLE);
		} else if (Utils.GetUserInfo().mSessionid == null) {
			viewUnLogin.setVisibility(View.INVISIBLE);
			viewLogin.setVisibility(View.VISIBLE);
			textViewAcount.setText("离线浏览");
		} else {
			viewUnLogin.setVisibility(View.INVISIBLE);
			viewLogin.setVisibility(View.VISIBLE);
			GetRoundedImageTask
					.LoadImage(Utils.GetUserInfo().mUserFace, face, 0);
			textViewAcount.setText(Utils.GetUserInfo().mUserName);
			textViewDot1.setText("可用消费点  " + Utils.GetUserInfo().mUserPoint + "点");
		}
	}

	/**
	 * Builds one transaction that shows the fragment at index current and hides every other one.
	 * It then resets all seven button backgrounds and highlights the one for current. An
	 * IllegalStateException, such as from a commit after state has been saved, is printed, and the
	 * backgrounds stay unchanged.
	 */
	private void showFragment() {
		try {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// Example: with current = 4, the loop hides indices 0 to 3, 5 and 6, and shows
			// fragment_news_flash.
			for (int i = 0; i < mFragments.size(); i++) {
				Fragment fragment = mFragments.get(i);
				if (i == current) {
					transaction.show(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
			transaction.commit();

			// 不会在提交后立即执行，所以使用完后不能立即获取fragment相关的对象
			button1.setBackgroundResource(R.drawable.item_value_added);
			button2.setBackgroundResource(R.drawable.item_vaildate);
			button3.setBackgroundResource(R.drawable.item_i_listen);
			button4.setBackgroundResource(R.drawable.item_weekly_measure);
			button5.setBackgroundResource(R.drawable.item_online_reading);
			button_newsFlash.setBackgroundResource(R.drawable.item_online_exam);
			button_testbook.setBackgroundResource(R.drawable.test_book_n);
			
			// A value outside 0 to 6 matches no case and leaves every button in its normal state.
			switch (current) {
			case 0: // 增值
				button1.setBackgroundResource(R.drawable.item_value_added_h);
				break;
			case 1: // 正版
				button2.setBackgroundResource(R.drawable.item_vaildate_h);
				break;
			case 2: // i听
				button3.setBackgroundResource(R.drawable.item_i_listen_h);
				break;
			case 3: // 周测
				button4.setBackgroundResource(R.drawable.item_weekly_measure_h);
				break;
			case 4: // 考试快讯
				button_newsFlash
						.setBackgroundResource(R.drawable.item_online_exam_h);
				break;
				
			case 5: // 书城
				button5.setBackgroundResource(R.drawable.item_online_reading_h);
				break;
				
			case 6: //测试图书
				button_testbook.setBackgroundResource(R.drawable.test_book);
				break;

			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 100 with RESULT_OK switches to the section at index 5. Request 101, from the
		// right panel's third button, only closes the menu.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			textViewTitle.setText("天利书城");
			current = 5;
			showFragment();
		}

		if (requestCode == 101) {
			menu.showContent();
		}
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Volatile because the timer thread below resets it while key events read it on the main
	 * thread.
	 */
	private volatile boolean isFirstBack = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a key press is handled here, and repeats go to the default
		// handling. A first back press shows a toast and arms exit for 3 seconds, and a second
		// press within that window finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isFirstBack) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				// The thread sleeps 3000 ms, then rearms the prompt. The main thread clears
				// isFirstBack right after starting it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isFirstBack = true;
					}
				}).start();
				isFirstBack = false;
			} else {
				finish();
			}

			// Consumes the back key, so the default handling never runs for a first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化滑动菜单
	private void initSlidingMenu() {
		// 实例化滑动菜单对象
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// LEFT_RIGHT mode gives both a primary menu (viewLeft) and a secondary menu (viewRight).
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		// 设置滑动菜单的视图界面
		menu.setMenu(viewLeft);
		menu.toggle();
		// The left menu leaves 160 px of content visible.
		menu.setBehindOffset(160);
		menu.setSecondaryMenu(viewRight);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The right menu is 87.5% of the screen width, for example 630 px on a 720 px wide screen.
		menu.setRightBehindWidth((int) (outMetrics.widthPixels * 0.875));

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	/**
	 * Shows the content if a menu is open. Section buttons call it after switching.
	 */
	private void hideLeftMenu() {
		if (menu.isMenuShowing())
			menu.showContent();
	}

	/**
	 * Lets other classes reach the menu. It returns null until the first onCreate has run.
	 */
	public static SlidingMenu getSlidingMenu() {
		return menu;
	}

	// 百度统计
	private void setBaiduStatistics() {
		// 设置会话超时时间
		StatService.setSessionTimeOut(30);
		StatService.setOn(this, 1);
		// 设置日志延迟时间间隔
		StatService.setLogSenderDelayed(1);
		// 设置日志发送的时机
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1,
				false);
		// 设置是否开启debug
		StatService.setDebugOn(false);
	}

}
