/*
 * Shows an end-of-round result dialog whose bar rows get their widths from layout weights. One
 * pair of rows splits correct against total, and three rows compare a new percentage with an old
 * one. The OK button either shows an ad or closes the host activity. The cont button appears only
 * in the "stop" state and just closes the dialog.
 */
package me.alrino.smarteach.zh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ResDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public LinearLayout yes, cont;
    String state;
    /**
     * Set once in the constructor and read in onCreate and onClick; the percentages feed weights
     * taken from 100 minus them, so they are used as values in 0..100.
     */
    int total, correct, newPercent, oldPercent, global;

    public ResDialog(Activity c, String state, int total, int correct, int newPercent, int oldPercent, int global) {
        super(c);
        this.c = c;
        this.state = state;
        this.total = total;
        this.correct = correct;
        this.newPercent = newPercent;
        this.oldPercent = oldPercent;
        this.global = global;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enddialog);

        yes = findViewById(R.id.ok);
        yes.setOnClickListener(this);
        cont = findViewById(R.id.cont);
        // Only in the "stop" state is cont clickable; otherwise it is removed from the layout.
        if (state.equals("stop")) cont.setOnClickListener(this);
        else cont.setVisibility(View.GONE);

        TextView textno = findViewById(R.id.textno);
        TextView textyes = findViewById(R.id.textyes);

        TextView sp1 = findViewById(R.id.sp1);
        TextView sp2 = findViewById(R.id.sp2);

        LinearLayout sr1 = findViewById(R.id.sr1);
        LinearLayout sr2 = findViewById(R.id.sr2);
        // Width 0 with weights makes sibling rows share the parent's width in proportion to their
        // weights, at a height of 100 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 100);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, 100);

        // Integer math rounds the correct share down before subtracting. For example, total 12 and
        // correct 7 give 100*7/12 = 58, so lp gets 42 and lp1 gets 58.
        lp.weight = 100 - 100 * correct / total;
        lp1.weight = 100 - lp.weight;

        sr1.setLayoutParams(lp);
        sr2.setLayoutParams(lp1);

        textyes.setText(total + "     ");
        textno.setText(correct + "");

        LinearLayout sk1 = findViewById(R.id.sk1);
        LinearLayout sk2 = findViewById(R.id.sk2);
        LinearLayout sk3 = findViewById(R.id.sk3);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 100);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, 100);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(0, 100);

        // On a drop, three segments show the new value, the lost part and the rest. For example,
        // old 70 and new 55 give weights 55, 15 and 30, with labels 55% and -15%.
        if (newPercent < oldPercent) {
            lp2.weight = newPercent;
            lp3.weight = oldPercent - newPercent;
            lp4.weight = 100 - oldPercent;
            sp1.setText(newPercent + "%");
            sp2.setText("-" + (oldPercent - newPercent) + "%");
        } else {
            lp2.weight = newPercent;
            lp3.weight = 0;
            lp4.weight = 100 - newPercent;
            sp1.setText(newPercent + "%");
            // No "+" label is set when oldPercent is 0 and newPercent equals the weight computed
            // for lp above.
            if (!(oldPercent == 0 && lp2.weight == lp.weight))
                sp2.setText("+" + (newPercent - oldPercent) + "%");
        }

        sk1.setLayoutParams(lp2);
        sk2.setLayoutParams(lp3);
        sk3.setLayoutParams(lp4);

        TextView global_text = findViewById(R.id.global_text);
        LinearLayout global_graf = findViewById(R.id.global_graf);
        // The global text and graph stay visible only when global is -2 or lower.
        if (global > -2) {
            global_text.setVisibility(View.GONE);
            global_graf.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            try {
                // Rounds of more than 9 items with ads enabled show the loaded interstitial and
                // finish the activity. With none loaded, they open an ads_show dialog that can't
                // be cancelled. Smaller rounds just finish.
                if (total > 9 && !Choice.isAdsDisabled) {
                    if (Choice.interstitial != null) {
                        Choice.interstitial.show(c);
                        c.finish();
                    } else {
                        final ads_show inf = new ads_show(c);
                        inf.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        inf.setCancelable(false);
                        inf.show();
                    }
                } else {
                    c.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.cont) {
            this.dismiss();
        }
        // Every click ends by dismissing this dialog, whichever button was pressed.
        this.dismiss();
    }

}
