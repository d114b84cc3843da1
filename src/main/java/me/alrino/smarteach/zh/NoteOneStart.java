/*
 * When the alarm broadcast arrives, it hands work to NoteService through enqueueWork with job id
 * 1000 and an empty intent.
 */
package me.alrino.smarteach.zh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoteOneStart extends BroadcastReceiver {


    public NoteOneStart() {
    }

    @Override
    public void onReceive( Context context,  Intent intent) {

        NoteService.enqueueWork(context , NoteService.class, 1000, new Intent());
    }
}
