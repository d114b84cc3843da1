/*
 * Runs the settings screen for choosing a spoken language, a speech-rate offset and three switch
 * states. onCreate builds a sorted label-to-code map from the bundled language resources and fills
 * the language spinner from it. It restores earlier choices from SettModel or from saved instance
 * state and wires the toggle images and the store buttons. The three switch states live as strings
 * in fields, and update redraws them after each change. Before the buttons are wired, onCreate
 * reads every language's word file and optional abc file, only logging bad lines or line-count
 * mismatches. Choices are written back through savedata when leaving by back or by the alt button;
 * the rate button leaves without saving.
 */
package me.alrino.smarteach.zh;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shares state between onCreate, the listeners and savedata through its fields; the switch strings
 * are set non-null on both restore branches of onCreate before update or any toggle can run.
 */
public class Settings extends MyActivity {
    SettModel smodel;
    /**
     * Code of this app's own language, used for the fixed flag at image_l and passed as the second
     * argument of add4lang.
     */
    String LLANG = "zh";
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Maps spinner label to raw resource suffix, e.g. the label built for a_enus maps to "enus";
     * as a TreeMap its keys come out sorted, which fixes the spinner order and the order of the
     * verification pass.
     */
    Map<String, String> grmap = new TreeMap<String, String>(map);
    /**
     * Each holds "true" or "false", and sw_dark may also hold "auto"; update reads them to pick
     * the switch images.
     */
    String sw_smart, sw_notif, sw_dark;
    TextView txtLang, txtLang2;

    iabGoogle mGoogle;
    iabAmazon mAmazon;
    iabSamsung mSamsung;
    public static LinearLayout btnNoAds;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Switch states kept across recreation by onSaveInstanceState; below, they win over stored
        // settings only while non-null.
        if (savedInstanceState != null) {
            sw_smart = savedInstanceState.getString("KEY_TEXT_VALUE_sw_smart");
            sw_notif = savedInstanceState.getString("KEY_TEXT_VALUE_sw_notif");
            sw_dark = savedInstanceState.getString("KEY_TEXT_VALUE_sw_dark");
        }

        ImageView imSwitchSmart = findViewById(R.id.switch_smart);
        ImageView imSwitchNotif = findViewById(R.id.switch_notif);
        ImageView imSwitchDark = findViewById(R.id.switch_dark);

        LinearLayout btnLayRate = findViewById(R.id.Button_rate);
        LinearLayout btnLayShare = findViewById(R.id.Button_share);
        LinearLayout btnLayAlt = findViewById(R.id.alt);
        smodel = new SettModel(this);
        btnNoAds = findViewById(R.id.Button_noads);
        // Stays empty if the lookup throws; the platform call itself can return null, which the
        // null test below sends past every store branch.
        String installer = "";
        try {
            installer = getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Exception e) {
        }
        // Only the billing helper matching the installer is created, so the other two stay null;
        // the no-ads button later reaches them under the same installer tests.
        if (installer != null) {
            if (installer.equals("com.android.vending")) {
                mGoogle = new iabGoogle(this);
                // Disable ADS
                try {
                    mGoogle.purchaseRestore();
                } catch (Exception e) {
                }
            } else if (installer.startsWith("com.amazon")) {
                mAmazon = new iabAmazon(this);
                try {
                    mAmazon.setupIAPOnCreate();
                    mAmazon.onStart();
                    mAmazon.onResume();
                } catch (Exception e) {
                }

            } else if (installer.equals("com.sec.android.app.samsungapps")) {
                mSamsung = new iabSamsung(this);
                try {
                    mSamsung.onCreate();
                } catch (Exception e) {
                }
            }
        }

