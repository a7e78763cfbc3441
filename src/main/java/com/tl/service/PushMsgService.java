/*
 * A started service that, on every start command, sets two one-shot wake-up alarms for today that
 * broadcast to alarmReceiver without the "clear" extra, so both lead to a news check. Returning
 * START_STICKY lets the system restart the service after it is killed, which sets the alarms
 * again. Nothing binds to it.
 */
package com.tl.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tl.receiver.alarmReceiver;

import java.util.Calendar;

public class PushMsgService extends Service{
	private AlarmManager alarmManager;


	private static final int SEND_TIME1 = 12;


	/**
	 * Minute for the second alarm, which fires at 11:51.
	 */
	private static final int SEND_TIME2_MINITE2 = 51;
	/**
	 * Minute for the first alarm, which fires at 12:55.
	 */
	private static final int SEND_TIME2_MINITE1 = 55;
	private static final int SEND_TIME2 = 11;
	
	
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		setAlarmServiceAt12();
		setAlarmServiceAt18();	
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		System.out.println("服务停止");
		super.onDestroy();
	}
	@Override
	public void onLowMemory()
	{
		System.out.println("低内存");
		super.onLowMemory();
	}
	
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	
	
	/**
	 * 设置第一个定时推送服务
	 */
	private void setAlarmServiceAt12() {
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(this, alarmReceiver.class);
		// 设置时间
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, SEND_TIME1);
		calendar.set(Calendar.MINUTE, SEND_TIME2_MINITE1);
		calendar.set(Calendar.SECOND, 0);
		// Request code 0 with an extras-free intent to alarmReceiver matches the PendingIntent
		// PushNewsAlarm uses for its noon check, so this set replaces whatever alarm that
		// PendingIntent held. A time already past today fires at once.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent, 0);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * 设置第二个定时推送服务
	 */
	private void setAlarmServiceAt18() {
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, alarmReceiver.class);
		// 设置时间
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, SEND_TIME2);
		calendar.set(Calendar.MINUTE, SEND_TIME2_MINITE2);
		calendar.set(Calendar.SECOND, 0);

		// Request code 1 likewise matches PushNewsAlarm's evening-check PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1,intent, 0);

		 alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			

		}

	
}
