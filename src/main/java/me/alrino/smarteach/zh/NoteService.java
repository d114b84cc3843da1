/*
 * Builds and posts one reminder notification from background work. It reads a settings value and
 * uses it to load score rows and to open the raw text resource whose name ends in that value. It
 * then counts how many CSV lines share each first field. Next it walks those distinct first fields
 * alongside the score rows to pick a message title. Finally it creates the notification channel
 * where the platform needs one and posts the notification, which opens Choice when tapped.
 */
package me.alrino.smarteach.zh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NoteService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Holds up to 2000 parsed lines; lines past that limit are still read and counted by i but
        // are neither split nor tallied.
        String[][] tempLine = new String[2000][4];
        List<String> entryList = new ArrayList<>();
        List<Integer> wordCounts = new ArrayList<>();
        Context context = getApplicationContext();
        String title = "Hi!";
        // Fixed notification id, so each run replaces the notification posted before instead of
        // adding another one.
        int noteID = 1;
        String[][] smart_list = null;

        try {
            SettModel settModel = new SettModel(this);
            // Element 0 of the settings array selects both the score data loaded next and the raw
            // resource opened below.
            String[] settVal = settModel.getAllFormated4().clone();
            settModel.close();

            ScoreModel scoreModel = new ScoreModel(this, settVal[0]);
            smart_list = scoreModel.getAllFormated5().clone();
            scoreModel.close();

            // Insertion-ordered map, so an entry's position matches the order of its first
            // appearance in the file. That position is the row index later used in smart_list.
            Map<String, Integer> groupCounts = new LinkedHashMap<>();

            // The resource is looked up by name at run time. An unknown name gives identifier 0,
            // openRawResource then throws, and the catch below logs it.
            InputStream ins = getResources().openRawResource(getResources().getIdentifier("raw/a_" + settVal[0],
                    null, getPackageName()));
            InputStreamReader inputreader = new InputStreamReader(ins);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            int i = 0;
            while ((line = buffreader.readLine()) != null) {
                if (i < tempLine.length) {
                    tempLine[i] = line.split(",");
                    // Tally of lines per first CSV field: a first sighting stores 1 and later ones
                    // add 1. For example, lines starting a, a, b give a=2 and b=1.
                    Integer value = groupCounts.get(tempLine[i][0]) == null ? 1 : (groupCounts.get(tempLine[i][0])) + 1;
                    groupCounts.put(tempLine[i][0], value);
                }
                i++;
            }
            buffreader.close();

            entryList.clear();
            wordCounts.clear();

            // Splits the map into two parallel lists, so entryList.get(j) and wordCounts.get(j)
            // describe the same group.
            for (Map.Entry<String, Integer> iter : groupCounts.entrySet()) {
                entryList.add(iter.getKey());
                wordCounts.add(iter.getValue());
            }

        } catch (Exception e) {
            // Failures are only logged. Because entryList is filled only as the try's last step,
            // any failure leaves it empty, the loop below is skipped and the title stays "Hi!".
            Log.i("MyError:", "can't read file. " + e.getMessage());
        }

        // Score total that counts as complete: a negative remaining selects msg_c2, otherwise
        // msg_c1.
        int maxScore = 300;
        // -1 means no entry has matched that case yet; each index is set once, to the first
        // matching row.
        int idstart = -1;

        int ideffday = -1;
        int idnextday = -1;

        // Row j of smart_list is read for the j-th entry. This assumes the score rows come in the
        // same order as the file entries and that there are at least as many rows.
        for (int j = 0; j < entryList.size(); j++) {
            int learned = 0;
            int score = 0;

            if (smart_list[j][0] != null && !smart_list[j][0].isEmpty()) {
                learned = Integer.parseInt(smart_list[j][8]);
            }
            // Columns 1 to 3 are summed, and null or empty columns count as 0. For example, 120,
            // empty and 90 give a score of 210 and remaining 90.
            if (smart_list[j][1] != null && !smart_list[j][1].isEmpty()) {
                score = score + Integer.parseInt(smart_list[j][1]);
            }
            if (smart_list[j][2] != null && !smart_list[j][2].isEmpty()) {
                score = score + Integer.parseInt(smart_list[j][2]);
            }
            if (smart_list[j][3] != null && !smart_list[j][3].isEmpty()) {
                score = score + Integer.parseInt(smart_list[j][3]);
            }

            int remaining = maxScore - score;

            //not trained for a long time
            if (smart_list[j][9] != null && !smart_list[j][9].isEmpty()) {
                long now = new Date().getTime();
                long lastTime = Long.parseLong(smart_list[j][9]);
                // Both times become whole days since the epoch, so timeDays counts UTC day
                // boundaries crossed, not full 24-hour spans.
                int today = (int) (now / DateUtils.DAY_IN_MILLIS);
                int lastDay = (int) (lastTime / DateUtils.DAY_IN_MILLIS);
                int timeDays = today - lastDay;
                // Column 10 picks the threshold: "2" needs 30 days and "1" needs 7, and other
                // values never set ideffday. For example, a last run 10 days ago qualifies under
                // "1" but not under "2".
                if (ideffday < 0 && smart_list[j][10].equals("2") && timeDays >= 30) ideffday = j;
                if (ideffday < 0 && smart_list[j][10].equals("1") && timeDays >= 7) ideffday = j;
            }

            //started but no results yet
            if (idnextday < 0 && score == 0 && smart_list[j][0] != null && !smart_list[j][0].isEmpty()) idnextday = j;

            //not started yet
            if (idstart < 0 && smart_list[j][0] == null) idstart = j;

            // The title is rebuilt on every pass, but each index is set only once. When several
            // apply, ideffday wins over idnextday, which wins over idstart. If none applies, the
            // message comes from the last entry's remaining points.
            title = context.getString(remaining < 0 ? R.string.msg_c2 : R.string.msg_c1);
            if (idstart > -1)
                title = entryList.get(idstart).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s1);
            if (idnextday > -1)
                title = entryList.get(idnextday).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s2) + " - " + context.getString(R.string.msg_s2_1);
            if (ideffday > -1)
                title = entryList.get(ideffday).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s2) + " - " + context.getString(R.string.msg_s2_1);
        }

        NotificationManager mNotif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id names the channel created below and is passed to the builder, so on API 26
        // and later the notification goes to this channel.
        String channelId = "SMART-TEACHER";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // The channel description is set to the chosen title on each run.
            notificationChannel.setDescription(title);
            notificationChannel.enableLights(true);
            mNotif.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, Choice.class);
        // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent before this one is made;
        // FLAG_IMMUTABLE stops the receiver from filling in the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notif = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_nohify)
                .setTicker(getText(R.string.app_name))
                .setAutoCancel(true)
                .setPriority(8)
                .setSound(sound)
                .setContentTitle(getText(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .build();
        // These flags are added to the built Notification directly, on top of the builder's
        // auto-cancel setting.
        notif.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        mNotif.notify(noteID, notif);
    }

}