        // Finds languages from raw resources named a_<code>, e.g. a_enus gives code "enus",
        // Locale("en","us") and a key of the upper-cased language name plus the country name,
        // while a_de gives Locale("de") and a key ending in a space because its display country is
        // empty.
        Field[] fields = R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            if (fields[count].getName().startsWith("a_") == false)
                continue;
            String dataraw = fields[count].getName().replace("a_", "");
            Locale l;
            if (dataraw.length() > 2) {
                l = new Locale(dataraw.substring(0, 2), dataraw.substring(2, dataraw.length()));
            } else {
                l = new Locale(dataraw.substring(0, 2));
            }
            // A locale whose ISO3 country is MNE gets the suffix " (latin)" instead of its country
            // name; display names come out in the device's language.
            if (l.getISO3Country().equals("MNE"))
                grmap.put(l.getDisplayLanguage().toUpperCase(Locale.getDefault()) + " (latin)", dataraw);
            else
                grmap.put(l.getDisplayLanguage().toUpperCase(Locale.getDefault()) + " " + l.getDisplayCountry(), dataraw);
        }

        Spinner spin = findViewById(R.id.spin_t);
        // The adapter receives a snapshot of grmap's sorted keys, so its positions follow the
        // TreeMap order.
        MyCustomAdapter adapter = new MyCustomAdapter(Settings.this, R.layout.spinner_normal, new ArrayList<String>(grmap.keySet()));
        spin.setAdapter(adapter);

        final Spinner spinr = findViewById(R.id.spin_speechrate);
        final TextView txtSpinrate = findViewById(R.id.spin_speechratetext);
        // Speech-rate offsets are stored as the displayed text; index 2 holds "0".
        String[] items = new String[]{"-10", "-5", "0", "+5", "+10"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinr.setAdapter(arrayAdapter);
        spinr.setSelection(0, true);
        // Below Android 6 the rate spinner is greyed and its label gets a suffix, but its
        // selection is still saved by savedata.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            spinr.setEnabled(false);
            spinr.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            txtSpinrate.setEnabled(false);
            String textHelp = txtSpinrate.getText() + "" + " (Android 6+)";
            txtSpinrate.setText(textHelp);
        }


        ImageView imgflag = findViewById(R.id.image_l);
        // Flags are looked up by name flag_<code>; getIdentifier returns 0 when none exists, so
        // the app icon is shown instead.
        int flagResID = getResources().getIdentifier("flag_" + LLANG.toString(), "drawable", getPackageName());
        imgflag.setImageResource(flagResID > 0 ? flagResID : R.drawable.icon);

        // A non-null first stored field means settings were saved before; positions 1 to 5 hold
        // language code, smart, notif, rate and dark, the order savedata passes to add4lang.
        if (smodel.getAllFormated4()[0] != null) {
            String[] stored = smodel.getAllFormated4().clone();

            spinr.setSelection(Arrays.asList(items).indexOf(stored[4].toString()));
            // The stored code is turned back into its label through getKeyFromValue, and the label
            // into an adapter position.
            spin.setSelection(adapter.getPosition(getKeyFromValue(grmap, stored[1]).toString()));
            // A state restored from the bundle is kept; only a missing one falls back to storage,
            // then to "false".
            if (sw_smart == null) {
                if (stored[2] != null) {
                    sw_smart = stored[2].toString();
                } else
                    sw_smart = "false";
            }
            if (sw_notif == null) {
                if (stored[3] != null) {
                    sw_notif = stored[3].toString();
                } else
                    sw_notif = "false";
            }
            if (sw_dark == null) {
                if (stored[5] != null) {
                    sw_dark = stored[5].toString();
                } else
                    sw_dark = "false";
            }
            update();
        } else {
            // First run: rate 0 and the device's language code, e.g. a device in "en" matches only
            // a bare a_en resource, otherwise the "enus" entry is chosen; the switch defaults here
            // replace any bundle state.
            spinr.setSelection(Arrays.asList(items).indexOf("0"));
            spin.setSelection(adapter.getPosition(getKeyFromValue(grmap, Locale.getDefault().getLanguage()).toString()));
            if (adapter.getPosition(getKeyFromValue(grmap, Locale.getDefault().getLanguage()).toString()) < 0) {
                spin.setSelection(adapter.getPosition(getKeyFromValue(grmap, "enus").toString()));
            }
            sw_smart = "true";
            sw_notif = "true";
            sw_dark = "false";
            update();
        }

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ImageView imgflag = findViewById(R.id.image_n);
                // The lower flag follows the chosen language by mapping the label back to its
                // code.
                int flagResID = getResources().getIdentifier("flag_" + grmap.get(spin.getItemAtPosition(arg2).toString()), "drawable", getPackageName());
                imgflag.setImageResource(flagResID > 0 ? flagResID : R.drawable.icon);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        imSwitchSmart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips "true" to "false"; any other value becomes "true".
                sw_smart = ((sw_smart.equals("true")) ? "false" : "true");
                update();
            }
        });

        imSwitchNotif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sw_notif = ((sw_notif.equals("true")) ? "false" : "true");
                update();
            }
        });

        imSwitchDark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles "true" to "auto" to "false" and back, e.g. three taps starting from
                // "false" give "true", "auto", then "false" again.
                if (sw_dark.equals("true")) {
                    sw_dark = "auto";
                } else if (sw_dark.equals("auto")) {
                    sw_dark = "false";
                } else {
                    sw_dark = "true";
                }
                update();
                Choice.upTheme = 1;
            }
        });

        /* da se pocne verifikacija */

        final String[][] wordline = new String[2000][4];
        // Fixed 2000-row buffers, overwritten from the top for each language; word-file rows past
        // the limit are still counted but not stored, while abc rows past it are skipped
        // uncounted.
        String[][] abcline = new String[2000][4];
        final String A_WORDS = "raw/a_";
        final String A_ABC = "raw/abc_";
        Integer wordLineCount = 0;
        // Verification pass over each language in label order; every failure is only logged, so
        // the screen opens either way.
        for (Map.Entry<String, String> entry : grmap.entrySet()) {
            try {
                // getIdentifier with a null type takes the type from the "raw/" prefix of the
                // name.
                int wordsId = getResources().getIdentifier(A_WORDS + entry.getValue(), null, getPackageName());
                if (wordsId <= 0) {
                    Log.e("Verification data:", "Verification data: WORDS file not found for " + entry.getKey());
                } else {
                    InputStream is = getResources().openRawResource(wordsId);
                    InputStreamReader isStream = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isStream);
                    String line = "";
                    Integer readline = 0;
                    while ((line = br.readLine()) != null) {
                        if (readline < wordline.length) {
                            wordline[readline] = line.split(",");
                        } else {
                            readline++;
                            continue;
                        }
                        // Touches the first three comma fields; a line with fewer than three
                        // fields throws an index error, which is logged with the line's text.
                        try {
                            wordline[readline][0].length();
                            wordline[readline][1].length();
                            wordline[readline][2].length();
                        } catch (Exception nee) {
                            Log.e("Verification data", "Verification line " + line + " read file error: " + nee.getMessage());
                        }
                        readline++;
                    }
                    br.close();
                    // The first word file with lines sets the reference count and later files that
                    // differ are logged while the reference stays, e.g. counts 500, 498, 500 log
                    // only the second file.
                    if (!wordLineCount.equals(0) && !wordLineCount.equals(readline)) {
                        Log.e("Verification data:", "Verification data: Lines difference between " + wordLineCount + " and " + readline + " in file WORDS " + entry.getKey());
                    } else {
                        wordLineCount = readline;
                    }
                }

                try {
                    int abcId = getResources().getIdentifier(A_ABC + entry.getValue(), null, getPackageName());
                    // A missing abc file is logged at info level only, unlike a missing word file,
                    // which is logged as an error.
                    if (abcId <= 0) {
                        Log.i("Verification data:", "Verification data: ABC file not found for " + entry.getKey());
                    } else {
                        InputStream is1 = getResources().openRawResource(abcId);
                        InputStreamReader isStream1 = new InputStreamReader(is1);
                        BufferedReader br1 = new BufferedReader(isStream1);
                        String line = "";
                        Integer readline = 0;
                        while ((line = br1.readLine()) != null) {
                            if (readline < abcline.length) {
                                abcline[readline] = line.split(",");
                            } else {
                                continue;
                            }
                            try {
                                abcline[readline][0].length();
                                abcline[readline][1].length();
                                abcline[readline][2].length();
                            } catch (Exception nee) {
                                try {
                                    Log.e("Verification data", "Verification line " + line + " read file error: " + nee.getMessage());
                                } catch (Exception ne) {
                                    Log.i("Verification data", "Verification data main error: " + ne.getMessage());
                                    break;
                                }

                            }
                            readline++;
                        }
                        br1.close();
                    }
                } catch (Exception ne) {
                    Log.i("Verification data", "Verification data main error: " + ne.getMessage());
                }
            } catch (Exception ne) {
                Log.i("Verification data", "Verification data main error: " + ne.getMessage());
            }
        }
