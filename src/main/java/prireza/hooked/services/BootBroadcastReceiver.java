/*
 * On any broadcast it receives, schedules the first NotifyService run 2 × 60 × 1000 = 120,000 ms
 * (two minutes) from now.
 */
package prireza.hooked.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Set the alarm here.
        NotifyService.scheduleAlarm(context, 2 * 60 * 1000);
    }
}
