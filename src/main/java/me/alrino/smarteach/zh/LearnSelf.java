/*
 * Shows one word group as a table for self-study. onCreate loads two comma-separated raw files for
 * the languages chosen in settings, collects the rows of the group picked by the "groups" extra,
 * and reads the last error list from ScoreModel. Update rebuilds the table from those lists on
 * every toggle. In self-test mode the foreign word is hidden until its row is tapped, and in
 * errors mode the rows recorded as errors use a different colour. Tapping a row also plays that
 * word's raw sound through one shared MediaPlayer, at a speed taken from settings.
 */
package me.alrino.smarteach.zh;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LearnSelf extends MyActivity {
    /**
     * Row indices, as strings, within this group's lists that the last score recorded as errors;
     * stays null when ScoreModel has no record, and then the errors toggle refuses to switch.
     */
    String[] err_list;
    /**
     * Settings from SettModel: entries 0 and 1 name the foreign and native word files
     * (raw/a_<value>), and entry 4 is a signed playback-speed step.
     */
    String[] sett_list = null;
    MediaPlayer mediaPlayer;

    /** Foreign words */
    String[][] xyz = new String[2000][4];
    /** Native word */
    String[][] tra = new String[2000][4];

    /**
     * Index-aligned per-row lists for the chosen group: aa holds sound resource names (column 1),
     * aaa the word (column 2), tsc the bracketed transcription or an empty string, and tlt the
     * translation from the native file.
     */
    ArrayList<String> aa = new ArrayList<>();
    ArrayList<String> aaa = new ArrayList<>();
    ArrayList<String> tsc = new ArrayList<>();
    ArrayList<String> tlt = new ArrayList<>();
    /**
     * Group names and counts in first-seen file order, so a list index equals the group number
     * passed as the "groups" extra; tgrname and tgrcount hold the same for the native file.
     */
    ArrayList<String> grname = new ArrayList<>();
    ArrayList<Integer> grcount = new ArrayList<>();
    ArrayList<String> tgrname = new ArrayList<>();
    ArrayList<Integer> tgrcount = new ArrayList<>();

    /**
     * mode is the self-test toggle and err the errors toggle; both survive recreation through
     * onSaveInstanceState and the restore just below.
     */
    boolean mode = false;
    boolean err = false;
    int sel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_self);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (savedInstanceState != null) {
            mode = savedInstanceState.getBoolean("KEY_TEXT_VALUE_mode");
            err = savedInstanceState.getBoolean("KEY_TEXT_VALUE_err");
        }

        try {// read from files

            SettModel sm = new SettModel(LearnSelf.this);
            sett_list = sm.getAllFormated4().clone();
            sm.close();

            Map<String, Integer> groupsCountsMap = new LinkedHashMap<String, Integer>();
            Map<String, Integer> groupsCountsMapT = new LinkedHashMap<String, Integer>();

            String line;
            // Each line is split on commas: column 0 is the group name, 1 the sound name, 2 the
            // word and an optional 3 a transcription; there is no quoting, so a comma inside a
            // field shifts the columns.
            InputStream is = getResources().openRawResource(getResources().getIdentifier("raw/a_" + sett_list[0], null, getPackageName()));
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);


            int count = 0;
            while ((line = reader.readLine()) != null) {
                // Only the first 2000 lines are stored; later lines are still read and counted but
                // are dropped.
                if (count < xyz.length) {
                    xyz[count] = line.split(",");
                    // Counts rows per group name; a name that appears in separate runs is merged
                    // into one entry at its first position.
                    Integer counter = groupsCountsMap.get(xyz[count][0]);

                    if (counter == null) {
                        counter = 1;
                    } else {
                        counter++;
                    }
                    groupsCountsMap.put(xyz[count][0], counter);
                }
                count++;
            }
            reader.close();

            for (Map.Entry<String, Integer> entry : groupsCountsMap.entrySet()) {
                grname.add(entry.getKey());
                grcount.add(entry.getValue());
            }

            // The native file is read the same way into tra, so row i of it must describe the same
            // word as row i of the foreign file.
            int resId = getResources().getIdentifier("raw/a_" + sett_list[1], null, getPackageName());
            is = getResources().openRawResource(resId);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            count = 0;
            while ((line = reader.readLine()) != null) {
                if (count < tra.length) {
                    tra[count] = line.split(",");
                    Integer counter = groupsCountsMapT.get(tra[count][0]);

                    if (counter == null) {
                        counter = 1;
                    } else {
                        counter++;
                    }
                    groupsCountsMapT.put(tra[count][0], counter);
                }

                count++;
            }
            reader.close();

            for (Map.Entry<String, Integer> entry : groupsCountsMapT.entrySet()) {
                tgrname.add(entry.getKey());
                tgrcount.add(entry.getValue());
            }

        } catch (Exception e) {
            Log.i("MyError:", "can't read file. " + e.getMessage());
        }

        // Defaults to group 1 when the extra is absent.
        int grg = getIntent().getIntExtra("groups", 1);

        // Scans all 2000 slots; unused rows still hold four nulls and never match, because equals
        // on null is false.
        for (int i = 0; i < xyz.length; i++)
            if (grname.get(grg).equals(xyz[i][0])) {
                aa.add(xyz[i][1]);
                aaa.add(xyz[i][2]);
                // A fourth column x becomes "[x]"; rows with only three columns get an empty
                // string, so tsc stays aligned with aa.
                tsc.add(xyz[i].length > 3 ? "[" + xyz[i][3] + "]" : "");
                tlt.add(tra[i][2]);
            }

        TextView count_errors = findViewById(R.id.count_errors);
        String sse_new;

        ScoreModel sm_s = new ScoreModel(LearnSelf.this, sett_list[0]);
        // An error list whose first entry is an empty string means no errors. For example,
        // {"3","7"} shows a count of 2, and with no stored record the count shows "-".
        if (sm_s.getLast(grg) != null) {
            int sse = 0;
            err_list = sm_s.getLast(grg).clone();
            if (!err_list[0].equals("")) sse = err_list.length;
            sse_new = getString(R.string.errors) + ": " + sse;
        } else sse_new = getString(R.string.errors) + ": -";

        count_errors.setText(sse_new);
        sm_s.close();

        final ImageView im_switchself = findViewById(R.id.switch_self);
        final ImageView im_switchself_err = findViewById(R.id.switch_errors);
        final TextView tv2 = findViewById(R.id.textViewG);
        final TextView tvT2 = findViewById(R.id.textViewGT);

        im_switchself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = !mode;
                Update();
            }
        });
        im_switchself_err.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored error list the toast shows the nodata text with its "<br" and
                // "/>" parts removed, so the markup does not appear as raw text.
                if (err_list != null) {
                    err = !err;
                    Update();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.nodata).replace("<br", "").replace("/>", " "), Toast.LENGTH_SHORT).show();
            }
        });
        tv2.setText(grname.get(grg));
        tvT2.setText(tgrname.get(grg));

        Update();
    }

    /**
     * Rebuilds the whole table from aa, aaa, tsc and tlt using the current mode and err values and
     * sets both switch images to match; the lists must already be filled by onCreate.
     */
    private void Update() {

        final ImageView im_switchself = findViewById(R.id.switch_self);
        final ImageView im_switchself_err = findViewById(R.id.switch_errors);
        if (mode)
            im_switchself.setImageResource(R.drawable.switch_on);
        else
            im_switchself.setImageResource(R.drawable.switch_off);
        if (err)
            im_switchself_err.setImageResource(R.drawable.switch_on);
        else
            im_switchself_err.setImageResource(R.drawable.switch_off);
// table
        TableLayout tl = findViewById(R.id.tableVerbs);
        // Clears the old rows first, so repeated toggles do not stack copies of the table.
        tl.removeAllViewsInLayout();
        int count = 0;

        for (int j = 0; j < aa.size(); j++) {

            // In errors mode a row whose index j appears as a string in err_list gets nocolor, and
            // every other row gets textcolor. err only becomes true while err_list is non-null.
            final int dcolor = err && Arrays.asList(err_list).contains(j + "") ?
                    ContextCompat.getColor(getBaseContext(), R.color.nocolor) :
                    ContextCompat.getColor(getBaseContext(), R.color.textcolor);

            count++;
            TableRow tr = new TableRow(this);

            tr.setBackgroundResource(R.drawable.mainbtn2);
            tr.setFocusable(true);
            // The tag holds the row index j, which the click handler reads back to pick the sound.
            tr.setTag(j);
            tr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) tr.getChildAt(1)).setTextColor(dcolor);
                    PlaySound(aa.get((int) v.getTag()));
                }
            });

            TextView tv0 = new TextView(this);
            tv0.setTextColor(dcolor);
            // Running 1-based row number.
            tv0.setText(String.valueOf(count) + "  ");
            tv0.setGravity(Gravity.CENTER);

            TextView tv2 = new TextView(this);

            tv2.setText(tlt.get(j));
            tv2.setTextColor(dcolor);
            tv2.setTag(j);

            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            TextView tv4 = new TextView(this);
            // FROM_HTML_MODE_LEGACY needs API 24, so older devices use the one-argument form. The
            // word is shown in bold and the transcription in italics on the next line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                tv4.setText(Html.fromHtml("<b>" + aaa.get(j).toString() + "</b>" + " <br><i>" + tsc.get(j).toString() + "</i>", Html.FROM_HTML_MODE_LEGACY));
            else
                tv4.setText(Html.fromHtml("<b>" + aaa.get(j).toString() + "</b>" + " <br><i>" + tsc.get(j).toString() + "</i>"));

            tv4.setTextColor(dcolor);
            tv4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // For these right-to-left language codes the word text is centred.
            if (sett_list[0].equals("ar") || sett_list[0].equals("fa") || sett_list[0].equals("iw")) tv4.setGravity(Gravity.CENTER_HORIZONTAL);

            // hide the word in self-test mode
            if (mode) {
                // Colours the text with the view's drawing-cache background colour so the word
                // blends in; the row's click handler restores dcolor.
                tv4.setTextColor(tv4.getDrawingCacheBackgroundColor());
            }

            tr.addView(tv0);
            tr.addView(tv4);
            tr.addView(tv2);

            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void PlaySound(String soundName) {

        try {
            // Releases the previous player before creating the next, so at most one instance
            // exists; onDestroy releases the last one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            int resID = getResources().getIdentifier("raw/" + soundName, null, getPackageName());
            mediaPlayer = MediaPlayer.create(LearnSelf.this, resID);

            // PlaybackParams requires API 23; below that the sound plays at normal speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // speed = (step + 10) / 10. For example, "+5" gives 1.5 and "-5" gives 0.5, which
                // the next line raises to 0.75. A step of "-10" gives 0, which becomes 0.5.
                float speed = ((Integer.parseInt(sett_list[4].toString().replace("+", "")) + 10f) / 10f);

                if (speed == 0.5f) speed = 0.75f;
                if (speed < 0.1f) speed = 0.5f;

                PlaybackParams myPlayBackParams = new PlaybackParams();
                myPlayBackParams.setSpeed(speed);
                // Speed 1.0 skips setting params and plays with the defaults.
                if (speed != 1.0f) mediaPlayer.setPlaybackParams(myPlayBackParams);
            }

            mediaPlayer.start();

        } catch (Exception e) {
            // Any failure is printed and playback is skipped. For example, a missing resource
            // makes MediaPlayer.create return null, and start then throws.
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("KEY_TEXT_VALUE_mode", mode);
        savedInstanceState.putBoolean("KEY_TEXT_VALUE_err", err);
    }
}
