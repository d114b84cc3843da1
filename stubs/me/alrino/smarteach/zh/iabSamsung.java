// Stand-in for the Samsung Galaxy Store billing helper. Billing can't be reached here, so it answers
// unpaid: no purchase restores or completes, and ads stay on.
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class iabSamsung {
    private final Activity activity;

    public iabSamsung(Activity activity) {
        this.activity = activity;
    }

    /** Finds no earlier purchase. */
    public void onCreate() {
        Log.i("iabSamsung", "no purchase to restore");
    }

    /** The purchase of the item, refused as unpaid. */
    public void purchaseProduct(String itemId) {
        Toast.makeText(activity, "Galaxy Store billing is not reachable: " + itemId + " not bought, ads stay on.", Toast.LENGTH_LONG).show();
    }
}
