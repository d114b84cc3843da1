/*
 * Shows one word group's summary and a menu of study screens. onCreate reads the "groups" and
 * "level" extras and wires five buttons; each starts another activity with the group index, and
 * three of them also forward level and level_old. Update runs from onResume, so it also refreshes
 * after returning from any of those screens. It reads settings and the score table, derives
 * level_old, picks the group picture, and fills in the score, the per-part percentages and a
 * status message. That message is built from the stored stage and the days since the last result.
 */
package me.alrino.smarteach.zh;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class MenuGroup extends MyActivity {
    /**
     * Group index: used as the row into the score table and as the key for the picture switch.
     */
    int groups;
    int level;
    /**
     * Stage taken from column 10 of the group's score row in Update, or 0 when that column is
     * blank. It is set before any click can happen, because onResume follows onCreate.
     */
    int level_old;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menug);

        LinearLayout ll_learn = findViewById(R.id.Button_learn);
        LinearLayout ll_playgr = findViewById(R.id.Button_playgr);
        LinearLayout ll_play = findViewById(R.id.Button_play);
        LinearLayout ll_word = findViewById(R.id.Button_word);
        LinearLayout ll_self = findViewById(R.id.Button_self);

        // Defaults are group 0 and level 1 when the extras are absent.
        groups = getIntent().getIntExtra("groups", 0);
        level = getIntent().getIntExtra("level", 1);

        // Learn and LearnSelf receive only the group index; the other three screens also receive
        // level and level_old.
        ll_learn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuGroup.this, Learn.class);
                intent.putExtra("groups", groups);
                startActivity(intent);
            }
        });
        ll_playgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuGroup.this, Examplesgr.class);
                intent.putExtra("groups", groups);
                intent.putExtra("level", level);
                intent.putExtra("level_old", level_old);

                startActivity(intent);
            }
        });
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuGroup.this, Examples.class);
                intent.putExtra("groups", groups);
                intent.putExtra("level", level);
                intent.putExtra("level_old", level_old);
                startActivity(intent);
            }
        });

        ll_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuGroup.this, Words.class);
                intent.putExtra("groups", groups);
                intent.putExtra("level", level);
                intent.putExtra("level_old", level_old);

                startActivity(intent);
            }
        });

        ll_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuGroup.this, LearnSelf.class);
                intent.putExtra("groups", groups);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads settings and scores and redraws every field of the summary; entry 0 of the settings
     * selects which ScoreModel data is read.
     */
    public void Update() {

        String[][] levels = null;
        try {
            SettModel sm = new SettModel(MenuGroup.this);
            String[] settings = sm.getAllFormated4().clone();
            sm.close();

            ScoreModel sm2 = new ScoreModel(MenuGroup.this, settings[0]);
            // One row per group. The columns read here are 0 (completion marker), 1 to 3 (part
            // scores), 9 (last result time in milliseconds) and 10 (stage).
            levels = sm2.getAllFormated5().clone();
            sm2.close();
        } catch (Exception e) {
        }


        // For example, "2" gives 2, while null or an empty string gives 0.
        level_old = (levels[groups][10] != null && !levels[groups][10].isEmpty()) ? Integer.parseInt(levels[groups][10]) : 0;


        ImageView im = findViewById(R.id.menu_picto);
        TextView tv1 = findViewById(R.id.group_name);
        TextView tvT1 = findViewById(R.id.group_trans);
        TextView tv2 = findViewById(R.id.group_score);
        TextView tv3 = findViewById(R.id.group_words);
        TextView tv4 = findViewById(R.id.group_learning);

        TextView tv5 = findViewById(R.id.result1);
        TextView tv6 = findViewById(R.id.result2);
        TextView tv7 = findViewById(R.id.result3);

        TextView tv8 = findViewById(R.id.group_info);

        // Name, translation and word count come from the "groups_name", "groups_trans" and
        // "words_count" extras, which the caller must supply.
        tv1.setText(Html.fromHtml("<b>" + getIntent().getStringExtra("groups_name").toString() + "<b>"));
        tvT1.setText(getIntent().getStringExtra("groups_trans").toString());
        tv3.setText(getIntent().getStringExtra("words_count").toString());

        // One picture per group index from 0 to 41; any other index leaves the layout's default
        // image in place.
        switch (this.groups) {
            case 0:
                im.setImageResource(R.drawable.ch_col);
                break;
            case 1:
                im.setImageResource(R.drawable.ch_part1);
                break;
            case 2:
                im.setImageResource(R.drawable.ch_dan);
                break;
            case 3:
                im.setImageResource(R.drawable.ch_wan);
                break;
            case 4:
                im.setImageResource(R.drawable.ch_part2);
                break;
            case 5:
                im.setImageResource(R.drawable.ch_brd);
                break;
            case 6:
                im.setImageResource(R.drawable.ch_ins);
                break;
            case 7:
                im.setImageResource(R.drawable.ch_sea);
                break;
            case 8:
                im.setImageResource(R.drawable.ch_nat);
                break;
            case 9:
                im.setImageResource(R.drawable.ch_nph);
                break;
            case 10:
                im.setImageResource(R.drawable.ch_fru);
                break;
            case 11:
                im.setImageResource(R.drawable.ch_veg);
                break;
            case 12:
                im.setImageResource(R.drawable.ch_foo);
                break;
            case 13:
                im.setImageResource(R.drawable.ch_dis);
                break;
            case 14:
                im.setImageResource(R.drawable.ch_hou);
                break;
            case 15:
                im.setImageResource(R.drawable.ch_fur);
                break;
            case 16:
                im.setImageResource(R.drawable.ch_bat);
                break;
            case 17:
                im.setImageResource(R.drawable.ch_hap);
                break;
            case 18:
                im.setImageResource(R.drawable.ch_too);
                break;
            case 19:
                im.setImageResource(R.drawable.ch_off);
                break;
            case 20:
                im.setImageResource(R.drawable.ch_kan);
                break;
            case 21:
                im.setImageResource(R.drawable.ch_sch);
                break;
            case 22:
                im.setImageResource(R.drawable.ch_num);
                break;
            case 23:
                im.setImageResource(R.drawable.ch_geo);
                break;
            case 24:
                im.setImageResource(R.drawable.ch_mus);
                break;
            case 25:
                im.setImageResource(R.drawable.ch_shop);
                break;
            case 26:
                im.setImageResource(R.drawable.ch_clo);
                break;
            case 27:
                im.setImageResource(R.drawable.ch_sho);
                break;
            case 28:
                im.setImageResource(R.drawable.ch_toy);
                break;
            case 29:
                im.setImageResource(R.drawable.ch_inf);
                break;
            case 30:
                im.setImageResource(R.drawable.ch_tra);
                break;
            case 31:
                im.setImageResource(R.drawable.ch_trv);
                break;
            case 32:
                im.setImageResource(R.drawable.ch_ent);
                break;
            case 33:
                im.setImageResource(R.drawable.ch_it);
                break;
            case 34:
                im.setImageResource(R.drawable.ch_hum);
                break;
            case 35:
                im.setImageResource(R.drawable.ch_soc);
                break;
            case 36:
                im.setImageResource(R.drawable.ch_pro);
                break;
            case 37:
                im.setImageResource(R.drawable.ch_spo);
                break;
            case 38:
                im.setImageResource(R.drawable.ch_sam);
                break;
            case 39:
                im.setImageResource(R.drawable.ch_win);
                break;
            case 40:
                im.setImageResource(R.drawable.ch_pre);
                break;
            case 41:
                im.setImageResource(R.drawable.ch_ver);
                break;


        }


        String st2 = getString(R.string.msg_c1);
        String st3 = getString(R.string.msg_s4);


        int score1 = 0;
        int score2 = 0;
        int score3 = 0;


        if (levels[groups][10] != null && !levels[groups][10].isEmpty()) {
            // Whole days since the epoch come from integer division of milliseconds by
            // DAY_IN_MILLIS; both values use the same scale, so their difference counts
            // calendar-day boundaries in UTC.
            int last_t = (int) (new Date().getTime() / DateUtils.DAY_IN_MILLIS);
            int last = (int) (Long.parseLong(levels[groups][9]) / DateUtils.DAY_IN_MILLIS);

            // days since the last result
            last_t = last_t - last;

            // Blank score columns count as 0.
            if (levels[groups][1] != null && !levels[groups][1].isEmpty())
                score1 = Integer.parseInt(levels[groups][1]);
            if (levels[groups][2] != null && !levels[groups][2].isEmpty())
                score2 = Integer.parseInt(levels[groups][2]);
            if (levels[groups][3] != null && !levels[groups][3].isEmpty())
                score3 = Integer.parseInt(levels[groups][3]);

            // The three part scores are summed and shown out of 300; a total of exactly 300 swaps
            // msg_c1 for msg_c2.
            tv2.setText(getString(R.string.score) + "\n" + (score1 + score2 + score3) + "/300");
            st2 = (score1 + score2 + score3) == 300 ? (getString(R.string.msg_c2)) : st2;

            // For example, 10 days after a result at stage "2", dif = 30 - 10 = 20, so msg_s3 is
            // shown with 20. At stage "1", dif = 7 - 10 = -3, which is below 1, so the message
            // points to part 2.
            if (levels[groups][10].equals("2")) {
                int dif = 30 - last_t;
                st3 = dif < 1 ? getString(R.string.msg_s2) + " 3 - " + getString(R.string.msg_s2_1) : getString(R.string.msg_s3) + " " + dif;
            }
            if (levels[groups][10].equals("1")) {
                int dif = 7 - last_t;
                st3 = dif < 1 ? getString(R.string.msg_s2) + " 2 - " + getString(R.string.msg_s2_1) : getString(R.string.msg_s3) + " " + dif;
            }

            // A zero total overrides the stage-based message computed above.
            if ((score1 + score2 + score3) == 0) {
                st3 = getString(R.string.msg_s2) + " - " + getString(R.string.msg_s2_1);
            }


        } else {
            // With no stage stored, the message matches the zero-total case and the score shows
            // "-/300".
            st3 = getString(R.string.msg_s2) + " - " + getString(R.string.msg_s2_1);
            tv2.setText(getString(R.string.score) + "\n" + "-/300");
        }

        // A non-empty column 0 marks the group as completed; otherwise msg_s1 replaces any status
        // message built above.
        if (levels[groups][0] != null && !levels[groups][0].isEmpty())
            tv4.setText(getString(R.string.complited));
        else
            st3 = getString(R.string.msg_s1);

        // When the "st" extra equals "false", only st2 is shown; any other value puts the status
        // message in quotes before it. The extra must be present.
        if (getIntent().getStringExtra("st").equals("false"))
            tv8.setText(st2);
        else
            tv8.setText(getString(R.string.ST) + ": \"" + st3 + "\"\n" + st2);


        // The percentages stay 0 when no stage is stored or a column is blank.
        tv5.setText(score1 + "%");
        tv6.setText(score2 + "%");
        tv7.setText(score3 + "%");
    }

    /**
     * Refreshing here keeps the summary current after a study screen changes the scores.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.Update();
    }
}
