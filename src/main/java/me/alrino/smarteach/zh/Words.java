/*
 * Runs a word-spelling drill in which each round shows a picture and a translated word, and the
 * learner types the word in the learning language. onCreate reads the comma-separated rows of the
 * learning-language raw file into xyz and counts rows per group, in first-seen order, into grname
 * and grcount. It also reads the translation file's rows at the same line positions into tra. With
 * grn above -2, one group's rows are shown in file order with a progress bar, and the run ends
 * once each row is answered. With grn equal to -2, each Update draws a random group and word, and
 * SaveRes stores each answer at once. The Next listener changes sc, er and err1, and Update,
 * SaveRes and finishing all read them.
 */
package me.alrino.smarteach.zh;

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
import android.widget.EditText;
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
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Words extends MyActivity {
MediaPlayer mediaPlayer;//плеер звуков

/**
 * index is the position in aa, aaa and tlt of the word on screen; gamen and gamen_old come from
 * the intent and are passed on to add5.
 */
int index,gamen=1,gamen_old=0;//уровень до этого
String[] sett_list = null;
/**
 * grn of -2 selects random mode; any other value is used as an index into grname, and group holds
 * the group currently in use.
 */
int grn = -2,group;
/*ИГРОВОЕ ПОЛЕ*/
String[] oldRes={null,null,null};
Locale lang = new Locale("en", "US");
/**
 * For the current group, aa holds picture and sound resource names, aaa the expected answers and
 * tlt the translations, all in the same order.
 */
ArrayList<String> aa,aaa,tlt,grname;
ArrayList<Integer> grcount,grlearn;
/**
 * sc counts answered words whether right or wrong, er counts the wrong ones, and err1 is 1 after a
 * wrong answer and 0 after a right one.
 */
int sc=0,er=0,err1=0;//рез-т-верный,ошибки-ошибка3
/**
 * err_list holds the space-separated indexes of wrongly answered words and is stored by add6.
 */
String err_list="";
String[][] xyz,tra;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word);
      //------------------------------------  
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // File lines fill rows from index 0; lines past the 2000th are still read but not stored.
        xyz = new String[2000][4]; // строки словаря: группа, картинка, слово
        tra = new String[2000][4]; // строки перевода
		tlt =new ArrayList<String>();
		aa =new ArrayList<String>();
		aaa =new ArrayList<String>();
		grname =new ArrayList<String>(); // перечень уникальных групп
        grcount =new ArrayList<Integer>(); // сколько в каждой группе
		grlearn =new ArrayList<Integer>(); // группы для выбора
		
//===== ADS CODE =====
try {if (!Choice.isAdsDisabled) {
	Choice.adsLoad(Choice.adId, this);
}}catch(Exception e){e.printStackTrace();}				
//					
try {onConfigurationChanged(null);} catch (Exception e) {} 
final int mcolor=ContextCompat.getColor(Words.this, R.color.yescolor);			
final int ycolor=ContextCompat.getColor(Words.this, R.color.myb_states);			
final ImageView Next = findViewById(R.id.wNext);
final ImageSwitcher switcher=findViewById(R.id.switcherw);

Animation in = AnimationUtils.loadAnimation(this,R.anim.right_to_center); 
Animation out = AnimationUtils.loadAnimation(this,R.anim.center_to_left);

/*ИГРОВОЕ ПОЛЕ*/
gamen=getIntent().getIntExtra("level", 1);
gamen_old=getIntent().getIntExtra("level_old", 0);
grn=getIntent().getIntExtra("groups", -2);
grlearn=getIntent().getIntegerArrayListExtra("grlearn");

SettModel settModel=new SettModel(Words.this);
sett_list=settModel.getAllFormated4().clone();
settModel.close();

// This model is opened with the learning-language code and closed after oldRes has been read.
final ScoreModel scoreModel = new ScoreModel(Words.this, sett_list[0]);

