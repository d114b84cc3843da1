/*
 * Base activity for the app's screens: before subclasses set their layouts, it reads settings
 * entry 5 and applies the dark theme when it is "true", or when it is "auto" and the system is in
 * night mode.
 */
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class MyActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        SettModel sm = new SettModel(MyActivity.this);

        final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if(sm.getAllFormated4()[5]!=null && sm.getAllFormated4()[5].equals("true")
                ||sm.getAllFormated4()[5]!=null && sm.getAllFormated4()[5].equals("auto")&& nightMode ==Configuration.UI_MODE_NIGHT_YES)
        setTheme(R.style.AppTheme_Dark);
        sm.close();
    }

}
