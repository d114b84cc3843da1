/*
 * Runs a picture quiz that reads comma-separated word rows from a raw resource named after the
 * first learning language in the settings, groups them by the first column, and shows a picture
 * with three word buttons, one of them right. In fixed-group mode (groups extra above -2) one
 * group's words are asked in file order, and the session ends when all of them are answered. With
 * -2, each question draws a new random group of at least four words, limited to grlearn when that
 * list is non-empty. A click scores the answer, plays a sound and marks the right button; one
 * second later StandartSelect and then Update prepare the next question. The fields sc, er, err1,
 * md and d carry state between these steps, and results are written through ScoreModel.
 */
package me.alrino.smarteach.zh;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({"Convert2Diamond"})
public class Examples extends MyActivity{
    // Index 4 holds the playback speed step that PlaySound reads.
    String[] sett_list = null;  //0 - lang0, 1 - lang1
    // Result row for the chosen group, read in onCreate before any answer is saved; finishing
    // parses element 2 as the earlier level and falls back to 0.
    String[] oldRes = {null,null,null};
    // Holds at most one player: PlaySound releases the previous one before creating the next, and
    // onDestroy releases the last.
    MediaPlayer mediaPlayer;
    //gamen - level settings
    int gamen=1,gamen_old=0,grn=-2,sc=0,er=0,err1=0,md,d; //grn - groups number
    // Space-separated indices of wrongly answered words, so wrong answers on words 2 and 5 give "2
    // 5 "; it is stored with add6 when a fixed group ends.
    String err_list="";
    // Holds at most 2000 rows; file lines past that are counted but dropped, and unused rows stay
    // arrays of four nulls, which never match a group name.
    String[][] xyz = new String[2000][4];       //0 - group_name, 1 - res_name, 2 - lang0 word, 3 - lang1 word
    // Filled by row position from the second language file, so row i here pairs with row i of xyz;
    // it stays all nulls when that file is missing or shares the first language's two-letter
    // prefix.
    String[][] tra = new String[2000][4];       //0 - group_name, 1 - res_name, 2 - lang0 word, 3 - lang1 word
    // aa, aaa and tlt are parallel lists for the current group: entry i of each describes the same
    // word.
    ArrayList<String> tlt = new ArrayList<String>();      //lang_1 word
    ArrayList<String> aa = new ArrayList<String>();  //res_names list
    ArrayList<String> aaa = new ArrayList<String>();   //lang0 word list
    // grname and grcount are parallel: they hold the group names in the order they first appear in
    // the file and their row counts, and a group index such as md or grn indexes both.
    ArrayList<String> grname = new ArrayList<String>();
    ArrayList<Integer> grcount = new ArrayList<Integer>();
    // Group indices the random mode may draw from; an empty list allows every group.
    ArrayList<Integer> grlearn = new ArrayList<Integer>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);


        try {
            if(!Choice.isAdsDisabled) Choice.adsLoad(Choice.adId, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the orientation layout once at start; any exception from this call with a null
        // configuration is ignored.
        try { onConfigurationChanged(null); } catch (Exception e) { }


        // level and level_old are only passed on to add5 when a fixed group ends.
        gamen=getIntent().getIntExtra("level",1);          //отримуємо значення рівень складности гри
        gamen_old=getIntent().getIntExtra("level_old",0);  //отримуємо старе значення рівень складности гри
        // -2 selects random mode; any other value is the index of one group in grname.
        grn=getIntent().getIntExtra("groups",-2);          //отримуємо вибрані розділи (групи), -2 - рандом
        grlearn=getIntent().getIntegerArrayListExtra("grlearn"); //отримуємо групи, що слід вивчити
        // A recreated screen goes on with the score and error count it saved.
        if(savedInstanceState != null) {
            sc = savedInstanceState.getInt("KEY_INT_VALUE_sc");
            er = savedInstanceState.getInt("KEY_INT_VALUE_er");
        }

        // Index 0 and 1 of the settings name the two languages' word files.
        SettModel db = new SettModel(this);
        sett_list =db.getAllFormated4().clone();
        db.close();

/*************************************
 得到足夠的資料到陣列
 ************************************/
        if(sett_list.length>0) {
            try {
                // The LinkedHashMap keeps groups in first-seen order, so rows animals, animals,
                // food give grname [animals, food] and grcount [2, 1].
                Map<String, Integer> distinctWords = new LinkedHashMap<String, Integer>();
                int resID = getResources().getIdentifier("raw/a_" + sett_list[0], null, getPackageName());
                InputStream is = this.getResources().openRawResource(resID);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                // This local counter shadows the field d, so reading the file leaves the current
                // word index untouched.
                int d = 0;
                while ((line = reader.readLine()) != null) {
                    if (d < xyz.length) {
                        xyz[d] = line.split(",");
                        Integer cnt = (distinctWords.get(xyz[d][0]) == null) ? 1 : distinctWords.get(xyz[d][0]) + 1;
                        distinctWords.put(xyz[d][0], cnt);
                    }
                    d = d + 1;
                }
                reader.close();
                for (Map.Entry<String, Integer> dw : distinctWords.entrySet()) {
                    grname.add(dw.getKey());    //group name
                    grcount.add(dw.getValue()); //count number words in group
                }
                // indication of learning in the second language
                int resID2 = getResources().getIdentifier("raw/a_" + sett_list[1], null, getPackageName());
                if(resID2 > 0) {
                    // The translation file is read only when the two language codes differ in
                    // their first two characters.
                    if(!sett_list[0].substring(0,2).equals(sett_list[1].substring(0,2))) {
                        InputStream is2 = this.getResources().openRawResource(resID2);
                        InputStreamReader isr2 = new InputStreamReader(is2);
                        BufferedReader reader2 = new BufferedReader(isr2);
                        String line2;
                        int d2 = 0;
                        while ((line2 = reader2.readLine()) != null) {
                            if (d2 < tra.length) {
                                tra[d2] = line2.split(",");
                            }
                            d2 = d2 + 1;
                        }
                        reader2.close();
                    }
                }
            } catch (Exception e) {
                Log.i("MyError:","can't read file. " +  e.getMessage());
            }
        } else {
            Log.i("ExamplesError:", "Learning lang is NULL");
        }
/*********************************************************************/
        ScoreModel db2 = new ScoreModel(this, sett_list[0]);    //[0] - first Learning lang
        // Read before any answer is saved, so finishing can compare it with the result it reads
        // afterwards.
        oldRes=db2.getRes2(grn);                                //get old points in this group
        db2.close();
/*********************************************************************/

        if (grn>-2) {
            md = grn;
            for (int i = 0; i < xyz.length; i++) {
                if (grname.get(md).equals(xyz[i][0])) {
                    aa.add(xyz[i][1]);
                    aaa.add(xyz[i][2]);
                    // A missing translation becomes an empty string so that tlt stays the same
                    // length as aa and aaa.
                    if(tra[i][2] != null)  tlt.add(tra[i][2]);
                    else tlt.add("");
                }
            }
        }
        //Text buttons
        final LinearLayout btnNumber1 = findViewById(R.id.N1);
        final LinearLayout btnNumber2 = findViewById(R.id.N2);
        final LinearLayout btnNumber3 = findViewById(R.id.N3);
        ImageSwitcher sw=findViewById(R.id.switchere);
        // Declare the animations and initialize them
        Animation in = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
        // set the animation type's to ImageSwitcher
        sw.setVisibility(View.VISIBLE);
        sw.setInAnimation(in);
        sw.setOutAnimation(out);
        // Each view the switcher creates is a centred image that fills its frame, so the fade
        // animations swap pictures in place.
        sw.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(Examples.this);
                myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
                return myView;
            }
        });