if (sett_list.length>0) {
	// A code longer than two characters splits into a language and a country, so "enUS" becomes
	// Locale("en", "US").
	if (sett_list[0].length() > 2) {lang = new Locale(sett_list[0].substring(0, 2), sett_list[0].substring(2, sett_list[0].length()));}
	else {lang = new Locale(sett_list[0].substring(0, 2));}
	
	
	
  		try {
		        Map<String, Integer> groups = new LinkedHashMap<String, Integer>();
		        Integer i=0;
		
		  	    // The dictionary is the raw resource named "a_" followed by the learning-language
		  	    // code.
		  	    InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("raw/a_"+sett_list[0],null,getPackageName()));

				InputStreamReader inputreader = new InputStreamReader(inputStream);
		        BufferedReader buffreader = new BufferedReader(inputreader);
		        String line=buffreader.readLine();
		        
		        i=0;
		        while (line!=null){
		            if (i<xyz.length) {
				    xyz[i] = line.split(",");
				    // LinkedHashMap keeps groups in first-appearance order, so the indexes in grn
				    // and grlearn follow the order of the groups in the file.
				    groups.put(xyz[i][0], (groups.get(xyz[i][0])==null) ? 1: groups.get(xyz[i][0])+1);
					}
				    line=buffreader.readLine();
				    i++;
				}
				buffreader.close();

		        for(Map.Entry<String, Integer> entry: groups.entrySet()) {
		            grname.add(entry.getKey());
                    grcount.add(entry.getValue());
		        }

            //читаем перевод-----------------------------------------------------
		    int idT=getResources().getIdentifier("raw/a_"+sett_list[1],null,getPackageName());
		    // Translations are read only when the resource exists and its first two letters differ
		    // from the learning language; otherwise tra keeps its unfilled rows.
		    if (idT>0 && !sett_list[0].substring(0, 2).equals(sett_list[1].substring(0, 2))) {
		        inputStream = getResources().openRawResource(getResources().getIdentifier("raw/a_"+sett_list[1],null,getPackageName()));
				inputreader = new InputStreamReader(inputStream);
		        buffreader = new BufferedReader(inputreader);
		        line=buffreader.readLine();
			    i=0;
		        while (line!=null){
			        // Rows line up with xyz by line number, so the translation of row j is
			        // tra[j][2].
			        if (i<tra.length) {tra[i] = line.split(",");}
			        line=buffreader.readLine();
				    i++;
				}
				buffreader.close();}
		 } catch (Exception e) {Log.i("MyError:", "can't read file. "+e.getMessage());}
  
    } else {Log.i("ExamplesError:", "Learning lang is NULL");}
    
    oldRes=scoreModel.getRes3(grn);
	// In fixed-group mode the word lists are built once here; in random mode Update rebuilds them
	// for each word.
	if (grn>-2) {group=grn;
		for (int j=0; j<xyz.length; j++) { 
			if (grname.get(group).equals(xyz[j][0])){aa.add(xyz[j][1]);
					aaa.add(xyz[j][2]);if (tra[j][2]!=null){tlt.add(tra[j][2]);} else {tlt.add("");}}
		}
	
	}
//-----------------------------------------------------------

switcher.setVisibility(View.VISIBLE);
switcher.setInAnimation(in);
switcher.setOutAnimation(out);

switcher.setFactory(new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			ImageView myView = new ImageView(Words.this);
			myView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			myView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			return myView;
	}});
scoreModel.close(); 
// With sc still 0, this call shows the first word.
Update();  
 
Next.setOnClickListener(new View.OnClickListener() {				  
	@Override public void onClick(View vn) {
	final EditText inp= findViewById(R.id.editText);
	// Hyphens, spaces and case under the learning locale are ignored, so "Ice-cream" and "ice
	// cream" both become "icecream".
	String txtin= inp.getText().toString().replace("-", "").replace(" ", "").toLowerCase(lang);
	if (txtin.equals(aaa.get(index).replace("-", "").replace(" ", "").toLowerCase(lang))) 
			{
	    	// A correct answer plays the raw sound named like the picture.
	    	PlaySound(aa.get(index));	    	
			inp.setText("");sc++;err1=0;
			SaveRes();Update();			
			} else {err1=1;err_list+=(index+" ");PlaySound("no");
			inp.setTextColor(mcolor);inp.setText(aaa.get(index));Next.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
            
			@Override
            public void run() {
                inp.setTextColor(ycolor);
			    inp.setText("");
			    // A wrong answer still advances sc, so a fixed-group run ends after exactly
			    // aaa.size() answers.
			    er++;sc++;
			    SaveRes();
			    Update();
			    // Next stays disabled only when a fixed-group run has just reached its last word.
			    if ((sc<aaa.size() && grn>-2)||(grn==-2)) {
			    Next.setEnabled(true);
			    }}},1000);}}});
}

/**
 * Only random mode stores single answers here, passing the group twice, a count of 1 and err1 to
 * add3new.
 */
public void SaveRes(){  
if (grn==-2) {
	try {final ScoreModel scoreModel= new ScoreModel(Words.this, sett_list[0]);
			scoreModel.add3new(group, group, 1, err1); scoreModel.close();
			} catch (Exception e) { Log.d("SQL!", "Error: "+e.getMessage());}
			}
}

public void Update(){
LinearLayout progr=findViewById(R.id.progress);
if (grn>-2) {
			LinearLayout progr1=findViewById(R.id.sr1);
			LinearLayout progr2=findViewById(R.id.sr2);
			LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(0, 100);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 100);
			// The weights are integer percentages; with sc 3 of 10 words, sr2 gets 70 and sr1 gets
			// 30.
			params0.weight=100-sc*100/aa.size();
			params1.weight=100f-params0.weight;
			progr1.setLayoutParams(params1);
			progr2.setLayoutParams(params0);
} else {progr.setVisibility(View.GONE);}

	// In fixed-group mode the next word is simply the sc-th row of the group.
	index=sc;//число пройденных картинок
    //---make groups-------------
	if (grn==-2) {final Random rn = new Random(new Date().getTime());int lastGroup=group;
	// A group is redrawn until it has at least 4 words, differs from the previous group when more
	// than one group of grlearn has 4 words, and is in grlearn when grlearn is not empty.
	int learnable=0; for (int g : grlearn) if (grcount.get(g)>=4) learnable++;
	// index briefly holds a group number until it is reset to a word below; the loop needs at
	// least one group that meets the stated conditions in order to end.
	do {index=(group=rn.nextInt(grname.size()));} while ((grcount.get(index)<4)||(lastGroup==group && learnable>1)||(grlearn.contains(group)==false && grlearn.size()>0));
	aaa.clear();aa.clear();tlt.clear();
	for (int j=0;j<xyz.length;j++) { 
		if (grname.get(group).equals(xyz[j][0])){aa.add(xyz[j][1]);
		aaa.add(xyz[j][2]);if (tra[j][2]!=null){tlt.add(tra[j][2]);} else {tlt.add("");}}
	}
	// Any word of the drawn group can be picked, including the previous one.
	index=rn.nextInt(aaa.size());//выбор
	}

