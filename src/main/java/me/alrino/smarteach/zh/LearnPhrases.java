/*
 * Lists the phrases of one group in a table with their transcriptions and native translations, and
 * plays a phrase's sound when its row is tapped. onCreate loads two semicolon-separated files, one
 * for the learned language and one for the native language, whose lines pair by position. It fills
 * a spinner with the group names, and each selection sets grnum and calls Update. Update rebuilds
 * the phrase lists for grnum and redraws every table row. A toggle flips mode, which hides the
 * phrase column. The mode survives rotation through the saved instance state.
 */
package me.alrino.smarteach.zh;

import android.content.Context;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LearnPhrases  extends MyActivity {

    /**
     * Spinner position of the shown group. It also forms part of each sound name and decides
     * whether leaving shows an ad.
     */
    int grnum;
    MediaPlayer mediaPlayer;
    String[] sett_list = null;
    /**
     * Each row is one split line: group name, phrase, and an optional transcription. Unused rows
     * stay arrays of nulls, which never match a group name.
     */
    String entries[][] = new String[2000][4];
    /**
     * Row w holds the native text of phrase row w in column 1, so both files must keep the same
     * line order.
     */
    String translations[][] = new String[2000][4];

    /**
     * Parallel per-row lists for the current group. Update clears and refills them on every call,
     * so the lists built in onCreate are replaced once the spinner reports a selection.
     */
    ArrayList<String> wordTexts = new ArrayList<>();
    ArrayList<String> transcriptions = new ArrayList<>();
    ArrayList<String> nativeTexts = new ArrayList<>();
    /**
     * The spinner lists grname, while the header shows tgrname at the same position, so both files
     * must list their groups in the same order.
     */
    ArrayList<String> grname = new ArrayList<>();
    ArrayList<Integer> grcount = new ArrayList<>();
    ArrayList<String> tgrname = new ArrayList<>();
    ArrayList<Integer> tgrcount = new ArrayList<>();
    /**
     * Restored in onCreate and saved in onSaveInstanceState, so a rotation keeps the toggle state.
     */
    boolean mode = false;//true hides the phrase text

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn_phrases);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //---------ads---------
        try {
            if (!Choice.isAdsDisabled) {
                Choice.adsLoad(Choice.adId, this);
            }
        } catch (Exception  e) {e.printStackTrace();}