/*********************************************************************/
        Update();   /*** ---- Update ---- ***/
 /*********************************************************************/
        btnNumber1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click counts a question, compares this button's text with the right word,
                // plays that word's sound or the "no" sound, and records a wrong answer in er,
                // err1 and err_list.
                TextView nn1 = findViewById(R.id.Number1);
                sc++;
                if(nn1.getText().toString().equals(aaa.get(d).toString())) {
                    PlaySound(aa.get(d).toString());
                } else {
                    PlaySound("no");
                    er++;
                    err1=1;
                    err_list=err_list+d+" ";
                }
                RightSelect();
                // All buttons stay disabled for one second while the right word is shown in the
                // answer colour, so a second click cannot score the same question twice.
                btnNumber1.setEnabled(false);
                btnNumber2.setEnabled(false);
                btnNumber3.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // StandartSelect runs before Update so that the random-mode record still
                        // uses the answered question's md and err1, which Update then replaces.
                        StandartSelect();
                        // Parsed as (sc < aaa.size() && grn > -2) || grn == -2: in a fixed group
                        // the buttons stay off after the last word, while random mode has no end.
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber1.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber2.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber3.setEnabled(true);
                        Update();
                    }
                }, 1000);
            }
        });
        btnNumber2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the first button, checked against Number2.
                TextView nn2 = findViewById(R.id.Number2);
                sc++;
                if(nn2.getText().toString().equals(aaa.get(d).toString())) {
                    PlaySound(aa.get(d).toString());
                } else {
                    PlaySound("no");
                    er++;
                    err1=1;
                    err_list=err_list+d+" ";
                }
                RightSelect();
                btnNumber1.setEnabled(false);
                btnNumber2.setEnabled(false);
                btnNumber3.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        StandartSelect();
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber1.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber2.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber3.setEnabled(true);
                        Update();
                    }
                }, 1000);
            }
        });
        btnNumber3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same steps as the first button, checked against Number3.
                TextView nn3 = findViewById(R.id.Number3);
                sc++;
                if(nn3.getText().toString().equals(aaa.get(d).toString())) {
                    PlaySound(aa.get(d).toString());
                } else {
                    PlaySound("no");
                    er++;
                    err1=1;
                    err_list=err_list+d+" ";
                }
                RightSelect();
                btnNumber1.setEnabled(false);
                btnNumber2.setEnabled(false);
                btnNumber3.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        StandartSelect();
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber1.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber2.setEnabled(true);
                        if(sc < aaa.size() && grn > -2 || grn == -2) btnNumber3.setEnabled(true);
                        Update();
                    }
                }, 1000);
            }
        });
   }
 /*********************************************************************/
