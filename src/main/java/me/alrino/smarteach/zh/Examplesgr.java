/*
 * Runs a picture quiz over one group of words. onCreate reads comma-separated raw files, keeps the
 * chosen group's rows as drawable and sound names (aa), words (aaa) and translations (tlt), and
 * shows three distinct words from the group. onStart starts a worker thread that steps through the
 * group's pictures, time seconds each, for six passes, and posts each view update to the UI thread
 * through mHandler. A tap on the table is checked against the picture on screen, read through
 * currentIndex. Once all three words are matched, the score is stored and finishing opens the
 * result dialog. The worker and the UI share isPaused and mIsRunning under mPauseLock, which lets
 * dialogs and onDestroy hold or release the worker.
 */
package me.alrino.smarteach.zh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public
class Examplesgr extends MyActivity {
/**
 * sett_list[0] and sett_list[1] name the two a_ raw files, and sett_list[4] holds the signed speed
 * step used by PlaySound; grn, read from the intent, selects the group.
 */
String[] sett_list = null; int d;  int gamen = 1; int gamen_old = 0;  int grn = -2;
	/**
	 * oldRes is the group's stored result row from before this session. err_list collects the
	 * index of each wrong tap, space separated, e.g. "2 5 ".
	 */
	String oldRes[] = {null,null,null};	  int sc; int er; String err_list ="";
	int currentIndex; MediaPlayer mediaPlayer;
	private Handler mHandler = new Handler();
	/**
	 * alrun lets onStart launch the worker only once per instance.
	 */
	private boolean mIsRunning; private boolean isPaused; private Object mPauseLock; private boolean alrun;
	/**
	 * Each array keeps at most 2000 split lines, and later lines are read but dropped. Unfilled
	 * rows stay four nulls: the group filter never matches them, and they give an empty
	 * translation.
	 */
	String[][] xyz = new String[2000][4]; String[][] tra = new String[2000][4];
	ArrayList<String> tlt = new ArrayList<String>();
	/**
	 * Parallel lists for one group: aa holds column 1, aaa holds column 2, and tlt holds the
	 * matching translation, so one index addresses all three.
	 */
	ArrayList<String> aa = new ArrayList<String>(); ArrayList<String> aaa = new ArrayList<String>();
	ArrayList<String> grname = new ArrayList<String>(); ArrayList<Integer> grcount = new ArrayList<Integer>();
	
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.examplegr); setVolumeControlStream(AudioManager.STREAM_MUSIC);
final int acolor = ContextCompat.getColor(this, R.color.textactivecolor);
try {
	if (!Choice.isAdsDisabled) { Choice.adsLoad(Choice.adId, this); }
		} catch (Exception e1) { e1.printStackTrace(); }
// The method reads orientation from the current resources rather than its argument, so null is
// accepted; this sizes the panels before loading.
try { onConfigurationChanged(null); } catch (Exception e) {}
gamen = getIntent().getIntExtra("level",1); gamen_old = getIntent().getIntExtra("level_old",0); grn = getIntent().getIntExtra("groups",-2);
SettModel settModel=new SettModel(this); sett_list=settModel.getAllFormated4().clone(); settModel.close();

