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

/**
 * Background job that builds one reminder notification from the current course's entry list and
 * the stored scores, then posts it under a fixed id.
 */
public class NoteService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Only the first 2000 lines of the raw file are split and counted, and each row keeps
        // whatever length split produced.
        String[][] tempLine = new String[2000][4];
        List<String> entryList = new ArrayList<>();
        List<Integer> wrdsList = new ArrayList<>();
        Context context = getApplicationContext();
        String title = "Hi!";
        int noteID = 1;
        String[][] zapsList = null;

        try {
            SettModel sett = new SettModel(this);
            String[] settVal = sett.getAllFormated4().clone();
            sett.close();

            ScoreModel scor = new ScoreModel(this, settVal[0]);
            zapsList = scor.getAllFormated5().clone();
            scor.close();

            // Insertion-ordered map, so an entry's position matches the order of its first
            // appearance in the file. That position is the row index later used in zapsList.
            Map<String, Integer> entri = new LinkedHashMap<>();

            // Resource name is "a_" plus the first setting value. If no such raw resource exists,
            // the open fails and the catch below leaves both lists empty.
            InputStream ins = getResources().openRawResource(getResources().getIdentifier("raw/a_" + settVal[0],
                    null, getPackageName()));
            InputStreamReader inputreader = new InputStreamReader(ins);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;

            int i = 0;
            while ((line = buffreader.readLine()) != null) {
                if (i < tempLine.length) {
                    tempLine[i] = line.split(",");
                    // Counts how many lines share the same first field. For example, three lines
                    // starting with "x" give x=3.
                    Integer value = entri.get(tempLine[i][0]) == null ? 1 : (entri.get(tempLine[i][0])) + 1;
                    entri.put(tempLine[i][0], value);
                }
                i++;
            }
            buffreader.close();

            entryList.clear();
            wrdsList.clear();

            for (Map.Entry<String, Integer> iter : entri.entrySet()) {
                entryList.add(iter.getKey());
                wrdsList.add(iter.getValue());
            }

        } catch (Exception e) {
            Log.i("MyError:", "can't read file. " + e.getMessage());
        }

        // Each entry is compared against a fixed budget of 300 to choose between the two generic
        // messages.
        int start = 300;
        int ament1 = -1;

        int ament2 = -1;
        int ament3 = -1;

        // Row j of zapsList is read for the j-th entry. This assumes the score rows come in the
        // same order as the file entries and that there are at least as many rows.
        for (int j = 0; j < entryList.size(); j++) {
            int minOne = 0;
            int minTwo = 0;
            int minPer = 0;

            if (zapsList[j][0] != null && !zapsList[j][0].isEmpty()) {
                minOne = Integer.parseInt(zapsList[j][8]);
            }
            if (zapsList[j][1] != null && !zapsList[j][1].isEmpty()) {
                minTwo = minTwo + Integer.parseInt(zapsList[j][1]);
            }
            if (zapsList[j][2] != null && !zapsList[j][2].isEmpty()) {
                minTwo = minTwo + Integer.parseInt(zapsList[j][2]);
            }
            if (zapsList[j][3] != null && !zapsList[j][3].isEmpty()) {
                minTwo = minTwo + Integer.parseInt(zapsList[j][3]);
            }

            int disCor = 0;
            int disDay = 0;

            // disCor and minPer are always 0 here, so mofet is just the sum of fields 1 to 3.
            int mofet = disCor + minPer + minTwo;
            int morat = start - mofet;

            //not trained for a long time
            if (zapsList[j][9] != null && !zapsList[j][9].isEmpty()) {
                long longD = new Date().getTime();
                long longT = Long.parseLong(zapsList[j][9]);
                // Both timestamps are converted to whole UTC days since the epoch before
                // subtracting. As a result, a reading just after midnight counts as a full day
                // later.
                int tempOne = (int) (longD / DateUtils.DAY_IN_MILLIS);
                int tempTw = (int) (longT / DateUtils.DAY_IN_MILLIS);
                int timeDays = tempOne - tempTw;
                // Field 10 picks the threshold: "2" waits 30 days and "1" waits 7. Only the first
                // matching entry is kept.
                if (ament2 < 0 && zapsList[j][10].equals("2") && timeDays >= 30) ament2 = j;
                if (ament2 < 0 && zapsList[j][10].equals("1") && timeDays >= 7) ament2 = j;
            }

            //started but no results yet
            if (ament3 < 0 && minTwo == 0 && zapsList[j][0] != null && !zapsList[j][0].isEmpty()) ament3 = j;

            //not started yet
            if (ament1 < 0 && zapsList[j][0] == null) ament1 = j;

            // The title is rebuilt on every pass, but each ament index is set only once. When
            // several apply, ament2 wins over ament3, which wins over ament1. If none applies, the
            // message comes from the last entry's morat.
            title = context.getString(morat < 0 ? R.string.msg_c2 : R.string.msg_c1);
            if (ament1 > -1)
                title = entryList.get(ament1).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s1);
            if (ament3 > -1)
                title = entryList.get(ament3).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s2) + " - " + context.getString(R.string.msg_s2_1);
            if (ament2 > -1)
                title = entryList.get(ament2).toUpperCase(Locale.getDefault()) + ": " + context.getString(R.string.msg_s2) + " - " + context.getString(R.string.msg_s2_1);
        }

        NotificationManager mNotif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String ntfyID = "SMART-TEACHER";

        // Notification channels exist only from API 26. Re-creating the channel with the same id
        // updates its description to the latest title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(ntfyID, getText(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(title);
            notificationChannel.enableLights(true);
            mNotif.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, Choice.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0.
        // FLAG_IMMUTABLE is required for newer target SDKs.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notif = new NotificationCompat.Builder(this, ntfyID)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_nohify)
                .setTicker(getText(R.string.app_name))
                .setAutoCancel(true)
                .setPriority(8)
                .setSound(som)
                .setContentTitle(getText(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .build();
        notif.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

        // The fixed id means each run replaces the previous reminder rather than stacking a new
        // one.
        mNotif.notify(noteID, notif);
    }

}
