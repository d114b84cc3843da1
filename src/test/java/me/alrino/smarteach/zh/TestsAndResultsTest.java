/*
 * Drives the app's three test screens, the general-tests screen and the result and ads dialogs
 * under Robolectric, tapping and reading views as a user would. Each test saves the settings
 * first, then opens a screen with its group and level extras, answers, and moves the main looper's
 * clock so delayed steps run. Results are then read back through a fresh ScoreModel for "zh". The
 * sequence game runs a worker thread that waits on a lock, so its tests wake that lock by
 * reflection and bound their loops by a minute of wall time.
 */
package me.alrino.smarteach.zh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The three tests, the general tests, the result and ads dialogs. */
public class TestsAndResultsTest extends UserSteps {
    /**
     * The three answer views of the picture quiz; answer() scans them in this order.
     */
    private static final int[] CHOICES = {R.id.Number1, R.id.Number2, R.id.Number3};

    private static void afterASecond() {
        // Runs every main-looper task due within the next second, which is where the quiz moves on
        // to the next word after an answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Picks the quiz's right or a wrong choice for the word asked, and waits for the next. */
    private static TextView answer(Examples quiz, boolean right) {
        String asked = quiz.aaa.get(quiz.d);
        for (int id : CHOICES) {
            TextView choice = quiz.findViewById(id);
            // The comparison equals `right`, so with right false the first choice not holding the
            // asked word is taken.
            if (choice.getText().toString().equals(asked) == right) {
                ((android.view.View) choice.getParent()).performClick();
                return choice;
            }
        }
        // Reached only when no choice matches, for example when a right answer is asked for but
        // none of the three shows the word.
        throw new AssertionError("no such choice");
    }

    private void type(Words test, String word) {
        ((EditText) test.findViewById(R.id.editText)).setText(word);
        // The typed word counts only once wNext is tapped.
        tap(test, R.id.wNext);
    }

    private String[] last(int group) {
        // A fresh model reads what the test screens stored, so each call sees the latest saved
        // result.
        return new ScoreModel(app, "zh").getLast(group);
    }

    @Test
    public void thePictureQuizScoresRightAndWrongAnswersAndStoresItsResult() {
        saveSettings();
        Examples quiz = open(Examples.class, "groups", 0, "level", 1, "level_old", 0);
        assertEquals("red", text(quiz, R.id.trans_word));
        assertTrue(pictures(quiz.findViewById(R.id.switchere)).contains(R.drawable.col_red));
        int right = 0;
        // Counts the choices holding the answer, so a duplicate or a missing answer both fail the
        // next check.
        for (int id : CHOICES) if (text(quiz, id).equals("红色")) right++;
        assertEquals("the word is one of three choices", 1, right);

        TextView chosen = answer(quiz, true);
        assertEquals(ContextCompat.getColor(app, R.color.yescolor), chosen.getCurrentTextColor());
        assertTrue(plays(quiz.mediaPlayer, R.raw.col_red));
        afterASecond();
        answer(quiz, false);
        assertTrue(plays(quiz.mediaPlayer, R.raw.no));
        afterASecond();
        // After one right and one wrong answer, Scr shows 2 and Err shows 1, and the quiz has
        // moved on to blue.
        assertEquals("2 1 blue", text(quiz, R.id.Scr) + " " + text(quiz, R.id.Err) + " " + text(quiz, R.id.trans_word));
        for (int i = 0; i < 3; i++) {
            answer(quiz, true);
            afterASecond();
        }

        Dialog result = shownDialog();
        assertTrue(result instanceof ResDialog);
        // The yes text carries its own padding, hence the spaces between 5 and 1.
        assertEquals("5     1", text(result, R.id.textyes) + text(result, R.id.textno));
        String[] stored = new ScoreModel(app, "zh").getAllFormated5()[0];
        // In group 0's row, index 1 holds the picture-quiz score: four right of five words gives
        // 80. Index 10 matches the level extra passed in each test here (1, 1 and 2).
        assertEquals("80 1", stored[1] + " " + stored[10]);
        assertArrayEquals(new String[]{"1"}, last(0));
        Choice main = open(Choice.class);
        // The main screen's second grid cell counts games passed, now one of three.
        assertTrue(texts(((GridLayout) main.findViewById(R.id.mainlayout)).getChildAt(1)).endsWith("Exam 1/3"));
    }

    @Test
    public void theSequenceGameMarksThePicturesFoundAndStoresThreeFound() throws Exception {
        saveSettings();
        Examplesgr game = open(Examplesgr.class, "groups", 2, "level", 1, "level_old", 0);
        List<String> words = Arrays.asList(text(game, R.id.textVar1), text(game, R.id.textVar2), text(game, R.id.textVar3));
        List<Integer> found = new ArrayList<>();
        boolean missed = false;
        // Bounded by a minute of wall time, so a worker that never shows the wanted pictures fails
        // the count check rather than hanging.
        for (long end = System.currentTimeMillis() + 60000; found.size() < 3 && System.currentTimeMillis() < end; ) {
            idle();
            // Read after idle(), so the index is the picture the worker has just put on show.
            int shown = game.currentIndex;
            String word = game.aaa.get(shown);
            if (words.contains(word) && !found.contains(shown)) {
                tap(game, R.id.main_l2);
                found.add(shown);
                assertTrue(found.size() == 3 || plays(game.mediaPlayer, game.getResources().getIdentifier(game.aa.get(shown), "raw", game.getPackageName())));
            } else if (!words.contains(word) && !missed) {
                tap(game, R.id.main_l2);
                missed = true;
                assertEquals("1", text(game, R.id.Errgr));
            } else {
                // Neither case applies, so the picture is skipped by waking the worker.
                advance(game);
            }
        }
        assertEquals(3, found.size());
        // The result dialog comes only after 1.3 seconds of looper time have passed since the
        // third find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(shownDialog() instanceof ResDialog);
        String[] stored = new ScoreModel(app, "zh").getAllFormated5()[2];
        // With one miss the score is 80, otherwise 100; it sits at index 2 of group 2's row.
        assertEquals((missed ? "80" : "100") + " 1", stored[2] + " " + stored[10]);
    }

    @Test
    public void theSequenceGamePausesOnBackAndEndsByItselfAfterSixRounds() throws Exception {
        saveSettings();
        Examplesgr game = open(Examplesgr.class, "groups", 0, "level", 1, "level_old", 0);
        // Back shows a pause dialog; its negative button resumes the run.
        game.onBackPressed();
        AlertDialog pause = (AlertDialog) shownDialog();
        assertEquals("Paused", ((TextView) pause.findViewById(android.R.id.message)).getText().toString());
        pause.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Each pass ends the current picture, so the run reaches its end without any tap.
        for (long end = System.currentTimeMillis() + 60000; !(shownDialog() instanceof ResDialog) && System.currentTimeMillis() < end; ) {
            advance(game);
            idle();
        }
        Dialog result = shownDialog();
        assertTrue("the run ended by itself", result instanceof ResDialog);
        // No tap was made, so the no count stays 0.
        assertEquals("5     0", text(result, R.id.textyes) + text(result, R.id.textno));
    }

    @Test
    public void closingThePausedSequenceGameEndsItsWorker() throws Exception {
        saveSettings();
        // Threads alive before the screen opens; any new thread found afterwards belongs to the
        // screen.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<Examplesgr> screen = Robolectric.buildActivity(Examplesgr.class,
                intent(Examplesgr.class, "groups", 0, "level", 1, "level_old", 0)).setup();
        List<Thread> workers = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A new thread whose stack mentions Examplesgr is taken as the game's worker.
            if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains(Examplesgr.class.getName())) workers.add(thread.getKey());
        }
        assertEquals(1, workers.size());
        screen.get().onBackPressed();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pause().stop().destroy();
        // The join is bounded to five seconds, so a worker still waiting fails the next check
        // rather than stalling the run.
        workers.get(0).join(5000);
        assertFalse("the worker still waits", workers.get(0).isAlive());
        idle();
        // A destroyed screen must not post its result dialog afterwards.
        assertFalse("no result for a closed screen", shownDialog() instanceof ResDialog);
    }

    /** Ends the picture's showing time at once, as the game's own continue does. */
    private static void advance(Examplesgr game) throws Exception {
        // mPauseLock is private, so it is reached by reflection; a rename breaks this helper.
        Field field = Examplesgr.class.getDeclaredField("mPauseLock");
        field.setAccessible(true);
        Object lock = field.get(game);
        synchronized (lock) {
            // Wakes the worker waiting on the lock, as the game's own continue does.
            lock.notifyAll();
        }
        // Gives the worker a moment to run before the test reads the screen again.
        Thread.sleep(5);
    }

    @Test
    public void theTypingTestIgnoresCaseSpacesAndHyphensShowsTheAnswerAndStoresItsResult() {
        saveSettings();
        Words test = open(Words.class, "groups", 0, "level", 2, "level_old", 1);
        assertEquals("red", text(test, R.id.trans_word));
        // The surrounding spaces and the hyphen are ignored, so this counts as right.
        type(test, " 红-色 ");
        assertTrue(plays(test.mediaPlayer, R.raw.col_red));
        assertEquals("1 0 green", text(test, R.id.Scrw) + " " + text(test, R.id.Errw) + " " + text(test, R.id.trans_word));

        // A wrong answer: the field is replaced by the right word and wNext stays disabled until a
        // second has passed.
        type(test, "lǜsè");
        EditText input = test.findViewById(R.id.editText);
        assertEquals("绿色", input.getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.yescolor), input.getCurrentTextColor());
        assertFalse(test.findViewById(R.id.wNext).isEnabled());
        afterASecond();
        assertEquals("2 1 blue", text(test, R.id.Scrw) + " " + text(test, R.id.Errw) + " " + text(test, R.id.trans_word));
        // Three more right answers end the five-word run with one wrong, so 80 is stored at index
        // 3, the typing column.
        type(test, "蓝色");
        type(test, "黄色");
        type(test, "黑色");

        assertTrue(shownDialog() instanceof ResDialog);
        String[] stored = new ScoreModel(app, "zh").getAllFormated5()[0];
        assertEquals("80 2", stored[3] + " " + stored[10]);
        assertArrayEquals(new String[]{"1"}, last(0));
    }

    @Test
    public void theGeneralTestsListResultsPerGroupAndClearTheShownTab() {
        saveSettings();
        Scores scores = open(Scores.class);
        TableLayout table = scores.findViewById(R.id.tableVerbs);
        // An empty tab shows only its header texts and the placeholder.
        assertEquals("All words Random test  No results yet. Take a test to see them here.", texts(table));
        tap(scores, R.id.imenu3);
        // The other tab shows a single row, its placeholder.
        assertEquals(1, table.getChildCount());

        ScoreModel model = new ScoreModel(app, "zh");
        // Two results for group 0, one with an error, and one without an error for group 2;
        // add3new writes to the other tab.
        model.add2(0, 0, 1, 0);
        model.add2(0, 0, 1, 1);
        model.add2(2, 2, 1, 0);
        model.add3new(3, 3, 1, 1);
        scores = open(Scores.class);
        table = scores.findViewById(R.id.tableVerbs);
        // Group 0 has two tests and one error, giving 50%; group 2 has one test and no error,
        // giving 100%.
        assertEquals("1   | 颜色 | 2 | 1 | 50%  | 2   | 家畜 | 1 | 0 | 100% ", texts(table));
        // Totals across the first tab: three tests, one error.
        assertEquals("3 1", text(scores, R.id.all) + " " + text(scores, R.id.err));
        tap(scores, R.id.imenu3);
        // The other tab lists only group 3, one test with one error, giving 0%.
        assertEquals("1   | 野生动物 | 1 | 1 | 0% ", texts(table));

        // Clear empties only the tab on show.
        tap(scores, R.id.clear);
        assertTrue(texts(table).endsWith("No results yet. Take a test to see them here."));
        tap(scores, R.id.imenu1);
        assertTrue("the other tab keeps its results", texts(table).contains("颜色"));
    }

    @Test
    public void randomTestsRunOverLearnedGroupsOnlyWhenAskedAndStoreEachAnswer() throws Exception {
        saveSettings();
        Scores scores = open(Scores.class);
        tap(scores, R.id.switch_words);
        // With no learned group the switch refuses to turn on.
        assertEquals("no group is learned yet", R.drawable.switch_off, picture(scores, R.id.switch_words));

        // One stored result is enough to make group 1 count as learned.
        new ScoreModel(app, "zh").add5(1, 0, 0, 5, 5, 0);
        scores = open(Scores.class);
        tap(scores, R.id.switch_words);
        assertEquals(R.drawable.switch_on, picture(scores, R.id.switch_words));
        tap(scores, R.id.start);
        Examples quiz = follow(scores);
        // -2 in the groups extra marks a random test over the grlearn list.
        assertEquals(-2, quiz.getIntent().getIntExtra("groups", 0));
        assertEquals(Arrays.asList(1), quiz.getIntent().getIntegerArrayListExtra("grlearn"));
        for (int i = 0; i < 3; i++) {
            // Each draw must stay on group 1, the only learned group.
            assertEquals("only the learned group", 1, quiz.md);
            answer(quiz, i != 1);
            afterASecond();
        }
        // Three answers with the second one wrong: 3 tests, 1 error, and 2 of 3 right rounds to
        // 67.
        assertArrayEquals(new String[]{"3", "1", "67"}, new ScoreModel(app, "zh").getRes2(1));

        // With the switch off the list is empty, and imenu3 makes the typing test start.
        tap(scores, R.id.switch_words);
        tap(scores, R.id.imenu3);
        tap(scores, R.id.start);
        Words typing = follow(scores);
        assertTrue(typing.getIntent().getIntegerArrayListExtra("grlearn").isEmpty());
        int group = typing.group;
        // Typing the asked word itself gives a right answer.
        type(typing, typing.aaa.get(typing.index));
        // One test, no error, 100%, stored for the group drawn.
        assertArrayEquals(new String[]{"1", "0", "100"}, new ScoreModel(app, "zh").getRes3(group));
    }

    /**
     * Gives a group three words, as a course could. A draw that finds no group would spin for
     * ever: after five seconds the group gets its words back, so such a draw ends on it.
     */
    private static void threeWords(List<Integer> counts, int group) {
        // Three words is one too few to draw from; five restores the group.
        counts.set(group, 3);
        new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // An interrupted sleep leaves the group at three words.
                return;
            }
            counts.set(group, 5);
        }).start();
    }

    @Test
    public void randomTestsGoOnWhenOnlyOneLearnedGroupHasFourWords() {
        saveSettings();
        ArrayList<Integer> learned = new ArrayList<>(Arrays.asList(0, 1));
        Words typing = Robolectric.buildActivity(Words.class, intent(Words.class, "groups", -2).putExtra("grlearn", learned)).setup().get();
        int group = typing.group;
        // Learned holds only 0 and 1, so 1 - group is the other learned group.
        threeWords(typing.grcount, 1 - group);
        type(typing, typing.aaa.get(typing.index));
        // The draw has to fall back on the only group with enough words.
        assertEquals(group, typing.group);

        Examples quiz = Robolectric.buildActivity(Examples.class, intent(Examples.class, "groups", -2).putExtra("grlearn", learned)).setup().get();
        group = quiz.md;
        threeWords(quiz.grcount, 1 - group);
        answer(quiz, true);
        afterASecond();
        assertEquals(group, quiz.md);
    }

    @Test
    public void theResultDialogClosesTheTestOrOffersAnAdAfterMoreThanNineAndContinues() {
        saveSettings();
        Examples quiz = open(Examples.class, "groups", 1, "level", 1, "level_old", 0);
        answer(quiz, true);
        afterASecond();
        // Back shows the result dialog; cont closes it and the test goes on.
        quiz.onBackPressed();
        Dialog result = shownDialog();
        result.findViewById(R.id.cont).performClick();
        assertFalse(result.isShowing());
        assertFalse(quiz.isFinishing());
        quiz.onBackPressed();
        // ok closes the test.
        shownDialog().findViewById(R.id.ok).performClick();
        assertTrue(quiz.isFinishing());

        Examples random = Robolectric.buildActivity(Examples.class, intent(Examples.class, "groups", -2)
                .putExtra("grlearn", new ArrayList<Integer>())).setup().get();
        // Ten right answers, more than nine, in a random test.
        for (int i = 0; i < 10; i++) {
            answer(random, true);
            afterASecond();
        }
        random.onBackPressed();
        result = shownDialog();
        assertEquals("100%", text(result, R.id.sp1));
        // After more than nine answers, ok opens the ads dialog instead of closing the test.
        result.findViewById(R.id.ok).performClick();
        assertTrue(shownDialog() instanceof ads_show);
        assertFalse(random.isFinishing());
    }

    @Test
    public void theAdsDialogPromotesAnotherAppAndItsImagesOpenCloseAndRemoveAds() {
        saveSettings();
        Learn learn = open(Learn.class, "groups", 0);
        // Finishing the learn screen shows the ads dialog.
        learn.finishing();
        Dialog ads = shownDialog();
        // The first image promotes another app; ads19 is taken as this app's own, so it never
        // shows.
        int promoted = picture((ImageView) ads.findViewById(R.id.imageView1));
        String name = app.getResources().getResourceEntryName(promoted);
        assertTrue(name, name.matches("ads\\d+"));
        assertNotEquals("not this app", "ads19", name);
        // The promoted image opens the store page and closes the screen.
        ads.findViewById(R.id.imageView1).performClick();
        Intent store = shadowOf(learn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=me.alrino."));
        assertTrue(learn.isFinishing());

        learn = open(Learn.class, "groups", 0);
        learn.finishing();
        // The third image leads to the remove-ads path, which only shows a toast and keeps the
        // screen open.
        shownDialog().findViewById(R.id.imageView3).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Disabling ADS supported"));
        assertFalse(learn.isFinishing());
        // The second image closes the screen without opening anything.
        shownDialog().findViewById(R.id.imageView2).performClick();
        assertTrue(learn.isFinishing());
        assertNull(shadowOf(learn).getNextStartedActivity());
    }
}
