/*
 * Re-registers the daily news and reset alarms through the shared scheduler whenever this receiver
 * gets a broadcast.
 */
package com.tl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tl.service.PushNewsAlarm;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("系统开机");
        PushNewsAlarm.getInstance().setAlarmService(context);
    }


}
