/*
 * Covers the three repeating alarms armed at first start and after boot. Request codes 0 and 1
 * check for newer news, and code 2 zeroes the daily question-bank counters. fire finds a scheduled
 * alarm by the request code of its PendingIntent and sends it as the system would. The news test
 * follows one path from a check to the notification, from the notification's intent to the detail
 * screen, and then to a check with push turned off. The newest time seen is kept in the
 * NewsUpdataTime preferences under newestTime.
 */
package com.tl.receiver;

import static com.tl.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tl.TestSupport;
import com.tl.activitys.NewsDetailActivity;
import com.tl.activitys.NewsDetailActivityTest;
import com.tl.tianli100.MainActivity;
import com.tl.tianli100.R;
import com.tl.tianli100.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import server.News;
import server.Server;

@RunWith(TestSupport.Runner.class)
public class alarmReceiverTest {
	Application app;
	ShadowAlarmManager alarms;
	NotificationManager notes;

	@Before
	public void setUp() throws Exception {
		NewsDetailActivityTest.seedAndLevel();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Fires the scheduled alarm of request code (0 12:00, 1 18:00, 2 the nightly clear), as the system would. */
	void fire(int code) throws Exception {
		// Every scheduled alarm with a matching request code is sent, and an unknown code sends
		// nothing.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == code)
				a.operation.send();
	}

	/** Armed at the first start and after boot; the checks notify the newest article, which opens; with push off, none. */
	@Test
	public void checkAlarmNotifiesNewerNews() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(3, alarms.getScheduledAlarms().size());
		// The first alarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> alarms.getScheduledAlarms().size() == 3);

		final SharedPreferences times = app.getSharedPreferences("NewsUpdataTime", Context.MODE_PRIVATE);
		// With no newest time stored yet, the first check only records one and posts no
		// notification.
		fire(0); // the first check only records the newest time
		waitFor(() -> times.getLong("newestTime", -1) != -1);
		assertNull(shadowOf(notes).getNotification(1));

		News.addNews(1, "报名延期一周", 0.5);
		fire(1);
		waitFor(() -> shadowOf(notes).getNotification(1) != null);
		News.addNews(1, "报名地点变更", 0.25);
		// Old notifications are cleared so that the wait below sees only what this check posts.
		notes.cancelAll();
		fire(0);
		waitFor(() -> shadowOf(notes).getNotification(1) != null);
		Notification n = shadowOf(notes).getNotification(1);
		// The notification names the newest article added.
		assertEquals("报名地点变更", shadowOf(n).getContentText().toString());

		// The notification's saved intent opens the detail screen for that same article.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.news_detail_title);
		waitFor(() -> title.getText().toString().equals("报名地点变更"));
		detail.findViewById(R.id.share).performClick(); // shares the article it opened
		waitFor(() -> Server.dump("shares").contains("报名地点变更"));
		detail.findViewById(R.id.back).performClick();
		// Going back from a screen opened by a notification starts MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.CheckBox).performClick(); // push off
		final long seen = times.getLong("newestTime", -1);
		News.addNews(1, "报名截止", 0.1);
		notes.cancelAll();
		fire(1);
		// With push off, the check still advances newestTime but posts nothing.
		waitFor(() -> times.getLong("newestTime", -1) != seen);
		assertNull(shadowOf(notes).getNotification(1));
	}

	/** The nightly alarm zeroes the day's counters of the question bank. */
	@Test
	public void clearAlarmZeroesCounters() throws Exception {
		SharedPreferences info = app.getSharedPreferences("TestInfo", Context.MODE_PRIVATE);
		// The counters are seeded with values other than zero so that the reset can be seen.
		info.edit().putInt("SHUXUEdaTiCount", 7).putInt("HUAXUEdScore", 12).putInt("lianxiCount", 3).commit();
		// The receiver is called directly to arm the alarms, because this test does not build
		// MainActivity.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		fire(2);
		// The clear runs asynchronously, so the test waits for one counter and then checks the
		// others.
		waitFor(() -> info.getInt("lianxiCount", -1) == 0);
		assertEquals(0, info.getInt("SHUXUEdaTiCount", -1));
		assertEquals(0, info.getInt("HUAXUEdScore", -1));
	}
}
