/*
 * Drives the app from its launcher activity under Robolectric. It keeps a stack of activity
 * controllers and moves it the way the platform's back stack would when screens start and finish.
 * start opens the first screen, then handles each semicolon-separated step from the taps property
 * as a back press or a click on a matched view. After each step, follow starts what the top screen
 * asked for and pops finished screens, and show prints and pictures the result. follow has to run
 * after every action, because the other methods read the top of the deque as the screen now in
 * front.
 */
package me.alrino.smarteach.zh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start under Robolectric, its host here: launches Choice through the manifest's
 * launcher intent, starts each screen that the app asks for as the host would, prints the texts of
 * the screen on top and writes a PNG of it under target/. A first run ends on Settings.
 * <p>
 * -Dtaps="Save;Colours" goes on as a user would: each step taps the view with that id name or
 * text (on the open dialog first), or is "back"; every screen reached is printed and drawn.
 * Run: mvn test -Dtest=AppStart [-Dtaps=...]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends UserSteps {
    /**
     * The top of the deque (peek) is the screen in front; screens below it are stopped but not
     * destroyed, so a back press can resume them.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers the pictures; show increments it before use, so the first file is screen-1.
     */
    private int shot;
    /**
     * The toast already printed, compared by identity, so a toast that stays the latest over
     * several steps is printed once.
     */
    private Toast lastToast;

    @Test
    public void start() throws Exception {
        // The start comes from the manifest's launcher entry rather than a fixed class, so the run
        // begins wherever the app itself would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        show();
        // Without the property the default empty string splits into one empty step, which is
        // skipped, so only the first screen is shown; empty parts such as "a;;b" are skipped the
        // same way.
        String taps = System.getProperty("taps", "");
        for (String step : taps.split(";")) {
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            Activity top = screens.peek().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is considered, and only if it belongs to the top screen; a
            // dialog left over from a screen below is ignored.
            if (dialog != null && owner(dialog) != top) dialog = null;
            if (step.equals("back")) {
                // Back reaches a showing dialog before its screen, so the first back closes the
                // dialog.
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else top.onBackPressed();
            } else {
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                View view = find(root, step);
                if (view == null) throw new AssertionError("nothing to tap: " + step);
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            }
            follow();
            show();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Requires an explicit component; follow checks for one before calling here, and the
        // launcher intent has one.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The screen being covered is paused and stopped first, in the same order the platform
        // uses.
        if (!screens.isEmpty()) screens.peek().pause().stop();
        screens.push(Robolectric.buildActivity(type, intent).setup());
        // The new screen may at once start another or finish, e.g. on a first run the main screen
        // hands over to Settings.
        follow();
    }

    /** Starts what the top screen asked for, and brings back the one below a finished screen. */
    private void follow() throws Exception {
        // Advances simulated time by 1.5 seconds, so that posted and delayed main-thread tasks run
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity top = screens.peek().get();
        // getNextStartedActivity consumes the intent, so each start is handled only once.
        Intent next = shadowOf(top).getNextStartedActivity();
        // Only intents naming a component in the app's own package become screens; implicit ones
        // such as a chooser or a web view are just printed.
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(top.getPackageName())) {
            open(next);
        } else if (next != null) {
            System.out.println("started outside the app: " + next);
        }
        // A finishing screen is popped only while another lies below it, so the deque is never
        // emptied and peek never returns null.
        if (screens.peek().get().isFinishing() && screens.size() > 1) {
            screens.pop().pause().stop().destroy();
            screens.peek().restart().start().resume();
            // The resumed screen may itself start or finish something, so follow repeats until the
            // top settles.
            follow();
        }
    }

    private void show() throws Exception {
        Activity top = screens.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog counts only while it is showing and its context unwraps to the top activity.
        boolean onDialog = dialog != null && dialog.isShowing() && owner(dialog) == top;
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A screen with a dialog gets both class names, e.g. Learn with a dialog class X gives
        // "Learn+X", which also names the PNG.
        String name = top.getClass().getSimpleName() + (onDialog ? "+" + dialog.getClass().getSimpleName() : "");
        System.out.println("=== " + name);
        View root = top.getWindow().getDecorView();
        print(root, "");
        if (onDialog) {
            System.out.println("--- dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        int width = 720, height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The screen is measured exactly to the 720×1280 canvas.
        draw(root, canvas, width, height, View.MeasureSpec.EXACTLY);
        if (onDialog) {
            canvas.drawColor(0x99000000);
            // The dialog gets an exact width of 648 and up to 1152 in height, so it keeps its own
            // wrapped height; draw centres it with an offset of (720 - 648) / 2 = 36.
            draw(dialog.getWindow().getDecorView(), canvas, width * 9 / 10, height * 9 / 10, View.MeasureSpec.AT_MOST);
        }
        // Relative to the working directory, so the target directory must already exist; otherwise
        // FileOutputStream throws.
        File file = new File("target/screen-" + (++shot) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context;
    }

    private static void draw(View view, Canvas canvas, int width, int height, int heightMode) {
        // Width is always exact; the caller picks the height mode.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        endAnimations(view);
        int save = canvas.save();
        // Centres the view horizontally only; vertically it is drawn from the top edge.
        canvas.translate((canvas.getWidth() - view.getMeasuredWidth()) / 2f, 0);
        // Views that paint no background of their own get a white fill, so the picture does not
        // show the canvas's empty pixels.
        if (view.getBackground() == null) canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // Undoes the translation, so a later draw on the same canvas starts from the origin.
        canvas.restoreToCount(save);
    }

    /** A picture drawn by hand has no frame clock: it shows the screen as its animations end. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        // Recurses depth-first, so nested views lose their animations too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Multi-line text is joined with " | ", so each view prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " | "));
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + " v]");
        }
        // A spinner's children are not visited, so its selected item shows only once, in the
        // bracketed form.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            // Indentation grows by two spaces only below views that have an id, so anonymous
            // wrapper layouts add no depth.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
        }
    }

    private static View find(View view, String step) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The step is first taken as an id name in the app's package; getIdentifier gives 0 for an
        // unknown name, which no view id here equals.
        if (view.getId() != View.NO_ID && view.getId() == view.getResources().getIdentifier(step, "id", view.getContext().getPackageName())) return view;
        // Otherwise a case-insensitive substring of the text matches, so "save" finds a "Save"
        // button and also a longer label containing it.
        if (view instanceof TextView && ((TextView) view).getText().toString().toLowerCase().contains(step.toLowerCase())) return view;
        // Parents are checked before their children and children in index order, so the first
        // match in that order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), step);
                if (found != null) return found;
            }
        }
        return null;
    }
}
