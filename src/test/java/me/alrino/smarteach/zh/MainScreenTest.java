/*
 * Checks the main screen and the group menu through user steps. Each test stores settings, and
 * sometimes progress or results, then opens Choice or MenuGroup. It reads the joined texts of the
 * desk tile and group cards, or clicks entries and inspects the intent that was started. The last
 * test checks the static ad fields Choice sets up.
 */
package me.alrino.smarteach.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;

/** The main screen, the group menu, ads set-up and exam levels. */
public class MainScreenTest extends UserSteps {

    private static View desk(Choice main) {
        // The desk is the grid's first child; group cards follow it, so group n is child n + 1.
        return ((GridLayout) main.findViewById(R.id.mainlayout)).getChildAt(0);
    }

    private static View card(Choice main, int group) {
        return ((GridLayout) main.findViewById(R.id.mainlayout)).getChildAt(group + 1);
    }

    @Test
    public void theDeskCountsLearnedWordsAndScoresAndRecommendsTheNextStep() {
        saveSettings();
        String desk = texts(desk(open(Choice.class)));
        // With nothing stored, the desk recommends starting the first group and ends with the
        // three fixed entries.
        assertTrue(desk, desk.contains("Words learned: 0 | Score 0 | 颜色 Start learning this group"));
        assertTrue(desk, desk.endsWith("Alphabet | Phrasebook | General tests"));

        new ScoreModel(app, "zh").add5(0, 0, 0, 5, 5, 0);
        desk = texts(desk(open(Choice.class)));
        assertTrue("learned without a test", desk.contains("Words learned: 5 | Score 0 | 颜色 Exam - time to test yourself"));

        storeResult(1, 1, 1, 5, 1, 7);
        desk = texts(desk(open(Choice.class)));
        assertTrue("an exam due", desk.contains("Words learned: 5 | Score 80 | 身体 Exam - time to test yourself"));
    }