public void RightSelect() {
    // Colours every button whose text equals the right word, so if the same word appears on two
    // buttons, both are marked.
    TextView nn1 = findViewById(R.id.Number1);
    TextView nn2 = findViewById(R.id.Number2);
    TextView nn3 = findViewById(R.id.Number3);
    if(nn1.getText().toString().equals(aaa.get(d).toString())) {
        nn1.setTextColor(ContextCompat.getColor(this, R.color.yescolor));
    }
    if(nn2.getText().toString().equals(aaa.get(d).toString())) {
        nn2.setTextColor(ContextCompat.getColor(this, R.color.yescolor));
    }
    if(nn3.getText().toString().equals(aaa.get(d).toString())) {
        nn3.setTextColor(ContextCompat.getColor(this, R.color.yescolor));
    }
}
 /*********************************************************************/
public void StandartSelect() {
    // Resets all three colours; in random mode it also records the finished question for group md,
    // with err1 telling whether it was wrong.
    TextView nn1 = findViewById(R.id.Number1);
    TextView nn2 = findViewById(R.id.Number2);
    TextView nn3 = findViewById(R.id.Number3);
    nn1.setTextColor(ContextCompat.getColor(this, R.color.myb_states));
    nn2.setTextColor(ContextCompat.getColor(this, R.color.myb_states));
    nn3.setTextColor(ContextCompat.getColor(this, R.color.myb_states));

    if(grn == -2) {
        try {
            ScoreModel db3 = new ScoreModel(this, sett_list[0]);
            db3.add2(md, md, 1, err1);

            db3.close();
        } catch (Exception e) {
            Log.d("SQL!", "Error: " + e.getMessage());
        }
    }
}
 /*********************************************************************/
