/*
 * On boot completion, re-arms or cancels the daily alarm that broadcasts to NoteOneStart,
 * depending on whether settings entry 3 is "true".
 */
package me.alrino.smarteach.zh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Calendar;

public class NoteBootStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {


            SettModel sm = new SettModel(context);


            Intent intent_2 = new Intent(context, NoteOneStart.class);

            // Request code 0 and the same target intent make this match any earlier alarm, so
            // cancel removes it; FLAG_CANCEL_CURRENT replaces any existing pending intent.
            PendingIntent pintent2 = PendingIntent.getBroadcast(context, 0, intent_2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if(sm.getAllFormated4()[3] != null && !sm.getAllFormated4()[3].isEmpty() && sm.getAllFormated4()[3].equals("true")) {

            // daily reminder at 19:00
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTimeInMillis(System.currentTimeMillis());
            // Both branches set 19:00: HOUR_OF_DAY 19 directly, or HOUR 7 with PM.
            if (DateFormat.is24HourFormat(context)) {

                calendarStart.set(Calendar.HOUR_OF_DAY, 19);
            } else {
                calendarStart.set(Calendar.AM_PM, Calendar.PM);
                calendarStart.set(Calendar.HOUR, 7);
            }
            calendarStart.set(Calendar.MINUTE, 0);
            // If 19:00 has already passed today, the first alarm moves to tomorrow instead of
            // firing at once; after that it repeats daily.
            if (System.currentTimeMillis() > calendarStart.getTimeInMillis())
                calendarStart.add(Calendar.DAY_OF_MONTH, 1);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarStart.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent2);

        }else{alarmManager.cancel(pintent2);}
            sm.close();
        }
    }
}
