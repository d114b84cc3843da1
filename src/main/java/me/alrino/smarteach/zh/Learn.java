/*
 * Shows one word group as a slideshow of picture cards with spoken words. onCreate reads the
 * settings list and loads the comma-separated word file for the learned language, or its alphabet
 * file. When one is available, it also loads a native-language file whose lines pair with the word
 * lines by position. It then keeps only the chosen group's rows in four parallel lists. The prior
 * and next arrows move an index through those lists with wrap-around and call Update, which
 * redraws the progress bar, picture and texts, speaks the word after a delay and records a score
 * once enough cards have been shown. PlaySound keeps a single MediaPlayer, released before each
 * new sound and in onDestroy.
 */
package me.alrino.smarteach.zh;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Learn  extends MyActivity {

    /**
     * Position of the chosen group in grname. An intent value of -1 selects alphabet mode and is
     * turned into group 0 once the file prefix has been switched.
     */
    int groups;
    MediaPlayer mediaPlayer;
    String[] sett_list = null;
    /**
     * Each row is one split file line: group name, key used as both drawable and raw sound name,
     * word text, and an optional transcription. Rows past the end of the file stay arrays of
     * nulls, which the group filter never matches. Lines past 2000 are counted but not stored.
     */
    String entries[][] = new String[2000][4];
    /**
     * Row w is read as the translation of entries row w, so both files must list their words in
     * the same order.
     */
    String translations[][] = new String[2000][4];
    /**
     * These four lists are parallel: position i of each holds the key, text, bracketed
     * transcription and native text of the same card, and index points into all of them.
     */
    ArrayList<String> wordKeys = new ArrayList<>();
    ArrayList<String> wordTexts = new ArrayList<>();
    ArrayList<String> transcriptions = new ArrayList<>();
    ArrayList<String> nativeTexts = new ArrayList<>();
    ArrayList<String> grname = new ArrayList<>();
    /**
     * Group names and their line counts in first-seen order, because LinkedHashMap keeps insertion
     * order. For example, lines tagged a, a, b give names [a, b] and counts [2, 1]. The size of
     * grcount is the number of groups.
     */
    ArrayList<Integer> grcount = new ArrayList<>();
    ArrayList<String> tgrname = new ArrayList<>();
    ArrayList<Integer> tgrcount = new ArrayList<>();
    int index=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //ads
        try {
            if (!Choice.isAdsDisabled) {
                Choice.adsLoad(Choice.adId, this);
            }
        } catch (Exception  e) {e.printStackTrace();}

        groups =getIntent().getIntExtra("groups",0);

        try {
            SettModel model = new SettModel(Learn.this);
            // Element 0 is the suffix of the learned-language files and element 1 the suffix of
            // the native ones. Element 4 is read later as the playback speed step.
            sett_list=model.getAllFormated4().clone();
            model.close();

            Map<String, Integer> map = new LinkedHashMap<String, Integer>();
            Map<String, Integer> map2 = new LinkedHashMap<String, Integer>();

            //words
            String readGroups="raw/a_";
            //alphabet check
            if(groups==-1){groups=0;readGroups="raw/abc_";}
            InputStream is = getResources().openRawResource(getResources()
                    .getIdentifier(readGroups+sett_list[0],  null , getPackageName()));
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String strLine = "";
            int i=0;
            while ((strLine = br.readLine()) != null)	{
                if (i < entries.length) {
                    entries[i] = strLine.split(",");
                    Integer count = map.get(entries[i][0]);
                    if (count == null) count = 1;
                    else count++;
                    map.put(entries[i][0], count);
                }
                i++;
            }
            br.close();

            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                grname.add(entry.getKey());
                grcount.add(entry.getValue());
            }

            //translations
            boolean existTranslation=(getResources()
                    .getIdentifier(readGroups+sett_list[1],  null , getPackageName())>0);
            // The translation file is skipped when getIdentifier finds no such resource (it
            // returns 0) or when the native language is the same as the learned one.
            existTranslation  &= !sett_list[0].equals(sett_list[1]);
            //translate if exist and if not alphabet mode
            if ((!(readGroups.equals("raw/abc_"))) & existTranslation){
                InputStream is1 = getResources().openRawResource(getResources()
                        .getIdentifier(readGroups+sett_list[1],  null , getPackageName()));
                InputStreamReader isr1 = new InputStreamReader(is1);
                BufferedReader br1 = new BufferedReader(isr1);
                String strLine1 = "";
                int i1=0;
                while ((strLine1 = br1.readLine()) != null)	{
                    if (i1 < translations.length) {
                        translations[i1] = strLine1.split(",");
                        Integer count1 = map2.get(translations[i1][0]);
                        if (count1 == null) count1 = 1;
                        else count1++;
                        map2.put(translations[i1][0], count1);
                    }
                    i1++;
                }
                br1.close();

                for (Map.Entry<String, Integer> entry : map2.entrySet()) {
                    tgrname.add(entry.getKey());
                    tgrcount.add(entry.getValue());
                }

            }
        }catch (Exception e) {Log.i("MyError:",  "can't read file. " + e.getMessage());}

        //words for group
        for (int w=0;w <entries .length;w++)
            if(grname.get(groups).equals(entries[w][0])) {
                // Every one of the 2000 rows is scanned, so the group's cards keep their file
                // order.
                wordKeys.add(entries[w][1]);
                wordTexts.add(entries[w][2]);
                if(entries[w].length>3)
                    transcriptions.add("["+entries[w][3]+"]");
                else
                    transcriptions.add("");
                // When no translation file was read, the row is still the default array of nulls,
                // so the card gets an empty native text.
                if(translations[w][2]!=null)
                    nativeTexts.add(translations[w][2]);
                else
                    nativeTexts.add("");
            }

        ImageView gprior = findViewById(R.id.lPrior);
        ImageView gnext = findViewById(R.id.lNext);
        TableLayout table1 = findViewById(R.id.switchert);
        final ImageSwitcher gimage = findViewById(R.id.switcherl);
        final Animation provInLeft = AnimationUtils.loadAnimation(this, R.anim.left_to_center);
        final Animation provOutLeft = AnimationUtils.loadAnimation(this, R.anim.center_to_right);
        final Animation provInRight = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
        final Animation provOutRight = AnimationUtils.loadAnimation(this, R.anim.center_to_left);
        gimage.setVisibility(View.VISIBLE);

        gimage.setFactory(new ViewSwitcher.ViewFactory() {//Прежде чем можно будет использовать ImageSwitcher
            public View makeView() {//понадобится создать процедуру
                ImageView myView = new ImageView(Learn.this);

                myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                myView.setLayoutParams(new ImageSwitcher.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));

                return myView;
            }
        });

        // The first call must come after setFactory, because the switcher needs its views before
        // setImageResource can show a picture.
        Update();

        table1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the text table replays the card that is currently shown.
                PlaySound(wordKeys.get(index));
            }
        });

        gprior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The animations are set before Update because setImageResource runs the switch
                // with whichever pair is current.
                gimage.setInAnimation(provInLeft);
                gimage.setOutAnimation(provOutLeft);
                // Wraps around: with 5 words, prior from index 0 goes to 4, and next from 4 goes
                // back to 0.
                index = index>0 ? index-1 : wordKeys.size()-1;
                Update();
            }
        });

        gnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gimage.setInAnimation(provInRight);
                gimage.setOutAnimation(provOutRight);
                index =index<wordKeys.size()-1 ? index+1 : 0;
                Update();
            }
        });

    }//oncreate ends


    int shownCount = 0;
    public void Update(){

        // Counts every call, including the first one from onCreate. The score check and
        // onBackPressed both depend on this count.
        shownCount++;
        LinearLayout sr1 = findViewById (R.id.sr1);
        LinearLayout sr2 = findViewById (R.id.sr2);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
                0, 100);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                0, 100);
        // Integer progress split: with index 2 of 5 words, p2 gets 100 - 200/5 = 60 and p1 gets
        // 40. Both widths are 0, so the weights alone decide each bar's share.
        p2.weight = 100 - 100*index / wordKeys.size();

        p1.weight = 100 - p2.weight  ;
        sr1.setLayoutParams(p1);
        sr2.setLayoutParams(p2);

        ImageSwitcher gimage1 = findViewById(R.id.switcherl) ;
        // The picture is the drawable named after the card key.
        gimage1.setImageResource(getResources().getIdentifier(wordKeys.get(index),  "drawable" , getPackageName()));

        TextView textGL = findViewById(R.id.textLearn);
        TextView tGL = findViewById(R.id.transLearn);
        TextView NativeGL = findViewById(R.id.nativeLearn);

        NativeGL.setText(nativeTexts.get(index));

        textGL.setText(wordTexts.get(index));
        tGL.setText(transcriptions.get(index));

        //-----AUTO SOUND -----
        Handler handler = new Handler();
        // The half-second delay lets the switch animation start before the word is spoken; index
        // is read when the delay ends, so fast taps play only the word then shown. A closed screen
        // plays nothing.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isDestroyed()) PlaySound(wordKeys.get(index));
            }
        }, 500);
        // ------------------
        if(shownCount == wordKeys.size()+1) if(grcount.size()>1) {
            try {
                ScoreModel model2 = new ScoreModel(Learn.this, sett_list[0]);
                model2.add5(groups, 0, 0, wordKeys.size(), wordKeys.size(), 0);
                model2.close();
            }catch (Exception  e) {Log.d("SQL!","Error: " + e.getMessage());}

        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Frees the last player, since PlaySound only releases it when the next sound starts.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    //Play Sounds

    public void PlaySound(String soundSelection){
        try {

            // Releasing before creating keeps at most one player alive, so a new word cuts off the
            // previous one.
            if (mediaPlayer != null)
                mediaPlayer.release();
//--------------------------------------
            mediaPlayer = MediaPlayer.create(this, getResources().
                    getIdentifier("raw/"+soundSelection,
                            null , getPackageName()));
            // sound speed control
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // The setting is a signed step turned into a rate by (n + 10) / 10. "+5" gives
                // 1.5, "-5" gives 0.5, which is raised to 0.75, and "-10" gives 0, which becomes
                // 0.5. A parse failure falls into the catch, and nothing plays.
                float spd =(Integer.parseInt(sett_list[4].toString().replace("+",""))+10)/10f;
                if (spd==0.5) spd=0.75f;
                if (spd<0.1) spd=0.5f;
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(spd);
                // Normal speed leaves the player untouched. PlaybackParams needs API 23, hence the
                // version check.
                if (spd!=1.0f) mediaPlayer.setPlaybackParams(params);
            }
            //-------------
            mediaPlayer.start();

        }catch (Exception e1) {e1.printStackTrace();}
    }


    public void onBackPressed(){
        // The ad path is taken only after more than six cards have been shown and ads are enabled.
        if (shownCount > 6) {
            if (!Choice.isAdsDisabled) finishing();
            else finish();
        }
        else finish();
    }

    public void finishing(){
        // With a loaded interstitial the ad is shown and the screen closes. Otherwise a dialog
        // that cannot be cancelled is shown, and finish is not called here.
        if(Choice.interstitial!=null) {
            Choice.interstitial.show(Learn.this);
            finish();
        } else {
            ads_show customDialog = new ads_show(Learn.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }
}