public void Update() {
    LinearLayout pro = findViewById(R.id.progress);
    if(grn > -2) { //input progressbar
        // Integer progress: with sc = 3 and 12 words, pro1 = 100 - 300/12 = 75 and pro2 = 25, so
        // the done part gets weight 25 and the rest 75.
        int pro1 = 100 - (100 * sc / aa.size());
        int pro2 = 100 - pro1;
        LinearLayout ld = findViewById(R.id.sr1);
        LinearLayout ln = findViewById(R.id.sr2);
        LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(0, 100);
        LinearLayout.LayoutParams paramsr = new LinearLayout.LayoutParams(0, 100);
        paramsl.weight = pro2;
        paramsr.weight = 100 - pro2;
        ld.setLayoutParams(paramsl);
        ln.setLayoutParams(paramsr);
    } else pro.setVisibility(View.GONE);

//Here are the new questions:
    err1=0;
    Date date = new Date();
    // Seeded from the current time, so each Update uses a new draw sequence.
    Random rand = new Random(date.getTime());
    int d1,d2,d3;
    // In fixed-group mode the words are asked in order, so the next word is index sc.
    d=sc;
    if (grn == -2) { //if training groups is random
        d1=md; //backup previous group
        // The new group must differ from the previous one only while more than one learned group
        // has 4 words; otherwise no group could be drawn.
        int learnable=0;
        // The draw below rejects groups with fewer than four words, the previous group while
        // another learnable one exists, and, when grlearn is non-empty, any group outside it; for
        // the draw to finish, at least one allowed group must have four words.
        for (int g : grlearn) if (grcount.get(g)>=4) learnable++;
//Select new random group with 4-words
        do { md=rand.nextInt(grname.size()); //grname.size() - count groups
        } while((grcount.get(md)<4) ||
                ((md==d1) && (learnable>1)) ||
                (!grlearn.contains(md) && grlearn.size()>0) );
//md - rand new group number
        aaa.clear(); aa.clear(); tlt.clear();
        // Rebuilds the parallel lists from the new group, and the right word is then a random
        // index within it.
        for (int i=0;i<xyz.length;i++) {
            if (grname.get(md).equals(xyz[i][0])) {
                aa.add(xyz[i][1]);
                aaa.add(xyz[i][2]);
                if(tra[i][2] != null)  tlt.add(tra[i][2]);
                else tlt.add("");
            }
        }
        d=rand.nextInt(aaa.size());
//Start on the basis of the new data group
    }


    // A fixed group ends once sc reaches the group size: the result dialog is shown, and the level
    // result and error list are stored.
    if((sc == aaa.size()) && (grn > -2)) {
        finishing("end"); //It is the end of the group level
// Update group score
        try {
            ScoreModel db4 = new ScoreModel(this, sett_list[0]);
            db4.add5(grn,1,gamen,sc,er,gamen_old);
            db4.add6(grn,err_list);
            db4.close();
        } catch (Exception e) {
            Log.d("SQL!", "Error: " + e.getMessage());
        }
    } else {
        TextView mm = findViewById(R.id.Scr);
        mm.setText("" + sc);
        TextView er0 = findViewById(R.id.trans_word);
        er0.setText(tlt.get(d).toString());
        TextView er1 = findViewById(R.id.Err);
        er1.setText("" + er);

        ImageSwitcher sw=findViewById(R.id.switchere);
        // Three distractor indices, all different from each other and from d; these loops finish
        // only when the group has at least four words.
        do { d1=rand.nextInt(aaa.size());   //for buttons
        } while(d1==d);
        do { d2=rand.nextInt(aaa.size());
        } while(d2==d|d2==d1);
        do { d3=rand.nextInt(aaa.size());
        } while(d3==d|d3==d1|d3==d2);

        // The picture is the drawable named by the word's resource name from column 1.
        sw.setImageResource(getResources().getIdentifier(aa.get(d).toString(), "drawable", getPackageName()));

        TextView n1 = findViewById(R.id.Number1);
        n1.setText(aaa.get(d1).toString());
        TextView n2 = findViewById(R.id.Number2);
        n2.setText(aaa.get(d2).toString());
        TextView n3 = findViewById(R.id.Number3);
        n3.setText(aaa.get(d3).toString());
        // Since no distractor equals d, this always holds, and the right word overwrites one of
        // the three buttons at random; for example, rand 1 gives Number2.
        if(!(d==d1|d==d2|d==d3)) {
            // put the right answer on a random button
            TextView er3 = findViewById(this.getResources().getIdentifier("Number" + (rand.nextInt(3) + 1), "id", getPackageName()));
            er3.setText(aaa.get(d).toString());

        }
    }
}
 /*********************************************************************/