//===handle rotation==
        if(savedInstanceState != null) {
            mode = savedInstanceState.getBoolean("KEY_TEXT_VALUE_mode");
        }

        //------main group list read------
        try {
            SettModel model = new SettModel(LearnPhrases.this);
            // Element 0 and element 1 are the learned and native file suffixes. Element 0 also
            // picks the text alignment, and element 4 is the playback speed step.
            sett_list=model.getAllFormated4().clone();
            model.close();

            Map<String, Integer> map = new LinkedHashMap<>();
            Map<String, Integer> map2 = new LinkedHashMap<>();

            //1-st language
            InputStream is = getResources().openRawResource(getResources()
                    .getIdentifier("raw/aph_"+sett_list[0],  null , getPackageName()));
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String strLine;
            int i=0;
            while ((strLine = br.readLine()) != null)	{
                if (i < entries.length) {
                    // Lines are split on ';' rather than ',', so phrases can contain commas.
                    entries[i] = strLine.split(";");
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

            //2-nd language
            InputStream is1 = getResources().openRawResource(getResources()
                    .getIdentifier("raw/aph_"+sett_list[1],  null , getPackageName()));
            InputStreamReader isr1 = new InputStreamReader(is1);
            BufferedReader br1 = new BufferedReader(isr1);
            String strLine1;
            int i1=0;
            while ((strLine1 = br1.readLine()) != null)	{
                if (i1 < translations.length) {
                    // Only column 1 of these rows is used: it is the native text for the phrase on
                    // the same line number.
                    translations[i1] = strLine1.split(";");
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

        }catch (Exception e) {Log.i("MyError:",  "can't read file. " + e.getMessage());}
        // The intent value defaults to 1 and is used only for this first fill. Later fills use
        // grnum.
        final int groups =getIntent().getIntExtra("groups",1);
        //------------------ words to current group list ------

        for (int w=0;w <entries .length;w++)
            if(grname.get(groups).equals(entries[w][0])) {
                wordTexts.add(entries[w][1]);
                if(entries[w].length>2)
                    transcriptions.add("["+entries[w][2]+"]");
                else
                    transcriptions.add("");
                nativeTexts.add(translations[w][1]);
            }

        ImageView img = findViewById(R.id.switch_self);
        final TextView gr_name2 = findViewById(R.id.textViewGT);
        final Spinner spin = findViewById(R.id.spin);

        // The adapter is given grname itself, so the spinner positions match the group order of
        // the phrase file.
        MyCustomAdapter myCustomAdapter = new MyCustomAdapter(LearnPhrases.this, R.layout.spinner_normal, grname);

        spin.setAdapter(myCustomAdapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                gr_name2.setText(  Html.fromHtml( tgrname.get(position))   );
                // grnum must be set before Update, which filters the rows and names the sounds by
                // it.
                grnum=position;
                Update();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flipping the toggle redraws every row, so all phrases hide or show at once.
                mode= !mode ;
                Update();
            }
        });
    }//oncreate ends

    private void Update() {
        ImageView img = findViewById(R.id.switch_self);
        // The icon is refreshed on every redraw, so after a rotation it matches the restored mode.
        int swith_img_mode = mode  ?  R.drawable.switch_on : R.drawable.switch_off ;
        img.setImageResource( swith_img_mode);

        // Clearing first keeps rows from the previously shown group out of the table.
        wordTexts.clear();
        transcriptions.clear();
        nativeTexts.clear();

        for (int j2=0;j2 <entries.length;j2++)
            if(grname.get(grnum).equals(entries[j2][0])) {
                wordTexts.add(entries[j2][1]);
                if(entries[j2].length>2)
                    transcriptions.add("["+entries[j2][2]+"]");
                else
                    transcriptions.add("");
                // A missing native line or an unread translation file leaves null here, which
                // becomes an empty cell.
                if(translations[j2][1]!=null)
                    nativeTexts.add(translations[j2][1]);
                else
                    nativeTexts.add("");
            }

        TableLayout layout = findViewById(R.id.tableVerbs );
        // Old rows are dropped before new ones are added, so switching groups never stacks tables.
        layout.removeAllViewsInLayout();

        int t=0;
        for (int j1=0;j1 <wordTexts.size();j1++){
            // The visible number starts at 1, while the row tag j1 starts at 0.
            t=t+1;

            final TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.mainbtn2);
            row.setFocusable(true);
            row.setTag(j1);

            // Tapping a row resets the phrase cell to the normal text color, which reveals it in
            // hidden mode. It then plays the raw sound "ph" + grnum + "_" + tag; for example,
            // group 2, row 3 plays ph2_3.
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    ((TextView) row.getChildAt(1)).setTextColor(ContextCompat.getColor(getBaseContext(),R.color.textcolor));
                    String soundSelection="ph" + grnum + "_"+v.getTag();
                    PlaySound(soundSelection);
                }
            });
            TextView num = new TextView(this);
            num.setTextColor(ContextCompat.getColor(getBaseContext(),R.color.textcolor));
            num.setText(String.valueOf(t));
            num.setGravity(Gravity.CENTER);

            TextView txt = new TextView(this);
            // The native translation goes into the third column.
            txt.setText(nativeTexts.get(j1).toString());//FIRST TRANSLATE
            txt.setTextColor(ContextCompat.getColor(getBaseContext(),R.color.textcolor));
            txt.setTag(j1);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            //
            TextView txt1 = new TextView(this);
            // Html.fromHtml with a flags argument exists only from API 24, so older systems use
            // the one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt1.setText(Html
                        .fromHtml("<b>" + wordTexts.get(j1).toString() + "</b> <br>" + "<i>"
                                + transcriptions.get(j1).toString() + "</i>",Html.FROM_HTML_MODE_LEGACY));//SECOND TRANSLATE
            }else {
                txt1.setText(Html
                        .fromHtml("<b>" + wordTexts.get(j1).toString() + "</b> <br>" + "<i>"
                                + transcriptions.get(j1).toString() + "</i>"));//SECOND TRANSLATE
            }
            txt1.setTextColor(ContextCompat
                    .getColor(getBaseContext(),R.color.textcolor));
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            // For the ar, fa and iw language codes, the phrase text is centered horizontally
            // instead of taking the default alignment.
            if(sett_list[0].equals("ar") || sett_list[0].equals("fa") || sett_list[0].equals("iw"))
            txt1.setGravity(Gravity.CENTER_HORIZONTAL);
            //no text mode
            //
            if (mode) txt1.setTextColor(txt1.getDrawingCacheBackgroundColor());
            //
            TableRow.LayoutParams lp = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 1, 1, 1);
            // The add order fixes the child indices: 0 is the number, 1 the phrase and 2 the
            // translation. The row click depends on index 1 being the phrase.
            row.addView(num, lp);
            row.addView(txt1, lp);
            row.addView(txt, lp);

            layout.addView(row, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));

        }//for
    }//update

    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    //Play Sounds

    public void PlaySound(String soundSelection){
        try {

            if (mediaPlayer != null)
                mediaPlayer.release();
//--------------------------------------
            mediaPlayer = MediaPlayer.create(LearnPhrases.this, getResources().
                    getIdentifier("raw/"+soundSelection,
                            null , getPackageName()));
            // sound speed control
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                float spd =(Integer.parseInt(sett_list[4].toString().replace("+",""))+10)/10f;
                if (spd==0.5) spd=0.75f;
                if (spd<0.1) spd=0.5f;
                PlaybackParams params = new PlaybackParams();
                params.setSpeed(spd);
                if (spd!=1.0f) mediaPlayer.setPlaybackParams(params);
            }

            //-------------

            mediaPlayer.start();

        }catch (Exception e1) {e1.printStackTrace();}
    }

    /**
     * Spinner adapter that draws group names in orange. The closed spinner uses the spinner_normal
     * layout, and the open list uses spinner_row.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {


        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            // This is the same list object passed to super, so the labels always follow grname.
            this.arrayList1 = objects;
        }
        // It gets a View that displays in the drop down popup the data at the specified position

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // It gets a View that displays the data at the specified position in the Spinner
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getNormalView(position, convertView, parent);
        }


        ArrayList<String> arrayList1;

        //Here we also return the View that will be used to make the item more attractive
        public View getNormalView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused. Only the text of
            // the lang view is set.
            View spinnerElement =  getLayoutInflater().inflate(R.layout.spinner_normal, parent, false);
            TextView txt1 = spinnerElement.findViewById(R.id.lang);
            txt1.setText(arrayList1.get(position));
            txt1.setTextColor(Color.parseColor("#ff9900"));
            return spinnerElement;
        }

        //Here we also return the View that will be used to make the drop down item more attractive
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View spinnerElement =  getLayoutInflater().inflate(R.layout.spinner_row, parent, false);
            TextView txt = spinnerElement.findViewById(R.id.lang);
            txt.setText(arrayList1.get(position));
            txt.setTextColor(Color.parseColor("#ff9900"));
            return spinnerElement;
        }

    };

    public void onBackPressed(){
        // An ad is offered on leaving only when a group other than the first is selected and ads
        // are enabled.
        if (grnum > 0) {
            if (!Choice.isAdsDisabled) finishing();
            else finish();
        }
        else finish();
    }

    public void finishing(){
        // With a loaded interstitial the ad is shown and the screen closes. Otherwise a dialog
        // that cannot be cancelled is shown, and finish is not called here.
        if(Choice.interstitial!=null) {
            Choice.interstitial.show(LearnPhrases.this);
            finish();
        } else {
            ads_show customDialog = new ads_show(LearnPhrases.this);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(false);
            customDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate for the toggle state to come back after a
        // rotation.
        outState.putBoolean("KEY_TEXT_VALUE_mode", mode);
    }
}
