/*
 * Shows the app's start screen: a dashboard card with totals, a study recommendation and shortcut
 * buttons, followed by one card per word category showing its exam progress. onCreate picks an
 * in-app billing helper based on the installer package and prepares ads. onResume reloads
 * settings, sets or cancels a daily reminder alarm, and reads the raw word list for the current
 * language (and optionally the translation language) to build the category names and counts.
 * Update then loads scores, computes totals and the recommendation into shared fields, and
 * rebuilds the grid through addDesk and addMenu, which read those fields. Tapping a card starts
 * another activity with the category index, name, counts and exam level as extras.
 */
package me.alrino.smarteach.zh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Choice extends MyActivity {

    int summ = 0;  										//total score over all categories
    int summw = 0;										//total learned words over all categories
    /**
     * Day thresholds for the review timers. A category at exam level 1 becomes due after eday1
     * days and one at level 2 after eday2 days, both counted from the last exam time in column 9;
     * Update and addMenu both use them.
     */
    int eday1=7;
    int eday2=30;

    /**
     * Cleared when the settings screen is opened and written to the saved-instance bundle under
     * KEY_TEXT_VALUE_old_lang.
     */
    String old_lang = "";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("KEY_TEXT_VALUE_old_lang", old_lang);

    }

    /**
     * At most one of these helpers is created in onCreate, chosen by the installer package; the
     * other two stay null.
     */
    iabGoogle mGoogle;
    iabAmazon mAmazon;
    iabSamsung mSamsung;

    /**
     * Recommendation text in HTML markup, computed by Update and shown by addDesk through
     * Html.fromHtml, so it may contain tags such as bold and font color.
     */
    String recom="Try general tests";

    String[][] smart_list=null ;   // per category: [1..3] scores, [8] learned words, [9] last exam time in ms, [10] exam level
    String[] sett_list=null ;  // [0] current language, [1] translation language, [2] progress display flag, [3] notifications flag
    /**
     * Each row is replaced by the comma-split fields of one line of the current language's word
     * list, so the inner length 4 is not enforced. Only the first 2000 lines are stored.
     */
    String[][] xyz = new String[2000][4];
    /**
     * Same layout as xyz, filled from the translation language's word list when that list exists
     * and differs from the current language.
     */
    String[][] tra = new String[2000][4];

    /**
     * Set to 1 by other code to ask for a theme refresh; onResume recreates the activity and
     * resets it to 0.
     */
    public static int upTheme=0;

    /**
     * Static ad state shared by every instance; interstitial is filled asynchronously by adsLoad
     * and can be null until a load succeeds.
     */
    public static InterstitialAd interstitial;
    public static AdRequest adRequest;
    public static String adId ="";
    public static Boolean isAdsDisabled = false;

    /**
     * Category names and word counts from the current language file, in first-seen order. The
     * index in these lists is the category index used for smart_list rows, icons and intent
     * extras. tgrname/tgrcount hold the same data from the translation file and are matched to
     * grname by position.
     */
    ArrayList<String> grname = new ArrayList<>();
    ArrayList<Integer> grcount = new ArrayList<>();
    ArrayList<String> tgrname = new ArrayList<>();
    ArrayList<Integer> tgrcount = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only sets up billing and ads here; the screen content is built in onResume, which runs
        // after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice);

        Log.d("IAB", "Iab initialize...");
        String installinfo="";

        try {
            // The installer name is null for apps not installed through a store, and in that case
            // no billing helper is created.
            installinfo=getPackageManager().getInstallerPackageName(getPackageName());
        }catch (Exception ignored){}

        if (installinfo!=null) {
            if (installinfo.equals("com.android.vending")){
                mGoogle = new iabGoogle(this);
                try {
                    mGoogle.purchaseRestore();
                } catch (Exception ignored){}
            }else if (installinfo.startsWith("com.amazon")){
                mAmazon = new iabAmazon(this);
                try {
                    mAmazon.setupIAPOnCreate();
                    mAmazon.onStart();
                    mAmazon.onResume();
                } catch (Exception ignored){}
            }else if (installinfo.equals("com.sec.android.app.samsungapps")){
                mSamsung = new iabSamsung(this);
                try {
                    mSamsung.onCreate();
                } catch (Exception ignored){}
            }
        }

        // isAdsDisabled is a static flag, so once set it suppresses ad setup for every later
        // onCreate in the same process.
        if (!isAdsDisabled) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // TV devices are detected by either the television or leanback feature, and they get
            // their own ad unit id.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) ||
                    getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                Log.d("TVCHECK", "Running on a TV Device");
                adId = "YOUR_TV_AD_UNIT_ID";
            } else {
                Log.d("TVCHECK", "Running on a non-TV Device");
                adId = "YOUR_AD_UNIT_ID";
            }
            // A single shared request is built here, although adsLoad builds a fresh request for
            // each load.
            adRequest = new AdRequest.Builder().build();
            Log.i("iabGoogle", "Init ADS enabled");
        } else {
            Log.i("iabGoogle", "Init ADS disabled");
        }

    }



    /**
     * Must run after onResume has filled grname and sett_list. The loop runs grname.size() times
     * and indexes smart_list by the same position, so the score table needs at least one row per
     * category. Any failure while loading settings or scores is swallowed and the previous arrays
     * are kept.
     */
    public void Update(){
        try {
            SettModel datasource1 = new SettModel(this);
            sett_list = datasource1.getAllFormated4().clone();
            datasource1.close();

            // Scores are stored per language, so the model is opened with the current language
            // code from sett_list[0].
            ScoreModel datasource = new ScoreModel(this,sett_list[0]);
            smart_list = datasource.getAllFormated5().clone();
            datasource.close();

        } catch (Exception e) {}

        // Index of the first category whose review is due, the first that was started but has a
        // zero total score, and the first never started. -1 means none found.
        int ideffday=-1;
        int idnextday=-1;
        int idstart=-1;

        // Totals are reset so repeated calls from onResume do not keep adding to old values.
        summ = 0;
        summw = 0;
        for (int i = 0; i < grname.size(); i++) {

            int ts=0;
            int ttim=0;

            // Learned words are counted only for categories marked as started in column 0.
            if ((smart_list[i][0]!=null) && (!smart_list[i][0].isEmpty())){summw = summw + Integer.parseInt(smart_list[i][8]);}

            if ((smart_list[i][1]!=null) && (!smart_list[i][1].isEmpty())){ts = ts + Integer.parseInt(smart_list[i][1]);}
            if ((smart_list[i][2]!=null) && (!smart_list[i][2].isEmpty())){ts = ts + Integer.parseInt(smart_list[i][2]);}
            if ((smart_list[i][3]!=null) && (!smart_list[i][3].isEmpty())){ts = ts + Integer.parseInt(smart_list[i][3]);}


            summ=summ+ts;

            // ts becomes the points still missing out of 300. For example, scores 100, 80 and 0
            // give ts = 180 and then 120. A value of exactly 300 means all three scores are zero
            // or empty.
            ts = 300 - ts;

            if ((smart_list[i][9]!=null) && (!smart_list[i][9].isEmpty())){
                 // Whole days since the last exam, from the difference of day numbers since the
                 // epoch. For example, an exam stamp in the afternoon of day 19000 checked on day
                 // 19007 gives 7, even if fewer than 168 hours have passed.
                 ttim = (int) (new Date().getTime() / DateUtils.DAY_IN_MILLIS) - (int) (Long.parseLong(smart_list[i][9])/DateUtils.DAY_IN_MILLIS);
                //nextexam
                if ((ideffday<0)&&(smart_list[i][10].equals("2"))&&(ttim>=eday2)){ideffday=i;}

                // A level-1 category is due after 7 days and a level-2 category after 30. Only the
                // first due category in list order is kept.
                if ((ideffday<0)&&(smart_list[i][10].equals("1"))&&(ttim>=eday1)){ideffday=i;}
            }

            //reexam
            if ((idnextday<0)&&(ts == 300)&&(smart_list[i][0]!=null)&&(!smart_list[i][0].isEmpty())){idnextday=i;}

            //newexam
            if ((idstart<0)&&(smart_list[i][0]==null)){idstart=i;}


            // The recommendation is rebuilt on every pass, and later assignments overwrite earlier
            // ones. The priority is therefore: due review, then zero-score retake, then unstarted
            // category, then the generic message. The generic message depends only on the last
            // category's ts. For example, with idstart = 4 and ideffday = 9, the card shows
            // category 9.
            if (ts<0){recom=getString(R.string.msg_c2);}else{recom=getString(R.string.msg_c1);}
            if (idstart>-1){recom="<b><font color='#ff9900'>"+grname.get(idstart).toUpperCase(Locale.getDefault())+"</font></b><br> "+getString(R.string.msg_s1);}
            if (idnextday>-1){recom="<b><font color='#ff9900'>"+grname.get(idnextday).toUpperCase(Locale.getDefault())+"</font></b><br> "+getString(R.string.msg_s2)+" - "+ getString(R.string.msg_s2_1);}
            if (ideffday>-1) {  recom = "<b><font color='#ff9900'>"+grname.get(ideffday).toUpperCase( Locale.getDefault())+"</font></b><br> "+getString(R.string.msg_s2)+" - "+ getString(R.string.msg_s2_1);}


        }

        GridLayout ll = findViewById(R.id.mainlayout);
        // The grid is emptied first so a repeated call replaces the dashboard and cards instead of
        // appending to them.
        ll.removeAllViewsInLayout();
        // The dashboard is added before the category cards so it occupies the first grid cell.
        addDesk(ll);

        String tdescr="";
        int count=0;

            for (int i = 0; i <  grname.size(); i++) {
                count = grcount.get(i);
                // When no translation list was loaded, the description stays empty for every card.
                if (tgrname.size()>0){tdescr = tgrname.get(i);}
                addMenu(i, grname.get(i), tdescr, "" + count, ll);
            }//for

    }

    /**
     * Builds the fixed 300x310 dp dashboard card from four stacked rows: the title bar with a
     * settings button, the totals (summw, summ), the recommendation, and the shortcut buttons. It
     * reads summ, summw, recom and sett_list, so Update must compute them first.
     */
    public void addDesk(GridLayout ll2){

        final LinearLayout bl1 = new LinearLayout(this);
        final LinearLayout bl2 = new LinearLayout(this);
        final LinearLayout bl5 = new LinearLayout(this);
        final LinearLayout bl6 = new LinearLayout(this);
        final LinearLayout bl3 = new LinearLayout(this);

        LinearLayout ll = new LinearLayout(this);
        TextView ch_lt = new TextView(this);
        ImageView ch_set = new ImageView(this);
        TextView tv1 = new TextView(this);
        TextView tv2 = new TextView(this);
        TextView tv3 = new TextView(this);

        Resources r = getResources();
        final float sd = r.getDisplayMetrics().density;
        Double df;
        int dpsd;
        LinearLayout.LayoutParams ll_params;
        LinearLayout.LayoutParams ll_w;

        ch_set.setBackgroundResource(R.drawable.mainbtn2);
        ch_set.setFocusable(true);
        ch_set.setImageResource(R.drawable.settings);
        ch_lt.setText(getString(R.string.app_name));

        // Pixel sizes come from dp times screen density plus 0.5, truncated to round to the
        // nearest pixel. For example, at density 2.0, 300 dp becomes 600.5 and then 600 px.
        ll.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * sd + 0.5f), (int) (310 * sd + 0.5f)));
        dpsd=(int)(15 * sd + 0.5f);
        ll.setPadding(0,0,0,dpsd);

        final GridLayout.LayoutParams params = new GridLayout.LayoutParams(ll.getLayoutParams());

        // The dashboard starts at grid row 0 and spans three rows, so the category cards flow
        // beside and below it.
        params.rowSpec = GridLayout.spec(0,3);

        ll.setLayoutParams(params);

        ll.setBackgroundResource(R.drawable.maindesk);

        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_w = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bl6.setLayoutParams(ll_params);  bl6.setOrientation(LinearLayout.VERTICAL);


        bl1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(30*sd+0.5f)));  bl1.setOrientation(LinearLayout.HORIZONTAL);
        bl2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(70*sd+0.5f))); bl2.setOrientation(LinearLayout.VERTICAL);
        bl3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(100*sd+0.5f))); bl3.setOrientation(LinearLayout.VERTICAL);
        bl5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(100*sd+0.5f))); bl5.setOrientation(LinearLayout.VERTICAL);

        ch_lt.setLayoutParams(ll_w);
        dpsd=(int)(15*sd+0.5f);
        ch_lt.setPadding(dpsd,0,0,0);
        ch_lt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ch_lt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MyriadProCondensed.ttf"));
        ch_lt.setTextColor(Color.WHITE);
        ch_lt.setGravity(Gravity.CENTER_VERTICAL);
        ch_lt.setBackgroundResource(R.drawable.topinfo);


        tv1.setLayoutParams(ll_params);
        tv1.setBackgroundResource(R.drawable.maininfo);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv1.setText(Html.fromHtml(getString(R.string.learned)+" <b>"+summw+"</b>"));
        tv1.setGravity(Gravity.CENTER);

        tv2.setLayoutParams(ll_params);
        tv2.setBackgroundResource(R.drawable.maininfo);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv2.setText(Html.fromHtml(getString(R.string.score)+" <b>"+summ+"</b>"));
        tv2.setGravity(Gravity.CENTER);

        // When the progress display setting is "false", the computed recommendation is replaced by
        // the generic message.
        if(sett_list[2].equals("false")){recom=getString(R.string.msg_c1);}
        tv3.setLayoutParams(ll_w);
        // dpsd is 15 dp in pixels here, so the side padding is three times that: 90 px at density
        // 2.0.
        tv3.setPadding(dpsd*3,0,dpsd*3,0);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv3.setText(Html.fromHtml(recom));
        tv3.setTextColor(getResources().getColor(R.color.textcolor));
        tv3.setGravity(Gravity.CENTER);


        final TextView tv4 = new TextView(this); // alphabet
        final TextView tv5 = new TextView(this); // phrasebook
        final TextView tv6 = new TextView(this); // general tests

        View.OnClickListener oclBtnOpen1 = new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(Choice.this, Learn.class);
                intent.putExtra("groups", -1);
                startActivity(intent);

            }
        };

        View.OnClickListener oclBtnOpen2 = new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(Choice.this, LearnPhrases.class);
                intent.putExtra("groups", 1);
                startActivity(intent);

            }
        };

        View.OnClickListener oclBtnOpen3 = new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(Choice.this, Scores.class);
                startActivity(intent);

            }
        };

        // Clearing old_lang before opening the settings screen marks that no previous language
        // value is held.
        View.OnClickListener oclBtnOpen0 = new View.OnClickListener() {
            public void onClick(View v) {
                old_lang = "";
                Intent intent = new Intent(Choice.this, Settings.class);
                startActivity(intent);
            }
        };



        ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * sd + 0.5f));
        tv4.setLayoutParams(ll_params);

        dpsd = (int)((15*sd+0.5f));

        // The right padding is 2.4 times 15 dp. At density 2.0, 15*2+0.5 truncates to 30, and
        // 30*2.4 gives 72 px.
        df = dpsd*2.4;
        dpsd=df.intValue();
        tv4.setPadding(0, 0, dpsd, 0);
        tv4.setBackgroundResource(R.drawable.mainbbtn2tv);
        tv4.setFocusable(true);
        tv4.setGravity(Gravity.CENTER_VERTICAL);
        tv4.setText(Html.fromHtml("<b>"+getString(R.string.alphabet)+"</b>"));

        // getIdentifier returns 0 when no raw resource has that name, so the alphabet button is
        // hidden for languages without an abc_ file.
        int resId4 = getResources().getIdentifier("raw/abc_" + sett_list[0], null, getPackageName());
        if (resId4 < 1){tv4.setVisibility(View.GONE);}

        tv5.setLayoutParams(ll_params);
        dpsd = (int)((15*sd+0.5f));
        df = dpsd*2.4;
        dpsd=df.intValue();
        tv5.setPadding(0, 0, dpsd, 0);
        tv5.setBackgroundResource(R.drawable.mainbbtn2tv);
        tv5.setFocusable(true);
        tv5.setGravity(Gravity.CENTER_VERTICAL);
        tv5.setText(Html.fromHtml("<b>"+getString(R.string.phrasebook)+"</b>"));

        // The phrasebook needs phrase files for both the current and the translation language; if
        // either is missing the button is hidden.
        int resId5 = getResources().getIdentifier("raw/aph_" + sett_list[0], null, getPackageName());
        int resId52 = getResources().getIdentifier("raw/aph_" + sett_list[1], null, getPackageName());
        if ((resId5 < 1)){//File does not exists
            tv5.setVisibility(View.GONE);
        }
        if ((resId52 < 1)){//File does not exists
            tv5.setVisibility(View.GONE);
        }


        tv6.setLayoutParams(ll_params);
        dpsd = (int)((15*sd+0.5f));
        df = dpsd*2.4;
        dpsd=df.intValue();
        tv6.setPadding(0, 0, dpsd, 0);
        tv6.setBackgroundResource(R.drawable.mainbbtn2tv);
        tv6.setFocusable(true);
        tv6.setGravity(Gravity.CENTER_VERTICAL);
        tv6.setText(Html.fromHtml("<b>"+getString(R.string.gtest)+"</b>"));

        ch_set.setOnClickListener(oclBtnOpen0);
        tv4.setOnClickListener(oclBtnOpen1);
        tv5.setOnClickListener(oclBtnOpen2);
        tv6.setOnClickListener(oclBtnOpen3);


        bl1.addView(ch_set);
        bl1.addView(ch_lt);

        dpsd=(int)(15*sd+0.5f);
        bl2.setPadding(dpsd,0,dpsd,0);
        bl2.addView(tv1);bl2.addView(tv2);
        bl3.addView(tv3);
        bl5.setPadding(dpsd,0,dpsd,0);
        bl5.addView(tv4);bl5.addView(tv5);bl5.addView(tv6);

        // The rows are stacked top to bottom in this order inside the vertical container.
        bl6.addView(bl1);bl6.addView(bl2);bl6.addView(bl3);bl6.addView(bl5);
        ll.addView(bl6);
        ll2.addView(ll);


    }//addDesk


    /**
     * Builds one 300x95 dp category card: icon, title with optional translated name, word count,
     * and an exam progress row. The card's tag holds the category index i, and bl1's tag holds the
     * exam level as a string. The click handler reads both tags back to fill the intent extras. It
     * indexes smart_list by i, so that row must exist.
     */
    public void addMenu(int i,String tabTitle,String tabDesc,String iCount,final GridLayout ll2){
        final int ii = i;

        final LinearLayout btnLayout = new LinearLayout(this);
        final LinearLayout bl1 = new LinearLayout(this);   // card content, its tag holds the exam level
        final LinearLayout bl2 = new LinearLayout(this);   // icon, title and word count
        final LinearLayout bl6 = new LinearLayout(this);   // exam progress row
        ImageView tv1 = new ImageView(this);
        TextView tv2 = new TextView(this);
        TextView tv3 = new TextView(this);

        Resources r = getResources();
        final float sd = r.getDisplayMetrics().density;
        LinearLayout.LayoutParams ll_params;
        int dpsd = (int)(5*sd+0.5f);
        int dpsd3 = (int)(3*sd+0.5f);

        btnLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * sd + 0.5f), (int)(95*sd+0.5f)));
        btnLayout.setPadding(dpsd,dpsd,dpsd,dpsd);
        btnLayout.setBackgroundResource(R.drawable.menu1active);
        btnLayout.setFocusable(true);
        // The click listener recovers the category index from this tag rather than from a captured
        // variable.
        btnLayout.setTag(i);

        // Icons are fixed per category position. Indexes above 41 get no image, but the icon slot
        // keeps its width.
        switch (i) {

            case 0:
                tv1.setImageResource(R.drawable.ch_col);
                break;
            case 1:
                tv1.setImageResource(R.drawable.ch_part1);
                break;
            case 2:
                tv1.setImageResource(R.drawable.ch_dan);
                break;
            case 3:
                tv1.setImageResource(R.drawable.ch_wan);
                break;
            case 4:
                tv1.setImageResource(R.drawable.ch_part2);
                break;
            case 5:
                tv1.setImageResource(R.drawable.ch_brd);
                break;
            case 6:
                tv1.setImageResource(R.drawable.ch_ins);
                break;
            case 7:
                tv1.setImageResource(R.drawable.ch_sea);
                break;
            case 8:
                tv1.setImageResource(R.drawable.ch_nat);
                break;
            case 9:
                tv1.setImageResource(R.drawable.ch_nph);
                break;
            case 10:
                tv1.setImageResource(R.drawable.ch_fru);
                break;
            case 11:
                tv1.setImageResource(R.drawable.ch_veg);
                break;
            case 12:
                tv1.setImageResource(R.drawable.ch_foo);
                break;
            case 13:
                tv1.setImageResource(R.drawable.ch_dis);
                break;
            case 14:
                tv1.setImageResource(R.drawable.ch_hou);
                break;
            case 15:
                tv1.setImageResource(R.drawable.ch_fur);
                break;
            case 16:
                tv1.setImageResource(R.drawable.ch_bat);
                break;
            case 17:
                tv1.setImageResource(R.drawable.ch_hap);
                break;
            case 18:
                tv1.setImageResource(R.drawable.ch_too);
                break;
            case 19:
                tv1.setImageResource(R.drawable.ch_off);
                break;
            case 20:
                tv1.setImageResource(R.drawable.ch_kan);
                break;
            case 21:
                tv1.setImageResource(R.drawable.ch_sch);
                break;
            case 22:
                tv1.setImageResource(R.drawable.ch_num);
                break;
            case 23:
                tv1.setImageResource(R.drawable.ch_geo);
                break;
            case 24:
                tv1.setImageResource(R.drawable.ch_mus);
                break;
            case 25:
                tv1.setImageResource(R.drawable.ch_shop);
                break;
            case 26:
                tv1.setImageResource(R.drawable.ch_clo);
                break;
            case 27:
                tv1.setImageResource(R.drawable.ch_sho);
                break;
            case 28:
                tv1.setImageResource(R.drawable.ch_toy);
                break;
            case 29:
                tv1.setImageResource(R.drawable.ch_inf);
                break;
            case 30:
                tv1.setImageResource(R.drawable.ch_tra);
                break;
            case 31:
                tv1.setImageResource(R.drawable.ch_trv);
                break;
            case 32:
                tv1.setImageResource(R.drawable.ch_ent);
                break;
            case 33:
                tv1.setImageResource(R.drawable.ch_it);
                break;
            case 34:
                tv1.setImageResource(R.drawable.ch_hum);
                break;
            case 35:
                tv1.setImageResource(R.drawable.ch_soc);
                break;
            case 36:
                tv1.setImageResource(R.drawable.ch_pro);
                break;
            case 37:
                tv1.setImageResource(R.drawable.ch_spo);
                break;
            case 38:
                tv1.setImageResource(R.drawable.ch_sam);
                break;
            case 39:
                tv1.setImageResource(R.drawable.ch_win);
                break;
            case 40:
                tv1.setImageResource(R.drawable.ch_pre);
                break;
            case 41:
                tv1.setImageResource(R.drawable.ch_ver);
                break;
            default:
                break;
        }


        bl1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bl1.setOrientation(LinearLayout.VERTICAL);

        bl2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * sd + 0.5f)));
        bl2.setOrientation(LinearLayout.HORIZONTAL);


        bl6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (30 * sd + 0.5f)));
        bl6.setOrientation(LinearLayout.HORIZONTAL);
        bl6.setGravity(Gravity.CENTER_VERTICAL);


        tv1.setLayoutParams(new LinearLayout.LayoutParams((int) (50 * sd + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));

        tv2.setLayoutParams(new LinearLayout.LayoutParams((int) (170 * sd + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        ll_params = new LinearLayout.LayoutParams((int) (60 * sd + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
        ll_params.setMargins(dpsd3, dpsd, 0, 0);
        tv3.setLayoutParams(ll_params);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);


        tv2.setText(Html.fromHtml("<b>" + tabTitle + "</b> <br>" + tabDesc));
        tv2.setGravity(Gravity.LEFT);
        tv2.setMaxLines(2);
        tv3.setGravity(Gravity.CENTER_HORIZONTAL);
        tv3.setText(getText(R.string.words) + "\n" + iCount);


        final View.OnClickListener oclBtnOpen = new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(Choice.this, MenuGroup.class);
                intent.putExtra("st", sett_list[2].toString());
                // Each extra uses the index parsed from the card tag, so grname, tgrname (when not
                // empty) and grcount must still line up with the index the card was built with.
                intent.putExtra("groups", Integer.parseInt(btnLayout.getTag().toString()));

                intent.putExtra("groups_name", grname.get(Integer.parseInt(btnLayout.getTag().toString())));
                intent.putExtra("groups_trans",(tgrname.size()>0)? tgrname.get(Integer.parseInt(btnLayout.getTag().toString())) : "");
                intent.putExtra("words_count", grcount.get(Integer.parseInt(btnLayout.getTag().toString())).toString());

                // Child 0 of the card is bl1, whose tag carries the level computed below. Level 0,
                // for a never-examined category, is sent as 1.
                int level = Integer.parseInt((btnLayout.getChildAt(0).getTag().toString()));
                intent.putExtra("level", (level>=1)? level : 1);

                startActivity(intent);

            }
        };

        // Default level for categories that have no exam level in column 10.
        bl1.setTag("0");

        LinearLayout lp1 = new LinearLayout(this);
        LinearLayout lp2 = new LinearLayout(this);

        LinearLayout lp3 = new LinearLayout(this);
        LinearLayout lp4 = new LinearLayout(this);

        lp1.setBackgroundColor(ContextCompat.getColor(this, R.color.yescolor));
        lp3.setBackgroundColor(ContextCompat.getColor(this, R.color.yescolor));
        lp2.setBackgroundColor(ContextCompat.getColor(this, R.color.background));
        lp4.setBackgroundColor(ContextCompat.getColor(this, R.color.background));

        // filled and empty parts of the two progress bars
        LinearLayout.LayoutParams lp1_params = new LinearLayout.LayoutParams(0, dpsd);
        LinearLayout.LayoutParams lp2_params = new LinearLayout.LayoutParams(0, dpsd);
        LinearLayout.LayoutParams lp3_params = new LinearLayout.LayoutParams(0, dpsd);
        LinearLayout.LayoutParams lp4_params = new LinearLayout.LayoutParams(0, dpsd);


        final LinearLayout layoutBar = new LinearLayout(this);
        layoutBar.setOrientation(LinearLayout.HORIZONTAL);


        final ImageView ivTBG = new ImageView(this);

        final LinearLayout ll1 = new LinearLayout(this);

        ll1.setGravity(Gravity.CENTER_VERTICAL);

        ll1.addView(lp1);
        ll1.addView(lp2);

        final ImageView ivTEN = new ImageView(this);

        final LinearLayout ll2a = new LinearLayout(this);
        ll2a.setGravity(Gravity.CENTER_VERTICAL);
        ll2a.addView(lp3);
        ll2a.addView(lp4);

        final ImageView ivTTW = new ImageView(this);

        // The icons are square, three times 5 dp. The first bar is 9 times 5 dp wide and the
        // second 28 times, matching the 7- and 30-day spans.
        int barHeight = dpsd*3;
        LinearLayout.LayoutParams ll_icon = new LinearLayout.LayoutParams(barHeight, barHeight);

        ivTBG.setLayoutParams(ll_icon);
        ivTEN.setLayoutParams(ll_icon);
        ivTTW.setLayoutParams(ll_icon);

        ll1.setLayoutParams(new LinearLayout.LayoutParams(dpsd * 9, barHeight));
        ll2a.setLayoutParams(new LinearLayout.LayoutParams(dpsd * 28, barHeight));


        layoutBar.addView(ivTBG);
        layoutBar.addView(ll1);
        layoutBar.addView(ivTEN);
        layoutBar.addView(ll2a);
        layoutBar.addView(ivTTW);

        ivTBG.setImageResource(R.drawable.test0);
        ivTEN.setImageResource(R.drawable.test0);
        ivTTW.setImageResource(R.drawable.test0);

        // Started categories get a different card background.
        if ((smart_list[ii][0]!=null)&& (!smart_list[ii][0].isEmpty())){btnLayout.setBackgroundResource(R.drawable.menu11active);}

        lp1_params.weight=0;
        lp3_params.weight=0;

        int ttim = 0;

        // Column 9 is parsed whenever column 10 is set, so a row with a level must also hold a
        // numeric exam timestamp.
        if ((smart_list[ii][10]!=null)&& (!smart_list[ii][10].isEmpty())){
            ttim = (int) (new Date().getTime() / DateUtils.DAY_IN_MILLIS) - (int) (Long.parseLong(smart_list[ii][9])/DateUtils.DAY_IN_MILLIS);

            if ((smart_list[ii][1]!=null)&& (!smart_list[ii][1].isEmpty())){Integer.parseInt(smart_list[ii][1]);}
            if ((smart_list[ii][2]!=null)&& (!smart_list[ii][2].isEmpty())){Integer.parseInt(smart_list[ii][2]);}
            if ((smart_list[ii][3]!=null)&& (!smart_list[ii][3].isEmpty())){Integer.parseInt(smart_list[ii][3]);}

            // Level 3 shows everything complete: both bars full and all three icons marked.
            if (smart_list[ii][10].equals("3")) {
                bl1.setTag("3");

                lp1_params.weight=100;
                lp3_params.weight=100;

                ivTBG.setImageResource(R.drawable.test2);
                ivTEN.setImageResource(R.drawable.test2);
                ivTTW.setImageResource(R.drawable.test2);

            }

            if (smart_list[ii][10].equals("2")) {
                bl1.setTag("2");
                // At level 2 the first bar is full and the second fills over 30 days. For example,
                // 12 days after the exam gives basei = 18, 18*100/30 = 60, and a weight of 40.
                // Once 30 days have passed the card is treated as level 3 and the last icon
                // changes.
                int basei = eday2-ttim;

                lp1_params.weight=100;

                ivTBG.setImageResource(R.drawable.test2);
                ivTEN.setImageResource(R.drawable.test2);


                // Once basei reaches 0 the bar is full; later days keep it full.
                lp3_params.weight=100-((Math.max(basei,0)*100)/eday2);

                if (basei<=0){bl1.setTag("3");ivTTW.setImageResource(R.drawable.test3);}


            }

            if (smart_list[ii][10].equals("1")) {
                bl1.setTag("1");
                // At level 1 the first bar fills over 7 days. For example, after 3 days basei = 4,
                // 4*100/7 = 57 by integer division, and the weight is 43. After 7 days the level
                // shown and sent becomes 2.
                int basei = eday1-ttim;

                ivTBG.setImageResource(R.drawable.test2);
                lp1_params.weight=100-((Math.max(basei,0)*100)/eday1);

                if (basei<=0){bl1.setTag("2");ivTEN.setImageResource(R.drawable.test3);}
            }


        }

        // The empty part takes the remaining weight, so each pair always sums to 100.
        lp2_params.weight=100-lp1_params.weight;
        lp4_params.weight=100-lp3_params.weight;
        lp1.setLayoutParams(lp1_params);
        lp2.setLayoutParams(lp2_params);
        lp3.setLayoutParams(lp3_params);
        lp4.setLayoutParams(lp4_params);


        final TextView mbtitle = new TextView(this);
        mbtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        final LinearLayout.LayoutParams menuBtnParams = new LinearLayout.LayoutParams((int) (50 * sd + 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
        mbtitle.setLayoutParams(menuBtnParams);
        mbtitle.setGravity(Gravity.CENTER);
        // Shows the level from bl1's tag out of three. For example, the tag "2" gives "2/3". It
        // must run after the level checks above, which may raise the tag.
        mbtitle.setText (getText(R.string.exam)+"\n"+bl1.getTag() +"/3");
        bl6.addView(mbtitle);

        bl6.addView(layoutBar);

        btnLayout.setOnClickListener(oclBtnOpen);

        bl2.addView(tv1);
        bl2.addView(tv2);
        bl2.addView(tv3);

        bl1.addView(bl2);

        // With progress display off, the progress row is left out and the title row grows to 80 dp
        // with up to four lines.
        if(sett_list[2].equals("false")){
            bl2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (80 * sd + 0.5f)));
            tv2.setMaxLines(4);
        }else{
            bl1.addView(bl6);
        }


        btnLayout.addView(bl1);
        ll2.addView(btnLayout);

        // The cast works because GridLayout replaces the LinearLayout params with its own type
        // when the card is added. The margins must therefore be set after addView.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) btnLayout.getLayoutParams();
        params.setMargins(dpsd3, dpsd3, dpsd3, dpsd3);
        btnLayout.setLayoutParams(params);


    }

    @Override
    public void onDestroy() {super.onDestroy(); }

    @Override
    public void onResume() {
        super.onResume();
        // recreate() is only scheduled, so the rest of this method still runs on the current
        // instance.
        if (upTheme==1){
            recreate();
            upTheme=0;
        }
        SettModel datasource1 = new SettModel(this);
        sett_list = datasource1.getAllFormated4().clone();
        datasource1.close();



        // A null language means settings were never chosen, and the user is sent to the settings
        // screen instead.
        if (sett_list[0]!=null) {


            //ALARM
            long cyc = AlarmManager.INTERVAL_DAY;

            int hour = 19;

            // Request code 0 with the same target intent gives the same PendingIntent each time.
            // That lets a repeat call replace the existing alarm and lets cancel remove it.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, NoteOneStart.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (sett_list[3].equals("true")){

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                // Both branches target 19:00. In 12-hour mode it is set as 7 PM.
                if (DateFormat.is24HourFormat(getBaseContext())) {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                } else {
                    calendar.set(Calendar.AM_PM, Calendar.PM);
                    calendar.set(Calendar.HOUR, 7);
                }

                calendar.set(Calendar.MINUTE, 0);

                // If 19:00 has already passed today, the first alarm moves to tomorrow so it does
                // not fire right away.
                if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                    calendar.add(Calendar.DATE, 1);
                }
                // repeat once a day
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        cyc, pi);

            }else{
                //cancelAlarm
                am.cancel(pi);
            }



            // Counts lines per group name from the first comma-separated field, keeping first-seen
            // order. For example, the lines "Colors,..", "Colors,..", "Family,.." give grname
            // [Colors, Family] and grcount [2, 1]. Lines past 2000 are read but not counted.
            Map<String, Integer> unique = new LinkedHashMap<>();


            try {
                Map<String,Integer> unique2 = new LinkedHashMap<>();
                // If no a_ resource exists for the language, getIdentifier returns 0 and
                // openRawResource throws. The catch below then leaves the previous lists in place.
                InputStream shstream = getResources().openRawResource(getResources().getIdentifier("raw/a_" + sett_list[0], null, getPackageName()));

                InputStreamReader ir = new InputStreamReader(shstream);
                BufferedReader br = new BufferedReader(ir);
                String line ="";
                int i=0;
                while ((line = br.readLine()) != null) {

                    if (i<xyz.length) {
                        xyz[i] = line.split(",");

                        if (unique.get(xyz[i][0]) == null) {
                            unique.put(xyz[i][0], 1);
                        } else {
                            unique.put(xyz[i][0], unique.get(xyz[i][0]) + 1);
                        }
                    }

                    i++;

                }
                br.close();


                // The old lists are cleared only after the whole file has been read, so a read
                // failure keeps the previous categories.
                grname.clear();
                grcount.clear();

                for(Map.Entry<String, Integer> mapping : unique.entrySet()){
                    grname.add(mapping.getKey());
                    grcount.add(mapping.getValue());

                }

                tgrname.clear();
                tgrcount.clear();

                int resId = getResources().getIdentifier("raw/a_" + sett_list[1], null, getPackageName());

                // The non-short-circuit & evaluates both sides. The translation list is loaded
                // only when its resource exists and the two languages differ; otherwise tgrname
                // stays empty.
                if ((resId > 0)&(!sett_list[0].equals(sett_list[1]))) {

                    InputStream tshstream = getResources().openRawResource(resId);
                    InputStreamReader ir3 = new InputStreamReader(tshstream);
                    BufferedReader br3 = new BufferedReader(ir3);
                    String line2 = "";
                    int j=0;

                    while ((line2 = br3.readLine()) != null) {

                        if (j < tra.length) {
                            tra[j] = line2.split(",");
                            if (unique2.get(tra[j][0]) == null) {
                                unique2.put(tra[j][0], 1);
                            } else {
                                unique2.put(tra[j][0], unique2.get(tra[j][0]) + 1);
                            }
                        }
                        j++;
                    }
                    br3.close();


                    for(Map.Entry<String, Integer> mapping : unique2.entrySet()){
                        tgrname.add(mapping.getKey());
                        tgrcount.add(mapping.getValue());


                    }
                }
            } catch (Exception e) {
                Log.i("MyError:", "can't read file. " + e.getMessage());
            }


            // Update runs even after a read failure and then uses whatever category lists are
            // currently held.
            Update();
        } else {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
        }
    }



    /**
     * Starts an asynchronous interstitial load with a new request. The result reaches the shared
     * static field only when a callback fires, so callers must check interstitial for null before
     * showing it.
     */
    public static void adsLoad(String adId, Context cw){

        InterstitialAd.load(cw, adId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {

                        interstitial = interstitialAd;

                        Log.i("AdsR", "ads Loaded");

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load clears any previously loaded ad, so a stale ad is not
                        // shown.
                        interstitial = null;

                    }
                });

    }




}
