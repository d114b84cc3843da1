/*
 * Checks the learning screens as a user sees them. Each test stores settings, opens an activity
 * with a group index extra and taps its controls. It then compares the shown texts, switcher
 * pictures, the sound on the screen's media player and what ScoreModel holds afterwards.
 */
package me.alrino.smarteach.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Flash cards, the alphabet, the phrasebook and the self-check list. */
public class LearningTest extends UserSteps {

    private static String card(Learn learn) {
        // Joins the word, transcription and translation views with spaces; an empty translation
        // leaves a trailing space, as the alphabet card "b [bō] " shows.
        return text(learn, R.id.textLearn) + " " + text(learn, R.id.transLearn) + " " + text(learn, R.id.nativeLearn);
    }

    private static boolean shows(Learn learn, int picture) {
        return pictures(learn.findViewById(R.id.switcherl)).contains(picture);
    }

    private static void afterHalfASecond() {
        // Advances simulated main-thread time, so a delayed autoplay has a chance to run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String row(TableLayout table, int index) {
        return texts(table.getChildAt(index));
    }

    @Test
    public void flashCardsShowPlayAndWrapAndTheGroupCountsAsLearnedOnceAllWereShown() throws Exception {
        saveSettings();
        Learn learn = open(Learn.class, "groups", 0);
        assertEquals("红色 [hóngsè] red", card(learn));
        assertTrue(shows(learn, R.drawable.col_red));
        afterHalfASecond();
        assertTrue("the word plays by itself", plays(learn.mediaPlayer, R.raw.col_red));

        // Going back from the first card wraps to the last one, and going forward from it wraps
        // back to the first.
        tap(learn, R.id.lPrior);
        assertEquals("黑色 [hēisè] black", card(learn));
        assertTrue(shows(learn, R.drawable.col_black));
        tap(learn, R.id.lNext);
        assertEquals("红色 [hóngsè] red", card(learn));
        tap(learn, R.id.switchert);
        assertTrue("a tap plays the word", plays(learn.mediaPlayer, R.raw.col_red));

        tap(learn, R.id.lNext);
        tap(learn, R.id.lNext);
        // The first card, the last and the second and third make four of five shown, so nothing is
        // stored yet; the next tap shows the fourth and completes the group.
        assertNull("not every word was shown yet", new ScoreModel(app, "zh").getAllFormated5()[0][0]);
        tap(learn, R.id.lNext);
        // Row 0, column 8 of the formatted scores holds the group's learned count once every card
        // was shown.
        assertEquals("5", new ScoreModel(app, "zh").getAllFormated5()[0][8]);

        assertTrue(texts(open(Choice.class).findViewById(R.id.mainlayout)).contains("Words learned: 5"));
        // The menu gets its name, translation, count and st extras directly, without going through
        // a card on the main screen.
        MenuGroup menu = open(MenuGroup.class, "groups", 0, "groups_name", "颜色", "groups_trans", "Colours", "words_count", "5", "st", "true");
        assertEquals("Completed", text(menu, R.id.group_learning));
    }

    @Test
    public void leavingFlashCardsAfterMoreThanSixShowsTheAdsDialog() {
        saveSettings();
        Learn learn = open(Learn.class, "groups", 1);
        // Leaving at once, after one card, finishes the screen with no dialog.
        learn.onBackPressed();
        assertTrue(learn.isFinishing());

        learn = open(Learn.class, "groups", 1);
        // The first card plus six taps shows seven, which is past the limit, so back shows the ads
        // dialog and keeps the screen open.
        for (int i = 0; i < 6; i++) tap(learn, R.id.lNext);
        learn.onBackPressed();
        assertTrue(shownDialog() instanceof ads_show);
        assertFalse(learn.isFinishing());
    }