public void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) mediaPlayer.release();
}
 /*********************************************************************/
public void PlaySound(String word) {
    try {
        if (mediaPlayer != null)
            mediaPlayer.release();
        // Sounds are raw resources named by the word's resource name, or "no" for a wrong answer.
        int resID=getResources().getIdentifier("raw/"+word , null, getPackageName());
        mediaPlayer = MediaPlayer.create(Examples.this,resID);
        float settings_speed_f;
        // PlaybackParams needs API level 23, so older devices always play at normal speed.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The speed setting is a signed step in tenths: "+5" gives (10+5)/10 = 1.5, "-5" gives
            // 0.5, which is raised to 0.75, and "-10" gives 0, which becomes 0.5.
            settings_speed_f = (10 + Integer.parseInt((sett_list[4].toString()).replace("+",""))) / 10f;
            if(settings_speed_f == 0.5) settings_speed_f=0.75f;
            if(settings_speed_f < 0.1) settings_speed_f=0.5f;
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(settings_speed_f);
            if(settings_speed_f!=1.00f) mediaPlayer.setPlaybackParams(playbackParams); // 1.0f is normal speed, times faster or slower
        }
        // Any failure here, such as a missing resource or an unparsable speed setting, is printed
        // and the sound is skipped.
        mediaPlayer.start();
    } catch(Exception e) { e.printStackTrace(); }
}
/*************************************
 button "back" - go to back in activity
 ************************************/
@Override public void onBackPressed() {
    // Back ends the session through the same path as the last word, so a started session shows the
    // result dialog.
    finishing("stop");
}

/*********************************************************************************************************************/
public void finishing(String type) {
    // With no answered question the screen just closes; otherwise it reads the stored result again
    // and shows a dialog that cannot be cancelled.
    if(sc>0) {
        ScoreModel db4 = new ScoreModel(this, sett_list[0]);
        String[] newRes=db4.getRes2(grn);
        int lev_old=0,best_score_new=0;
        try {
            // String.valueOf turns a null entry into "null", which fails to parse and leaves the
            // value 0.
            lev_old = Integer.parseInt(String.valueOf(oldRes[2]));
        } catch(NumberFormatException nfe) {};
/****** get best score ****************************************/
        try {
            best_score_new = Integer.parseInt(String.valueOf(newRes[2]));
        } catch(NumberFormatException nfe) {};
        final ResDialog dd1 = new ResDialog(this, type, sc, er, best_score_new, lev_old, grn);
/**************************************************************************************************************************************/
        dd1.setCancelable(false);
        db4.close();
        dd1.show();
    } else {
        finish();
    }
}


    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LinearLayout ll = findViewById(R.id.main);
        TableLayout main_l1 = findViewById(R.id.main_l1);
        LinearLayout main_l2 = findViewById(R.id.main_l2);
        TableLayout.LayoutParams llp1_0 = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 0.5f);
        TableLayout.LayoutParams llp2_0 = new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 0.7f);
        TableLayout.LayoutParams llp1 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 0.7f);
        TableLayout.LayoutParams llp2 = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 0.5f);
        // The orientation is read from the current resources rather than from newConfig, so the
        // layout choice does not depend on the argument.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ll.setOrientation(LinearLayout.HORIZONTAL);
            // Landscape puts the two panels side by side with widths weighted 0.5 and 0.7;
            // portrait stacks them with heights weighted 0.7 and 0.5.
            main_l1.setLayoutParams(llp1_0);
            main_l2.setLayoutParams(llp2_0);
        }
        else {
            ll.setOrientation(LinearLayout.VERTICAL);
            main_l1.setLayoutParams(llp1);
            main_l2.setLayoutParams( llp2 );
        }
    }
@Override
protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the score and the error count are saved, and onCreate reads them back; the word lists
    // are rebuilt from the raw files in onCreate.
    outState.putInt("KEY_INT_VALUE_sc", this.sc);
    outState.putInt("KEY_INT_VALUE_er", this.er);


}
}
