/*
 * Handles the alarms scheduled elsewhere in the app. An intent with the "clear" extra zeroes the
 * per-subject counts and scores in "TestInfo". Any other intent fetches the top news item
 * asynchronously, stores its parsed time in "NewsUpdataTime", and notifies when that time is later
 * than the stored one. The fields carry state from onReceive into the network callback and
 * PushNotiNF, so PushNotiNF relies on builder, manager and newestNews being set first.
 */
package com.tl.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.tl.activitys.NewsDetailActivity;
import com.tl.tianli100.R;
import com.tl.utility.NetWork;
import com.tl.utility.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class alarmReceiver extends BroadcastReceiver{
	long now;
	String nowTime;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private NetWork.NetWorkGetNews getNews;
	private Notification.Builder builder;
	private NotificationManager manager;
	private Utils.NewsInfo newestNews;
	private Notification notification;
	private long lastNewsdate;
	private long thisNewsDate;
	


	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		preferences = context.getSharedPreferences("TestInfo",
					Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		System.out.println("拿出来的intent："+intent.hashCode());
		// The default is false, so every alarm intent without the extra, including both scheduled
		// news checks, takes the fetch branch.
		if(intent.getBooleanExtra("clear", false))
		{
			System.out.println("开始重置当天信息");
			editor.putInt("YUWENdaTiCount", 0);
			editor.putInt("SHUXUEdaTiCount", 0);
			editor.putInt("YINGYUdaTiCount", 0);
			editor.putInt("WULIdaTiCount", 0);
			editor.putInt("HUAXUEdaTiCount",0);
			editor.putInt("SHENGWUdaTiCount", 0);
			editor.putInt("DILIdaTiCount", 0);
			editor.putInt("LISHIdaTiCount", 0);
			editor.putInt("ZHENGZHIdaTiCount", 0);
			
			editor.putInt("YUWENScore", 0);
			editor.putInt("SHUXUEScore", 0);
			editor.putInt("YINGYUScore", 0);
			editor.putInt("WULIScore", 0);
			editor.putInt("HUAXUEdScore", 0);
			editor.putInt("SHENGWUScore", 0);
			editor.putInt("DILIScore", 0);
			editor.putInt("LISHIScore", 0);
			editor.putInt("ZHENGZHIScore", 0);
			
			editor.putInt("lianxiCount", 0);
			
			// commit writes synchronously, so the reset is on disk before onReceive returns.
			editor.commit();
		}
		else
	    {
			System.out.println("到达符合推送时间");
			
			manager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// preferences and editor are reassigned to a second file here, and the callback later
			// writes "newestTime" through this editor.
			preferences = context.getSharedPreferences("NewsUpdataTime",
					Context.MODE_PRIVATE);
			editor = preferences.edit();
			builder = new Notification.Builder(context);
			
			getNews = new NetWork.NetWorkGetNews();
			// -1 means no news time has ever been stored, and it is handled as the first fetch
			// below.
			lastNewsdate =  preferences.getLong("newestTime", -1);
			System.out.println("上次新闻更新时间："+lastNewsdate);

			getNews.type = NetWork.NetWorkGetNews.GET_TOP_NEWS;
			Utils.getIdentity(context);
			getNews.identity = Utils.identity;
			
			getNews.setOnFinishedListener(new NetWork.NetWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NetWorkTask task) {
					// A null or empty result leaves "newestTime" untouched and posts nothing.
					if (task.datas != null && task.datas.size() != 0) {
						// 有最新新闻
						newestNews = (Utils.NewsInfo) task.datas.get(0);
						
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						try {
							// The pattern expects slash-separated date parts and colon-separated
							// time parts. If parsing fails, nothing is stored and thisNewsDate
							// keeps its earlier value (0 if never set), so with a stored time of
							// 5000, 0 > 5000 fails and no notification is sent.
							Date ndate = sdf.parse(newestNews.news_date);
							
							thisNewsDate = ndate.getTime();
							
							editor.putLong("newestTime", thisNewsDate);
							editor.commit();

						} catch (Exception e1) {
							System.out.println("本次获取到的新闻时间格式错误");
							e1.printStackTrace();
						}

						System.out.println("本次更新时间："+thisNewsDate+"   上次更新时间："+lastNewsdate);
						// The first successful fetch only records the time, so a notification
						// needs at least two fetches.
						if (lastNewsdate == -1)
						{
							// 首次获取新闻
							System.out.println("第一次获取新闻");
							
						}
						else
						{
							// Only a strictly newer top item notifies, and only while push is on
							// (设置 接收推送消息). An equal time means the item was already seen.
							if (thisNewsDate > lastNewsdate && Utils.getPush(context))
							{
								// 服务器上有新的新闻
								System.out.println("发送通知");
								
								PushNotiNF(context);
							}
						}

					} else {
						// 没有获取到最新新闻，可能是因为网络问题
						System.out.println("没有获取到最新新闻，或因为网络问题");
					}
				}
			});

				// The task runs asynchronously, so onReceive returns before onFinished runs.
				getNews.execute();
			}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void PushNotiNF(Context context)
	{
		Intent i=new Intent(context,NewsDetailActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("newsID", newestNews.ID);
		i.putExtra("fromNotification", true);

		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// "newsID" extra for each new item.
		PendingIntent contentIntent=PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis()).setTicker(newestNews.news_title)
				.setAutoCancel(true).setContentTitle("最新新闻")
				.setContentText(newestNews.news_title);
		notification = builder.getNotification();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Plain assignment makes FLAG_AUTO_CANCEL the only flag on the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// The fixed id 1 makes each new notification replace the previous one.
		manager.notify(1, notification);
	}

}