/* tuka zavrshuva proverkata */


        btnLayRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String installer = "";
                try {
                    installer = getPackageManager().getInstallerPackageName(getPackageName());
                } catch (Exception e) {
                }
                // Fallback page when the installer is none of the three stores; the equals calls
                // sit on the constants, so a null installer reaches this fallback.
                String url = "http://www.exampleapps.example";
                if ("com.android.vending".equals(installer)) {
                    url = "market://details?id=" + getPackageName();
                } else if (installer != null && installer.startsWith("com.amazon")) {
                    url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
                } else if ("com.sec.android.app.samsungapps".equals(installer)) {
                    url = "samsungapps://ProductDetail/" + getPackageName();
                }


                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // Leaves through closing without calling savedata, so changes made on this screen
                // are dropped.
                closing();
            }
        });

        btnLayShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared link is built from the package name alone, whatever store installed
                // the app.
                intent.putExtra(Intent.EXTRA_TEXT, "I recommend " + getText(R.string.app_name) + " from EXAMPLEAPPS.EXAMPLE \n" + "http://play.google.com/store/apps/details?id=" + getPackageName().toString());
                try {
                    startActivity(Intent.createChooser(intent, "Share " + getText(R.string.app_name)));
                } catch (ActivityNotFoundException ex) {
                }
            }
        });

        btnNoAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String installer = "";
                try {
                    installer = getPackageManager().getInstallerPackageName(getPackageName());
                } catch (Exception e) {
                }
                // Each branch calls the helper created in onCreate under the same installer test.
                if (installer != null) {
                    if (installer.equals("com.android.vending")) {
                        // Disable ADS
                        mGoogle.startConnectionWithGooglePlay();
                    } else if (installer.startsWith("com.amazon")) {
                        mAmazon.onBuyMagazineClick(v);

                    } else if (installer.equals("com.sec.android.app.samsungapps")) {
                        mSamsung.purchaseProduct("ARS");
                    } else {
                        Toast.makeText(getApplicationContext(), "Disabling ADS supported: \r\nGoogle Play Store, Amazon Appstore, Samsung Galaxy Store. \r\nInstall the app from these stores.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Disabling ADS supported: \r\nGoogle Play Store, Amazon Appstore, Samsung Galaxy Store. \r\nInstall the app from these stores.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLayAlt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves, then finishes, the same order onBackPressed uses.
                savedata();
                closing();
            }
        });
    }

    /**
     * Linear scan returning the first key whose value equals the argument; with no match it
     * returns the Integer 0, whose text "0" callers then look up as a label, and no adapter entry
     * has that label.
     */
    public static Object getKeyFromValue(Map<String, String> hm, Object value) {
        for (Object o : hm.keySet()) {
            if (hm.get(o).equals(value)) {
                return o;
            }
        }
        return 0;
    }

    /**
     * Finds the switch views again on each call; any sw_dark other than "true" or "false" shows
     * the auto image.
     */
    private void update() {
        ImageView imSwitchSmart = findViewById(R.id.switch_smart);
        ImageView imSwitchNotif = findViewById(R.id.switch_notif);
        ImageView imSwitchDark = findViewById(R.id.switch_dark);

        if (sw_smart.equals("true")) {
            imSwitchSmart.setImageResource(R.drawable.switch_on);
        } else {
            imSwitchSmart.setImageResource(R.drawable.switch_off);
        }
        if (sw_notif.equals("true")) {
            imSwitchNotif.setImageResource(R.drawable.switch_on);
        } else {
            imSwitchNotif.setImageResource(R.drawable.switch_off);
        }
        if (sw_dark.equals("true")) {
            imSwitchDark.setImageResource(R.drawable.switch_on);
        } else if (sw_dark.equals("false")) {
            imSwitchDark.setImageResource(R.drawable.switch_off);
        } else {
            imSwitchDark.setImageResource(R.drawable.switch_auto);
        }
    }

    /**
     * Saves the current choices as one row through add4lang, mapping the language label back to
     * its code via grmap; any error, including an empty spinner selection, is only logged.
     */
    private void savedata() {
        final Spinner spinr = findViewById(R.id.spin_speechrate);
        Spinner spinm = findViewById(R.id.spin_t);
        try {
            smodel.add4lang(0, LLANG, grmap.get(spinm.getSelectedItem().toString()), sw_smart, sw_notif, spinr.getSelectedItem().toString(), sw_dark);
        } catch (Exception e) {
            Log.d("SQL!", "Error: " + e.getMessage());
        }
    }

    private void closing() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        savedata();
        closing();
    }

    @Override
    public void onDestroy() {
        // Closes the settings model once the activity is torn down; the null check covers
        // destruction before onCreate assigned it.
        super.onDestroy();
        if (smodel != null) {
            smodel.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the three switch strings go into the bundle, under the keys onCreate reads them
        // back with.
        super.onSaveInstanceState(outState);
        outState.putString("KEY_TEXT_VALUE_sw_smart", sw_smart);
        outState.putString("KEY_TEXT_VALUE_sw_notif", sw_notif);
        outState.putString("KEY_TEXT_VALUE_sw_dark", sw_dark);
    }

    /**
     * Spinner adapter whose closed view shows only the label and whose drop-down rows add a flag;
     * convertView is never reused, so every row is inflated anew.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        ArrayList<String> items;

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            return getNormalView(position, convertView, parent);
        }

        public View getNormalView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_normal, parent, false);
            TextView label = row.findViewById(R.id.lang);
            label.setText(items.get(position));
            label.setTextColor(getResources().getColor(R.color.textcolor));

            return row;
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.spinner_row, parent, false);
            TextView label = row.findViewById(R.id.lang);
            label.setText(items.get(position));
            label.setTextColor(getResources().getColor(R.color.textcolor));

            ImageView iv = row.findViewById(R.id.icon);
            iv.setImageResource(R.drawable.icon);
            // The flag name comes from the row's code, e.g. code "enus" asks for flag_enus; if
            // none exists the app icon set above stays.
            int flagResID = getResources().getIdentifier("flag_" + grmap.get(items.get(position)), "drawable", getPackageName());
            if (flagResID > 0)
                iv.setImageResource(flagResID);

            return row;
        }
    }
}
