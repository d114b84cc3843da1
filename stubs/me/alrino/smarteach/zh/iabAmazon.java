// Stand-in for the Amazon Appstore billing helper. Billing can't be reached here, so it answers
// unpaid: no purchase restores or completes, and ads stay on.
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

public class iabAmazon {
    private final Activity activity;

    public iabAmazon(Activity activity) {
        this.activity = activity;
    }

    public void setupIAPOnCreate() {
        Log.i("iabAmazon", "set up");
    }

    /** Finds no earlier purchase. */
    public void onStart() {
        Log.i("iabAmazon", "no purchase to restore");
    }

    public void onResume() {
    }

    /** The purchase of ad removal, refused as unpaid. */
    public void onBuyMagazineClick(View view) {
        Toast.makeText(activity, "Amazon Appstore billing is not reachable: ads stay on.", Toast.LENGTH_LONG).show();
    }
}
