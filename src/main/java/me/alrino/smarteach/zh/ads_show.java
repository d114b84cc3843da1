/*
 * Shows a full-screen dialog promoting another app from a fixed list of package names, picked at
 * random while skipping the running app's own package. Tapping the picture opens that package's
 * store page, trying several store URI schemes in turn before a web page, and then finishes the
 * host activity. The second image only finishes the activity. The third starts a purchase flow
 * chosen by the store that installed this app, or shows a toast listing the supported stores.
 */
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Date;
import java.util.Random;

public class ads_show extends Dialog implements android.view.View.OnClickListener { 
    /**
     * c is the host activity; the click handlers use it to start intents and to finish it.
     */
    public Activity c;
    public Dialog d;
    
    public ads_show(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adsdialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Log.i("ADS", "local start");

//------------------------------------------------------        
		ImageView adsb1 = findViewById(R.id.imageView1);
//------------------------------------------------------
		final String adv[]={"me.alrino.rates.free","me.alrino.smarteach.tts","me.alrino.metro.maps","me.alrino.smarteach.en","me.alrino.smarteach.de",		                    
		                    "me.alrino.smarteach.fr","me.alrino.smarteach.es","me.alrino.smarteach.it","me.alrino.smarteach.us","me.alrino.smarteach.nl",
		                    "me.alrino.smarteach.ar","me.alrino.smarteach.bn","me.alrino.smarteach.pt","me.alrino.smarteach.ru","me.alrino.smarteach.ua",		             
		                    "me.alrino.smarteach.cs","me.alrino.smarteach.fi","me.alrino.smarteach.pl","me.alrino.smarteach.tr","me.alrino.smarteach.zh",
		                    "me.alrino.smarteach.el","me.alrino.smarteach.ro","me.alrino.smarteach.da","me.alrino.smarteach.lt"
		                    };
		
		// The pick is redrawn while it names this app, so the dialog never promotes the app it is
		// shown in.
		Random rn = new Random(new Date().getTime());int pick=rn.nextInt(adv.length);
		while(adv[pick].equals(c.getPackageName())) {pick=rn.nextInt(adv.length);}
		final int num=pick;
		// The drawable is named "ads" plus the position in adv, so the array order must match the
		// drawable numbering.
		adsb1.setImageResource(c.getResources().getIdentifier("ads"+num ,"drawable", c.getPackageName()));
		
		adsb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// startActivity throws when no app handles a scheme, which moves on to the next
				// store scheme.
				try {
					intent.setData(Uri.parse("market://details?id="+adv[num]));
					c.startActivity(intent);
				} catch (Exception e1) {try {
			        intent.setData(Uri.parse("samsungapps://ProductDetail/"+adv[num]));
			        c.startActivity(intent);
			    } catch (Exception e2) {try {
				    intent.setData(Uri.parse("amzn://apps/android?p="+adv[num]));
				    c.startActivity(intent);
                } catch (Exception e3) {intent.setData(Uri.parse("http://www.langapps.example"));
                c.startActivity(intent);}}}
				// Once a store page or the web page has been started, the host activity is closed.
				c.finish();
			}
		});
		
		ImageView adsb2 = findViewById(R.id.imageView2);
		ImageView adsb3 = findViewById(R.id.imageView3);
		
		adsb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {c.finish();
			}
		});
		
		adsb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    //---------Определяю источник установки------
			    String installer="";
			    // A sideloaded install can give a null installer, and an exception leaves it
			    // empty; both cases end in the toast.
			    try {installer = c.getPackageManager().getInstallerPackageName(c.getPackageName());
			    } catch (Exception e) {}
			    //-------------------------------------------------
			    if (installer!=null) {
	    		if (installer.equals("com.android.vending")) {iabGoogle iab = new iabGoogle(c);
			    iab.startConnectionWithGooglePlay();
	    		} else if (installer.startsWith("com.amazon")) {iabAmazon amazonPlatform = new iabAmazon(c);
			    try {
	    		// The Amazon setup steps run in order, and finally makes sure the purchase click
	    		// is attempted even if setup throws.
	    		amazonPlatform.setupIAPOnCreate();amazonPlatform.onStart();amazonPlatform.onResume();
	    		} finally {amazonPlatform.onBuyMagazineClick(v);}
		        } else if (installer.equals("com.sec.android.app.samsungapps")) {iabSamsung iabP = new iabSamsung(c);
		        // As with Amazon, the purchase of product "ARS" is attempted even if onCreate
		        // throws.
		        try {iabP.onCreate();} finally {iabP.purchaseProduct("ARS");}
		        } else {Toast.makeText(c.getApplicationContext(), "Disabling ADS supported: \r\n"+
		        		"Google Play Store, Amazon Appstore, Samsung Galaxy Store. \r\nInstall the app from these stores.",Toast.LENGTH_LONG).show();}
			    } else {Toast.makeText(c.getApplicationContext(), "Disabling ADS supported: \r\n"+
		        		"Google Play Store, Amazon Appstore, Samsung Galaxy Store. \r\nInstall the app from these stores.",Toast.LENGTH_LONG).show();}
			}
		});
    }    

    /**
     * The dialog-level handler does nothing, because each image has its own listener.
     */
    @Override
    public void onClick(View v) {
    }
}