// After the last word of a fixed group, the result dialog is opened and the run totals and error
// list are stored.
if (sc==aaa.size() && grn>-2) {finishing("end");
			//вычислим результат--------------------------------		
			try {final ScoreModel scoreModel= new ScoreModel(Words.this, sett_list[0]);
			scoreModel.add5(grn, 3, gamen, sc, er, gamen_old);
			scoreModel.add6(grn, err_list);
			scoreModel.close(); } catch (Exception e) { Log.d("SQL!", "Error: "+e.getMessage());}
			//---------------------------------------------------
}

else {	TextView txtsc=findViewById(R.id.Scrw);txtsc.setText(""+sc);
txtsc=findViewById(R.id.Errw);txtsc.setText(""+er);
txtsc=findViewById(R.id.trans_word);txtsc.setText(tlt.get(index).toString());
final ImageSwitcher imgb=findViewById(R.id.switcherw);
	  // The picture is the drawable whose name is stored in aa.
	  int picId = getResources().getIdentifier(aa.get(index).toString(), "drawable", getPackageName());
	  imgb.setImageResource(picId);
	  }
}

@Override
public void onDestroy () { super.onDestroy(); if (mediaPlayer!=null) {mediaPlayer.release();}}
/**
 * The previous player is released before a new one is created for the raw resource named file, so
 * only one player is held at a time.
 */
public void PlaySound(String file) {
   try {  
	   if (mediaPlayer!=null)	{mediaPlayer.release();}
       mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("raw/"+file,null,getPackageName()));
       //--------------------------
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
       // Speed is (n + 10) / 10 for the signed setting n, so "+5" gives 1.5 and "-5" gives 0.5,
       // which is raised to 0.75; n = -10 gives 0, which becomes 0.5; 1.0 leaves playback
       // parameters untouched.
       float np=((Integer.parseInt(sett_list[4].toString().replace("+", "")))+10f)/10f;
       if (np==0.5f) {np=0.75f;};if (np<0.1f) {np=0.5f;}
       PlaybackParams myPlaybackParams = new PlaybackParams();if (np!=1.0f) {myPlaybackParams.setSpeed(np);mediaPlayer.setPlaybackParams(myPlaybackParams);}
       }
       //--------------------------
       mediaPlayer.start();
   } catch (Exception e) {e.printStackTrace();}
}


@Override
public void onBackPressed() {
finishing("stop");
}

/**
 * When any word was answered, a non-cancelable ResDialog shows sc, er and the new and old element
 * 2 scores, each taken as 0 if it does not parse; otherwise the activity just closes.
 */
public void finishing(String type) {
if (sc>0) {ScoreModel scoreModel = new ScoreModel(Words.this, sett_list[0]);String[] newRes = scoreModel.getRes3(grn);
int old=0,ne=0;
try{old=Integer.parseInt(oldRes[2]);} catch (NumberFormatException nfe) {} 
try{ne=Integer.parseInt(newRes[2]);} catch (NumberFormatException nfe) {}			 
ResDialog ResD=new ResDialog(this,type,sc,er,ne,old,grn);ResD.setCancelable(false);
scoreModel.close();ResD.show();} else {finish();}
}

/**
 * Landscape puts the two panes side by side with weights 0.3 and 0.5; portrait stacks them with
 * weights 0.5 and 0.3.
 */
@Override
public void onConfigurationChanged(Configuration myConfig) {
super.onConfigurationChanged(myConfig);
LinearLayout l= findViewById(R.id.main);TableLayout  l1=findViewById(R.id.main_l1);LinearLayout  l2=findViewById(R.id.main_l2);
TableLayout.LayoutParams params1L = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT, 0.3f);TableLayout.LayoutParams params2L = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT, 0.5f);
TableLayout.LayoutParams params1P = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);TableLayout.LayoutParams params2P = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0, 0.3f);
int orientation = getResources().getConfiguration().orientation;
if(orientation==Configuration.ORIENTATION_LANDSCAPE) {//альбомная
l.setOrientation(LinearLayout.HORIZONTAL);l1.setLayoutParams(params1L);l2.setLayoutParams(params2L);
} else {l.setOrientation(LinearLayout.VERTICAL);l1.setLayoutParams(params1P);l2.setLayoutParams(params2P);} 
}

}
