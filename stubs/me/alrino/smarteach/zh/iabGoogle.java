// Stand-in for the Google Play billing helper. Billing can't be reached here, so it answers unpaid:
// no purchase restores or completes, and ads stay on.
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class iabGoogle {
    private final Activity activity;

    public iabGoogle(Activity activity) {
        this.activity = activity;
    }

    /** Finds no earlier purchase. */
    public void purchaseRestore() {
        Log.i("iabGoogle", "no purchase to restore");
    }

    /** The purchase of ad removal, refused as unpaid. */
    public void startConnectionWithGooglePlay() {
        Toast.makeText(activity, "Google Play billing is not reachable: ads stay on.", Toast.LENGTH_LONG).show();
    }
}
