/*
 * A lazily created single instance registers daily wake-up alarms that all broadcast to
 * alarmReceiver. setAlarmService is the entry point and calls three helpers. Each helper builds
 * today's trigger time and moves it to tomorrow if it has already passed. Each helper also uses
 * its own request code (0, 1, 2), so the three PendingIntents stay separate. The helpers share
 * only the cached alarmManager field.
 */
package com.tl.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tl.receiver.alarmReceiver;

import java.util.Calendar;

/**
 * Schedules two daily news checks and a nightly counter reset; each alarm repeats every day.
 */
public class PushNewsAlarm {
    public static PushNewsAlarm alarm;
    private AlarmManager alarmManager;

    private PushNewsAlarm() {

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static PushNewsAlarm getInstance() {
        if (alarm == null) {
            alarm = new PushNewsAlarm();
            return alarm;
        } else
            return alarm;

    }

    private static final int SEND_TIME1_HOUR = 12;
    /**
     * 00 is an octal literal equal to 0.
     */
    private static final int SEND_TIME1_MINITE = 00;
    private static final int SEND_TIME2_HOUR = 18;
    private static final int SEND_TIME2_MINITE = 0;
    private static final int CLEAR_TIME3_HOUR = 23;
    private static final int CLEAR_TIME3_MINITE = 59;
    public void setAlarmService(Context context)
    {
        setAlarmServiceAt12(context);
        setAlarmServiceAt18(context);
        setAlarmServiceAt00(context);
    }


    private void setAlarmServiceAt12(Context context) {
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, alarmReceiver.class);
        // 设置时间
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, SEND_TIME1_HOUR);
        calendar.set(Calendar.MINUTE, SEND_TIME1_MINITE);
        calendar.set(Calendar.SECOND, 00);
        // For example, a call at 13:10 is past 12:00:00, so the first alarm fires at 12:00
        // tomorrow, while a call at 11:00 fires today. A lenient Calendar carries a day past the
        // year's end into the next year.
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

        // Flag 0 reuses any matching PendingIntent, and setRepeating replaces its alarm, so
        // repeated setAlarmService calls do not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);


    }private void setAlarmServiceAt18(Context context) {
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, alarmReceiver.class);
        // 设置时间
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, SEND_TIME2_HOUR);
        calendar.set(Calendar.MINUTE, SEND_TIME2_MINITE);
        // Seconds set to 59 make this check fire at 18:00:59.
        calendar.set(Calendar.SECOND, 59);


        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);


    }private void setAlarmServiceAt00(Context context) {
        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, alarmReceiver.class);
        // Extras do not make PendingIntents distinct, so request code 2 is what keeps this reset
        // alarm separate from the news alarms.
        intent.putExtra("clear", true);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, CLEAR_TIME3_HOUR);
        calendar.set(Calendar.MINUTE, CLEAR_TIME3_MINITE);
        calendar.set(Calendar.SECOND, 59);
        if (System.currentTimeMillis() > calendar.getTimeInMillis())
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

        System.out.println("放进去的intent："+intent.hashCode());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2,
                intent, 0);
        // INTERVAL_DAY repeats the reset every 24 hours after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

    }

}
