/*
 * Checks the daily reminder chain: the main screen or a boot broadcast schedules a repeating
 * alarm, the alarm enqueues a job, and the job posts a notification. Shadows of the alarm, job and
 * notification services expose what each step scheduled or posted, and remind runs the job's work
 * directly to read the notification text.
 */
package me.alrino.smarteach.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily reminder's alarm, its boot receiver, its job and its notification. */
public class ReminderTest extends UserSteps {

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The one repeating alarm at the next 19:00 for NoteOneStart. */
    private ShadowAlarmManager.ScheduledAlarm assertDailyAlarm() {
        // Exactly one alarm must be scheduled; a second scheduling would fail here.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // The trigger must lie after now and within one day, i.e. the next 19:00, whether that
        // falls today or tomorrow.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("within the next day", wait > 0 && wait <= 24 * 60 * 60 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Calendar fields are ints, so 19:00 prints as "19:0".
        assertEquals("19:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The pending intent must target the NoteOneStart receiver.
        assertEquals(NoteOneStart.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }

    @Test
    public void theMainScreenSetsTheDailyAlarmWhileRemindersAreOnAndCancelsItWhenOff() {
        saveSettings();
        open(Choice.class);
        assertDailyAlarm();
        saveSettings("true", "false", "false");
        open(Choice.class);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootSetsTheAlarmAgainFromTheSettingAndOtherActionsAreIgnored() {
        saveSettings();
        // Calling the receiver directly with another action must schedule nothing.
        new NoteBootStart().onReceive(app, new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // Sent through the manifest receiver; the idle delivers it before the alarm check.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertDailyAlarm();
        saveSettings("true", "false", "false");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmEnqueuesTheReminderJob() throws Exception {
        saveSettings();
        open(Choice.class);
        // Firing the pending intent runs the receiver, which leaves job 1000 pending for
        // NoteService.
        assertDailyAlarm().operation.send();
        idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertEquals(NoteService.class.getName(), jobs.getPendingJob(1000).getService().getClassName());
    }

    @Test
    public void theNotificationNamesTheNextStepAndOpensTheMainScreen() {
        saveSettings();
        assertEquals("颜色: Start learning this group", remind());
        new ScoreModel(app, "zh").add5(0, 0, 0, 5, 5, 0);
        assertEquals("started, no test yet", "颜色: Exam - time to test yourself", remind());
        storeResult(1, 1, 1, 5, 0, 7);
        assertEquals("a test due", "身体: Exam - time to test yourself", remind());

        // Every group learned and recently tested leaves no due step, so the text falls back to
        // the general advice.
        for (int group = 0; group < 4; group++) {
            new ScoreModel(app, "zh").add5(group, 0, 0, 5, 5, 0);
            storeResult(group, 1, 1, 5, 0, 1);
        }
        assertEquals("Repeat the tests to raise your score", remind());
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(Choice.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // Only notification id 1 is used, so repeated runs replace the same notification.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }

    private String remind() {
        // Calls the job's work method directly on a created service, skipping the job scheduler,
        // so the notification is posted synchronously.
        NoteService service = Robolectric.buildService(NoteService.class).create().get();
        service.onHandleWork(new Intent());
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Chinese Words", note.extras.getString(NotificationCompat.EXTRA_TITLE));
        return note.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString();
    }
}