if (sett_list.length > 0){
try { String s; int a = 0;
	// If no a_ resource exists for sett_list[0], getIdentifier returns 0, the open throws, and the
	// catch below only logs it.
	InputStream is = this.getResources().openRawResource(this.getResources().getIdentifier("raw/a_"+sett_list[0], null, this.getPackageName()));
	InputStreamReader iReader = new InputStreamReader(is); BufferedReader reader = new BufferedReader(iReader);
	Map<String, Integer> pos = new LinkedHashMap<String, Integer>();
	Integer count1 = 0;
    // Column 0 is the group name. The LinkedHashMap counts rows per group in first-seen order,
    // e.g. rows A, A, B give A=2, B=1.
    while ((s = reader.readLine()) != null) { if (a < xyz.length){ xyz[a] = s.split(","); count1 = pos.get(xyz[a][0]) == null ? 1 : pos.get(xyz[a][0]) + 1; pos.put(xyz[a][0], count1);} a++; }
    reader.close();
    for (Map.Entry<String, Integer> item : pos.entrySet()) { grname.add(item.getKey()); grcount.add(item.getValue()); }

	// على حسب حسب اللغتين
    int vs=this.getResources().getIdentifier("raw/a_"+sett_list[1], null, this.getPackageName());
    // Translations load only when the second resource exists and the two codes differ in their
    // first two characters. Otherwise every translation shown is empty.
    boolean isWLanguageLearn = vs > 0;    boolean isSameLanguage = sett_list[0].substring(0,2).equals(sett_list[1].substring(0,2));

    if (isWLanguageLearn&!isSameLanguage){
	is = this.getResources().openRawResource(vs); iReader = new InputStreamReader(is); reader = new BufferedReader(iReader); a = 0;
	while ((s = reader.readLine()) != null) { if (a < tra.length){ tra[a] = s.split(","); } a++; } reader.close(); } } catch (Exception e) { Log.i("MyError:", "can't read file. " +e.getMessage());  }
	} else { Log.i("ExamplesError:", "Learning lang is NULL"); }

	// Read before this session writes anything, so finishing can compare the old and new rows.
	ScoreModel scoreModel = new ScoreModel(Examplesgr.this,sett_list[0]);	oldRes = scoreModel.getRes1(grn);
	// Rows are paired by line index, so a translation must sit on the same line number of the
	// second file as its word.
	for (int i=0; i<xyz.length;i++) { if (grname.get(grn).equals(xyz[i][0])){ aa.add(xyz[i][1]); aaa.add(xyz[i][2]); if (tra[i][2] != null){ tlt.add(tra[i][2]);} else { tlt.add(""); } } }
	try { for (int i = 0; i < grname.size(); i++) { scoreModel.add1i(i, i); }
	scoreModel.close(); } catch (Exception e) { Log.d("SQL!", "Error: " + e.getMessage()); }
// Генерим случайное число для главного слова
    final Random rnd4 = new Random(new Date().getTime()); d    = rnd4.nextInt(aaa.size()); int d1, d2, d3;
// проверим что не совпадает с некоторыми из трех ниже
        { do d2 = rnd4.nextInt(aaa.size()); while (d2==d); }
        { do d3 = rnd4.nextInt(aaa.size()); while ((d3==d) | (d3==d2)); }
        { do d1 = rnd4.nextInt(aaa.size()); while ((d1==d) | (d1==d2) | (d1==d3)); }

// определяем текствью
final TextView tv=findViewById(R.id.textVar1); final TextView tv2=findViewById(R.id.textVar2); final TextView tv3=findViewById(R.id.textVar3);
  // The loops above keep d1, d2 and d3 distinct from each other and from d, which needs at least
  // four words in the group.
  tv.setText(aaa.get(d2).toString());
  tv2.setText(aaa.get(d3).toString());
  tv3.setText(aaa.get(d1).toString());

//Прикручиваем к ImageSwitcher ниже

// Load animations
Animation am1 = AnimationUtils.loadAnimation(this, R.anim.right_to_center);
Animation am2 = AnimationUtils.loadAnimation(this, R.anim.center_to_left);

// The factory below builds the switcher's image views; each one scales its picture to fit whole
// inside the full frame.
final ImageSwitcher imageSwitcher = findViewById(R.id.switcher);
    imageSwitcher.setVisibility(View.VISIBLE);
    imageSwitcher.setInAnimation(am1); imageSwitcher.setOutAnimation(am2);
    
    // Set Factory
    imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
        public View makeView() {
            final ImageView myView = new ImageView(Examplesgr.this);
            myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            myView.setLayoutParams(new ImageSwitcher.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
            return myView;
    	}
	});

    final TableLayout ll2 = findViewById(R.id.main_l2);
    ll2.setOnClickListener(new View.OnClickListener(){
        
		@Override public void onClick(View v){
		
		// Ok flags, not counters: a second tap on an already caught word leaves its flag at 1. So
		// sc reaches 3 only after each of the three labelled words has been tapped while its
		// picture was showing.
		if (aaa.get(currentIndex).equals(tv.getText())) { tv.setTextColor(acolor); ok1=1; PlaySound(aa.get(currentIndex));
    	}	else if (aaa.get(currentIndex).equals(tv2.getText())) { tv2.setTextColor(acolor); ok2=1; PlaySound(aa.get(currentIndex));
    	}	else if (aaa.get(currentIndex).equals(tv3.getText())) { tv3.setTextColor(acolor); ok3=1; PlaySound(aa.get(currentIndex));
    	}	else { er=er+1; err_list = err_list+currentIndex+" "; PlaySound("no"); } sc=ok1+ok2+ok3; TextView er1=findViewById(R.id.Errgr); er1.setText(""+er);
     	//Когда кол-во правильных ответов достигнуло (3-1)+1 -> показываем продолжить/закрыть
     if (sc>2) { ll2.setEnabled(false); int size = aaa.size();
      // The score is saved the moment the third word is caught, followed by the list of error
      // indices.
      try { ScoreModel scoreModel = new ScoreModel(imageSwitcher.getContext(), sett_list[0]); scoreModel.add5(grn, 2, gamen, size, er, gamen_old);
	  scoreModel.add6(grn, err_list); scoreModel.close(); } catch (Exception e) { Log.d("SQL!", "Error: " + e.getMessage()); }
      // The highlight stays on screen for 1.3 seconds before the result dialog opens on a live screen.
      mHandler.postDelayed(new Runnable() { @Override public void run() { if (mIsRunning) { finishing("end"); } } }, 1300); }	}	});

	// Closes the model opened for oldRes; the click handler opens its own.
	scoreModel.close(); }