    @Test
    public void theAlphabetShowsItsSignsWithoutTranslationAndStoresNothing() {
        saveSettings();
        // Group -1 selects the alphabet.
        Learn alphabet = open(Learn.class, "groups", -1);
        assertEquals("b [bō] ", card(alphabet));
        assertTrue(shows(alphabet, R.drawable.pin_b));
        // Seven taps from the first sign reach the eighth, p.
        for (int i = 0; i < 7; i++) tap(alphabet, R.id.lNext);
        assertEquals("p [pō] ", card(alphabet));
        // Running through the alphabet leaves the word scores empty.
        assertNull(new ScoreModel(app, "zh").getAllFormated5()[0][0]);
    }

    @Test
    public void thePhrasebookListsAGroupsPhrasesHidesThemAndPlaysARow() {
        saveSettings();
        LearnPhrases phrases = open(LearnPhrases.class, "groups", 1);
        Spinner groups = phrases.findViewById(R.id.spin);
        // Opened with group 1, the screen lists two phrase groups and starts on "Greetings".
        assertEquals(2, groups.getCount());
        assertEquals("Greetings", text(phrases, R.id.textViewGT));
        TableLayout table = phrases.findViewById(R.id.tableVerbs);
        assertEquals(3, table.getChildCount());
        assertEquals("1 | 你好  [nǐ hǎo] | Hello", row(table, 0));

        groups.setSelection(1);
        // The spinner's selection listener runs through the main looper, so it must idle before
        // the new group's texts show.
        idle();
        assertEquals("Shopping", text(phrases, R.id.textViewGT));
        assertEquals("2 | 太贵了  [tài guì le] | That is too expensive", row(table, 1));

        tap(phrases, R.id.switch_self);
        assertEquals(R.drawable.switch_on, picture(phrases, R.id.switch_self));
        // A colour of 0 is fully transparent, which hides the phrase text while the row itself
        // stays in place.
        assertEquals("the phrase is hidden", 0, ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
        table.getChildAt(2).performClick();
        assertTrue(plays(phrases.mediaPlayer, R.raw.ph1_2));

        phrases.onBackPressed();
        assertTrue("past the first group the ads dialog shows", shownDialog() instanceof ads_show);
    }

    @Test
    public void theSelfCheckListHidesWordsAndHighlightsTheLastTestsErrors() {
        saveSettings();
        LearnSelf list = open(LearnSelf.class, "groups", 0);
        // Before any test is stored, the error count shows "-".
        assertEquals("颜色 Colours Errors: -", text(list, R.id.textViewG) + " " + text(list, R.id.textViewGT) + " " + text(list, R.id.count_errors));
        TableLayout table = list.findViewById(R.id.tableVerbs);
        assertEquals(5, table.getChildCount());
        assertEquals("2   | 绿色  [lǜsè] | green", row(table, 1));
        // With no stored test result, the errors switch only shows the toast.
        tap(list, R.id.switch_errors);
        assertEquals("No results yet. Take a test to see them here.", ShadowToast.getTextOfLatestToast());
        tap(list, R.id.switch_self);
        assertEquals("the word is hidden", 0, ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getCurrentTextColor());
        table.getChildAt(3).performClick();
        assertTrue(plays(list.mediaPlayer, R.raw.col_yellow));

        // The stored string lists rows 1 and 3, and the checks below expect exactly those two rows
        // to count as errors.
        new ScoreModel(app, "zh").add6(0, "1 3 ");
        list = open(LearnSelf.class, "groups", 0);
        assertEquals("Errors: 2", text(list, R.id.count_errors));
        tap(list, R.id.switch_errors);
        // The screen was opened again, so the table has to be fetched from the new instance; the
        // old reference belongs to the previous one.
        table = list.findViewById(R.id.tableVerbs);
        int wrong = ContextCompat.getColor(app, R.color.nocolor);
        for (int i = 0; i < 5; i++) {
            int color = ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(2)).getCurrentTextColor();
            // Only rows 1 and 3 may carry the error colour; every other row must not.
            assertEquals("row " + i, i == 1 || i == 3, color == wrong);
        }
    }
}