    @Test
    public void theDeskEntriesOpenTheAlphabetThePhrasebookTheGeneralTestsAndSettings() throws Exception {
        saveSettings();
        Choice main = open(Choice.class);
        // Each entry gives the label to click, the activity expected to start and its groups
        // extra.
        Object[][] entries = {{"Alphabet", Learn.class, -1}, {"Phrasebook", LearnPhrases.class, 1}, {"General tests", Scores.class, 0}};
        for (Object[] entry : entries) {
            find(desk(main), (String) entry[0]).performClick();
            // Each click's intent is consumed here, so the next loop pass sees only the intent
            // from its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // getIntExtra defaults to 0, so the General tests entry also passes if it sends no
            // groups extra at all.
            assertEquals(entry[2], next.getIntExtra("groups", 0));
        }
        // The settings entry is found by position, first child of the first row of the desk's
        // first child, so a layout change there breaks this lookup.
        View titleRow = ((ViewGroup) ((ViewGroup) desk(main)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) titleRow).getChildAt(0).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachGroupHasACardWhoseExamRowFollowsTheStoredLevelAndDays() {
        saveSettings();
        storeResult(1, 1, 1, 5, 0, 6);
        storeResult(2, 1, 1, 5, 0, 7);
        storeResult(3, 2, 2, 5, 0, 30);
        Choice main = open(Choice.class);
        // Group 0 has no stored result and shows exam 0/3; the others show the level the stored
        // results lead to.
        assertEquals("颜色  Colours | Words 5 | Exam 0/3", texts(card(main, 0)));
        assertEquals("身体  Body | Words 5 | Exam 1/3", texts(card(main, 1)));
        assertEquals("家畜  Domestic animals | Words 5 | Exam 2/3", texts(card(main, 2)));
        assertEquals("野生动物  Wild animals | Words 5 | Exam 3/3", texts(card(main, 3)));
    }

    @Test
    public void withProgressOffTheRecommendationAndExamRowsAreDropped() {
        saveSettings("false", "true", "false");
        storeResult(1, 1, 1, 5, 0, 8);
        Choice main = open(Choice.class);
        // With progress off, the desk keeps the score and only the general advice, and cards lose
        // their exam row.
        assertTrue(texts(desk(main)).contains("Score 100 | Repeat the tests to raise your score"));
        assertEquals("身体  Body | Words 5", texts(card(main, 1)));
    }

    @Test
    public void aCardOpensItsGroupMenuWhichShowsTheGroupAndOpensEachMode() throws Exception {
        saveSettings();
        storeResult(1, 1, 2, 5, 1, 12);
        Choice main = open(Choice.class);
        card(main, 1).performClick();
        // The group index and stored level travel as intent extras into the menu.
        MenuGroup menu = follow(main);
        assertEquals(1, menu.getIntent().getIntExtra("groups", -1));
        assertEquals(2, menu.getIntent().getIntExtra("level", -1));
        assertEquals("身体", text(menu, R.id.group_name));
        assertEquals("Body", text(menu, R.id.group_trans));
        assertEquals("5", text(menu, R.id.group_words));
        assertEquals("Score\n80/300", text(menu, R.id.group_score));
        assertEquals("80% 0% 0%", text(menu, R.id.result1) + " " + text(menu, R.id.result2) + " " + text(menu, R.id.result3));
        assertEquals("Status: \"Start learning this group\"\nRepeat the tests to raise your score", text(menu, R.id.group_info));

        // Each mode button and the activity it must start with the same group index.
        Object[][] modes = {{R.id.Button_learn, Learn.class}, {R.id.Button_play, Examples.class},
                {R.id.Button_playgr, Examplesgr.class}, {R.id.Button_word, Words.class}, {R.id.Button_self, LearnSelf.class}};
        for (Object[] mode : modes) {
            tap(menu, (Integer) mode[0]);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) mode[1]).getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("groups", -1));
        }
        tap(menu, R.id.Button_play);
        Intent quiz = shadowOf(menu).getNextStartedActivity();
        // The quiz gets both the level to take and the stored level, here both 2.
        assertEquals("the level to take and the stored one", "2 2", quiz.getIntExtra("level", 0) + " " + quiz.getIntExtra("level_old", 0));
    }

    @Test
    public void theGroupMenuTellsWhenTheNextExamIsDue() {
        saveSettings();
        new ScoreModel(app, "zh").add5(0, 0, 0, 5, 5, 0);
        storeResult(0, 1, 1, 5, 0, 3);
        MenuGroup menu = open(MenuGroup.class, "groups", 0, "groups_name", "颜色", "groups_trans", "Colours", "words_count", "5", "st", "true");
        assertEquals("Completed", text(menu, R.id.group_learning));
        // A recent result with a stored learning makes the menu count the days to the next exam
        // instead of recommending one.
        assertEquals("Status: \"Days until the next exam: 4\"\nRepeat the tests to raise your score", text(menu, R.id.group_info));

        storeResult(0, 1, 1, 5, 0, 7);
        // With st false the status line is dropped and only the advice remains.
        menu = open(MenuGroup.class, "groups", 0, "groups_name", "颜色", "groups_trans", "Colours", "words_count", "5", "st", "false");
        assertEquals("Repeat the tests to raise your score", text(menu, R.id.group_info));
    }

    @Test
    public void adsAreSetUpForTheDeviceAndNoInterstitialIsServed() {
        saveSettings();
        open(Choice.class);
        assertNotNull(Choice.adRequest);
        assertEquals("YOUR_AD_UNIT_ID", Choice.adId);
        // Declaring the TV feature makes a new main screen pick the TV ad unit id.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEVISION, true);
        open(Choice.class);
        assertEquals("YOUR_TV_AD_UNIT_ID", Choice.adId);

        open(Learn.class, "groups", 0);
        // Opening a learning screen leaves the interstitial unset, so none is served.
        assertNull(Choice.interstitial);
        assertFalse(Choice.isAdsDisabled);
    }

    private static View find(View view, String text) {
        // Unlike the tap search in AppStart, this needs the exact text and does not skip hidden
        // views.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