@Override public void onStart(){
// onStart runs again after each return from the background, and alrun stops a second worker from
// starting then.
super.onStart(); if(!alrun) { alrun=true; final ImageSwitcher switcher = findViewById(R.id.switcher); mPauseLock = new Object();
	Thread thread = new Thread() { @Override public void run() { int site1=aaa.size(); int z=0;
        // The whole sequence plays 6 times. After that finishing("end") is handed to the UI
        // thread, where the result dialog can be made.
        while (z<6){  
        // Once onDestroy clears mIsRunning and wakes the thread, every remaining index is skipped
        // without waiting, and the loop falls through; finishing then runs only on a live screen.
        for(int i=0;i<site1;i++){  if (!mIsRunning) { continue; }  currentIndex=i;  synchronized (mPauseLock) {
       	
        mHandler.post(new Runnable() { @Override public void run(){
				// Runs on the UI thread and reads currentIndex when it runs, not when it was
				// posted.
				switcher.setImageResource(getResources().getIdentifier(aa.get(currentIndex), "drawable", getPackageName()));
				TextView trans_word=findViewById(R.id.trans_word); // показ текст сообщения
				trans_word.setText(tlt.get(currentIndex).toString());
				  LinearLayout sr1 = findViewById(R.id.sr1); LinearLayout sr2=findViewById(R.id.sr2);
              LinearLayout.LayoutParams sr2params = new LinearLayout.LayoutParams(0, 100);
              LinearLayout.LayoutParams sr1params = new LinearLayout.LayoutParams(0, 100);
              // With 10 words at index 3, sr1params gets weight 70 and sr2params 30. The params
              // are crossed on assignment, so sr1 gets 30 and grows through the pass while sr2
              // shrinks; integer division rounds down.
              sr1params.weight=100-currentIndex*100/aa.size();
              sr2params.weight=100-sr1params.weight;
              sr1.setLayoutParams(sr2params); sr2.setLayoutParams(sr1params);

		} });
        
              // Holding mPauseLock, the loop blocks while isPaused is set. onBackPressed and
              // finishing set the flag, and only the Continue button and onDestroy clear it and
              // call notifyAll.
              while (isPaused) { try { mPauseLock.wait(); } catch (InterruptedException e) {} }
           
            // A notifyAll from onDestroy cuts this timed wait short.
            try { if (mIsRunning) { mPauseLock.wait(time*1000); } } catch (InterruptedException e) { }   
            // If a pause began during the timed wait, the worker blocks until released, then gives
            // the same picture a full new interval.
            while (isPaused) { try { mPauseLock.wait(); } catch (InterruptedException e) {} try { if (mIsRunning) { mPauseLock.wait(time*1000); } } catch (InterruptedException e) { } }
        } } z++; } mHandler.post(new Runnable() { @Override public void run() { if (mIsRunning) { finishing("end"); } } }); }  };
        // The flag is set before start, so the worker's first check already sees it.
        mIsRunning = true;   thread.start();     }	}

/**
 * Leaving mid-game opens the pause dialog and halts the worker; after all three matches it does
 * nothing.
 */
@Override public void onPause() { super.onPause();   if (sc<=2 && !isFinishing()) {  onBackPressed(); } }

/**
 * Ends the worker: a paused one is woken, so it skips what is left instead of waiting for ever.
 */
@Override public void onDestroy() { super.onDestroy(); synchronized (mPauseLock) { mIsRunning = false; isPaused = false; mPauseLock.notifyAll(); }
if (mediaPlayer!= null){ mediaPlayer.release(); } }

/**
 * Only one player exists at a time. Any failure, such as MediaPlayer.create returning null for a
 * missing resource, is caught and printed.
 */
