package me.alrino.smarteach.zh;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** What the tests do as a user or as the device would: open screens, tap, read what shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class UserSteps {
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        // The models the tests open are left to the collector; leak reports would bury the output.
        CloseGuard.setEnabled(false);
        // The app's statics live as long as its process; each test is a new start.
        Choice.isAdsDisabled = false;
        Choice.interstitial = null;
        Choice.adRequest = null;
        Choice.adId = "";
        Choice.upTheme = 0;
        // Robolectric's player rejects a data source with no media info, so every raw sound is
        // registered as 250 ms long and ready at once.
        for (Field sound : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(resource(sound.getInt(null))), new ShadowMediaPlayer.MediaInfo(250, 0));
        }
    }

    /**
     * Registration and plays() both build the source here, so their strings agree.
     */
    protected String resource(int id) {
        return "android.resource://" + app.getPackageName() + "/" + id;
    }

    /** Settings as saved from the Settings screen: Chinese learned from English. */
    protected void saveSettings(String smart, String notice, String dark) {
        SettModel model = new SettModel(app);
        model.add4lang(0, "zh", "enus", smart, notice, "0", dark);
        model.close();
    }

    protected void saveSettings() {
        saveSettings("true", "true", "false");
    }

    /** A result as the tests store it, dated the given number of days back. */
    protected void storeResult(int group, int game, int level, int all, int err, int daysAgo) {
        ScoreModel model = new ScoreModel(app, "zh");
        model.add5(group, game, level, all, err, level - 1);
        // The long literal keeps the product from overflowing int: 25 days is 2,160,000,000 ms,
        // past 2,147,483,647. Every row of that group and game gets the new time.
        model.database.execSQL("update DataSmart set time=? where idfield=? and gamefield=?",
                new Object[]{System.currentTimeMillis() - daysAgo * 86400000L, group, game});
        model.close();
    }

    protected static Intent intent(Class<?> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as name, value pairs. A value that is not an Integer is cast to String, so
        // any other type throws ClassCastException, and an odd count runs past the array.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> screen, Object... extras) {
        // setup() brings the screen up to resumed; idle() then runs what it posted to the main
        // looper.
        T activity = Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the activity asked for, as the device would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        // Taking the intent removes it, so a second call sees the screen started after it, or
        // null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, in order, joined by " | ". */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // Hidden and gone views drop out together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Newlines become spaces, so multi-line labels compare as one line.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString().replace("\n", " "));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static int picture(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The pictures an ImageSwitcher holds. Under Robolectric its next view is always the second
     * child, so the one on show can't be told; the picture set last is among these.
     */
    protected static List<Integer> pictures(ViewGroup switcher) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            ImageView child = (ImageView) switcher.getChildAt(i);
            if (child.getDrawable() != null) out.add(picture(child));
        }
        return out;
    }

    protected static int picture(Activity activity, int id) {
        return picture((ImageView) activity.findViewById(id));
    }

    /** Whether the player was made for that raw sound and plays it. */
    protected boolean plays(MediaPlayer player, int sound) {
        // Both the started state and the data source must match; a player that was made but never
        // started does not count.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(player).getDataSource().equals(DataSource.toDataSource(resource(sound)));
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog on show is returned, so a closed one reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
