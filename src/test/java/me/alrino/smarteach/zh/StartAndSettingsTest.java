/*
 * Checks the first start, the Settings screen and its actions, and the dark theme. Tests start
 * from no stored settings or from saveSettings, drive Settings through taps and back presses, and
 * read the result from SettModel via stored, the started intents or toasts. Installer package
 * names are set on the package manager to vary the rate page and the remove-ads answer. The theme
 * test switches night qualifiers and cycles a main screen controller to see it recreated.
 */
package me.alrino.smarteach.zh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.GridLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start, Settings, rate and share, remove ads, the dark theme. */
public class StartAndSettingsTest extends UserSteps {

    @Test
    public void theFirstStartOpensSettingsAndLaterStartsShowTheMainScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Choice.class.getName(), launch.getComponent().getClassName());
        // Without stored settings, the main screen starts Settings on its first start.
        Choice first = Robolectric.buildActivity(Choice.class, launch).setup().get();
        assertEquals(Settings.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        saveSettings();
        Choice later = Robolectric.buildActivity(Choice.class, launch).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
        // Once settings are stored, nothing else is started and the grid holds the desk plus four
        // group cards.
        assertEquals("the desk and four groups", 5, ((GridLayout) later.findViewById(R.id.mainlayout)).getChildCount());
    }

    @Test
    public void theFirstRunOffersEnglishAndDefaultsThatTheSaveButtonStores() {
        Settings settings = open(Settings.class);
        Spinner language = settings.findViewById(R.id.spin_t);
        assertEquals("one entry per language file", 2, language.getCount());
        assertEquals("ENGLISH United States", language.getSelectedItem());
        assertEquals("0", ((Spinner) settings.findViewById(R.id.spin_speechrate)).getSelectedItem());
        assertEquals(R.drawable.switch_on, picture(settings, R.id.switch_smart));
        assertEquals(R.drawable.switch_on, picture(settings, R.id.switch_notif));
        assertEquals(R.drawable.switch_off, picture(settings, R.id.switch_dark));

        // The save button stores the defaults in a fixed field order and finishes the screen.
        tap(settings, R.id.alt);
        assertTrue(settings.isFinishing());
        assertArrayEquals(new String[]{"zh", "enus", "true", "true", "0", "false"}, stored());
    }

    @Test
    public void changesAreSavedByBackAndShownWhenSettingsOpenAgain() {
        saveSettings();
        Settings settings = open(Settings.class);
        Spinner language = settings.findViewById(R.id.spin_t);
        language.setSelection(0);
        ((Spinner) settings.findViewById(R.id.spin_speechrate)).setSelection(4);
        tap(settings, R.id.switch_smart);
        tap(settings, R.id.switch_notif);
        tap(settings, R.id.switch_dark);
        // Two taps from the stored state land on the auto picture.
        tap(settings, R.id.switch_dark);
        assertEquals(R.drawable.switch_auto, picture(settings, R.id.switch_dark));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back stores the changes just as the save button does; speech rate 4 is stored as "+10".
        assertArrayEquals(new String[]{"zh", "zh", "false", "false", "+10", "auto"}, stored());

        Settings again = open(Settings.class);
        assertEquals("CHINESE ", ((Spinner) again.findViewById(R.id.spin_t)).getSelectedItem());
        assertEquals("+10", ((Spinner) again.findViewById(R.id.spin_speechrate)).getSelectedItem());
        assertEquals(R.drawable.switch_off, picture(again, R.id.switch_smart));
        assertEquals(R.drawable.switch_off, picture(again, R.id.switch_notif));
        assertEquals(R.drawable.switch_auto, picture(again, R.id.switch_dark));
    }

    @Test
    public void aStoredLanguageWithoutItsFileIsMetByTheLookup() {
        // The stored language "xx" has no file: the lookup returns 0 for it and the spinner still
        // lists only the two file languages.
        new SettModel(app).add4lang(0, "zh", "xx", "true", "true", "0", "false");
        Settings settings = open(Settings.class);
        assertEquals(0, Settings.getKeyFromValue(settings.grmap, "xx"));
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spin_t)).getCount());
    }

    @Test
    public void rateOpensThePageItsInstallerPicksAndShareOffersTheText() {
        saveSettings();
        Settings settings = open(Settings.class);
        tap(settings, R.id.Button_share);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I recommend Chinese Words"));
        assertFalse(settings.isFinishing());

        tap(settings, R.id.Button_rate);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // With no installer set, rate opens a web page and closes Settings; share opens a chooser
        // and keeps it open.
        assertEquals("http://www.exampleapps.example", rate.getDataString());
        assertTrue(settings.isFinishing());

        // The installer package changes which page rate opens.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.sec.android.app.samsungapps");
        Settings fromStore = open(Settings.class);
        tap(fromStore, R.id.Button_rate);
        assertEquals("samsungapps://ProductDetail/me.alrino.smarteach.zh", shadowOf(fromStore).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeAdsAsksTheInstallingStoreWhichAnswersUnpaid() {
        saveSettings();
        tap(open(Settings.class), R.id.Button_noads);
        // With no installer, remove ads only shows a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Disabling ADS supported"));

        String[][] stores = {{"com.android.vending", "Google Play"}, {"com.amazon.venezia", "Amazon Appstore"},
                {"com.sec.android.app.samsungapps", "Galaxy Store"}};
        // For each installer, the toast names that store, and ads stay enabled because the answer
        // is unpaid.
        for (String[] store : stores) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), store[0]);
            tap(open(Settings.class), R.id.Button_noads);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(store[1]));
            assertFalse(Choice.isAdsDisabled);
        }
    }

    @Test
    public void theDarkThemeFollowsTheSettingAndNightModeAndAChangeRecreatesTheMainScreen() {
        saveSettings("true", "true", "auto");
        assertFalse(dark(open(Scores.class)));
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(dark(open(Scores.class)));
        // Night mode is switched back off so the rest of the test starts in day mode.
        RuntimeEnvironment.setQualifiers("+notnight");

        saveSettings("true", "true", "false");
        // The main screen is built by hand and kept, so it can be cycled after Settings changes
        // and checked for recreation.
        ActivityController<Choice> main = Robolectric.buildActivity(Choice.class).setup();
        Choice light = main.get();
        assertFalse(dark(light));
        Settings settings = open(Settings.class);
        tap(settings, R.id.switch_dark);
        settings.onBackPressed();
        // Coming back to the front after the change makes the main screen recreate itself and
        // reset upTheme to 0.
        main.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, Choice.upTheme);
        assertNotSame("recreated", light, main.get());
        assertTrue(dark(main.get()));
    }

    private String[] stored() {
        // Keeps the first six stored fields; copyOf pads with null if fewer are stored.
        return Arrays.copyOf(new SettModel(app).getAllFormated4(), 6);
    }

    private static boolean dark(Activity activity) {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // Dark is recognised by the theme's window background resolving to this fixed colour
        // value.
        return background.data == 0xFF263238;
    }
}