public void PlaySound(String soundName){ try { if (mediaPlayer!= null){ mediaPlayer.release(); }
mediaPlayer= MediaPlayer.create(this, this.getResources().getIdentifier("raw/"+soundName, null, this.getPackageName()));
// Speed is (step + 10) / 10 with "+" removed. "+5" gives 1.5, "-5" gives 0.5 and becomes 0.75, and
// "-10" gives 0 and becomes 0.5. A speed of 1.0 leaves the player untouched.
if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) { float mSpeed = (Integer.parseInt(sett_list[4].toString().replace("+","")) +10) / 10.0f;	if (mSpeed ==0.5){mSpeed = 0.75f;} if (mSpeed <0.1){mSpeed = 0.5f;} PlaybackParams myPlayBackParams = new PlaybackParams(); myPlayBackParams.setSpeed(mSpeed); if (mSpeed != 1.0f) { mediaPlayer.setPlaybackParams(myPlayBackParams); } }
mediaPlayer.start(); } catch(Exception e) { e.printStackTrace(); } } 

/**
 * The flag is set before the dialog appears, so the worker holds once its current wait ends.
 */
@Override public void onBackPressed(){ synchronized (mPauseLock) { isPaused = true; }
AlertDialog.Builder builder = new AlertDialog.Builder(this); builder.setMessage(getString(R.string.pause))
.setPositiveButton(getString(R.string.Button_close), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id){ Examplesgr.this.finish(); } })
.setNegativeButton(getString(R.string.Button_continue), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
				synchronized (mPauseLock){ isPaused = false; mPauseLock.notifyAll(); } } });
				AlertDialog alert = builder.create(); alert.show(); }

/**
 * Reached from both endings. Index 2 of each row is parsed as a whole number, and a null or
 * non-numeric value becomes 0 because parseInt throws NumberFormatException for both. The dialog
 * can't be dismissed with back.
 */
public void finishing(String type){
	synchronized (mPauseLock){ isPaused = true; }
	ScoreModel scoreModel = new ScoreModel(Examplesgr.this,sett_list[0]);
	String newRes[] = scoreModel.getRes1(grn);
	int s,s1;
		try { s1 = Integer.parseInt(oldRes[2]); } catch(NumberFormatException nfe) { s1 = 0; }
		try { s = Integer.parseInt(newRes[2]); } catch(NumberFormatException nfe) { s = 0; }
		ResDialog scd=new ResDialog(Examplesgr.this,type,aaa.size(),er,s,s1,grn); scd.setCancelable(false); scoreModel.close(); scd.show(); }

@Override public void onConfigurationChanged(Configuration newConfig) {
super.onConfigurationChanged(newConfig); LinearLayout ll = findViewById(R.id.main);
TableLayout ll1 = findViewById(R.id.main_l1); TableLayout ll2 = findViewById(R.id.main_l2);
TableLayout.LayoutParams ll2params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT, 0.7f);
TableLayout.LayoutParams ll1params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT, 0.5f);
TableLayout.LayoutParams ll1params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
TableLayout.LayoutParams ll2params2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
// In landscape the panels sit side by side with width weights 0.5 (main_l2) and 0.7 (main_l1). In
// portrait they stack with height weights 0.7 (main_l2) and 0.5 (main_l1).
Configuration config = getResources().getConfiguration(); if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){ ll.setOrientation(LinearLayout.HORIZONTAL); ll2.setLayoutParams(ll1params); ll1.setLayoutParams(ll2params);
} else { ll.setOrientation(LinearLayout.VERTICAL); ll2.setLayoutParams(ll2params2); ll1.setLayoutParams(ll1params2); } }

@Override protected void onSaveInstanceState( Bundle outState) { super.onSaveInstanceState(outState);
outState.putInt("KEY_INT_VALUE_sc",sc); outState.putInt("KEY_INT_VALUE_er",er); outState.putInt("KEY_INT_VALUE_ok1",ok1);  outState.putInt("KEY_INT_VALUE_ok2",ok2);
outState.putInt("KEY_INT_VALUE_ok3",ok3); outState.putInt("KEY_INT_VALUE_d",d); outState.putBoolean("KEY_BOOL_VALUE_mIsRunning",mIsRunning);
outState.putBoolean("KEY_BOOL_VALUE_alrun",alrun); outState.putBoolean("KEY_BOOL_VALUE_isPaused",isPaused); }

/**
 * time is the number of seconds each picture stays up. ok1, ok2 and ok3 mark whether tv, tv2 and
 * tv3 have been matched.
 */
int time=3; int ok1=0, ok2=0, ok3=0;

}
