/*
 * Opens ActivityOffDialog whenever this receiver gets a broadcast, logging the click first.
 */
package com.jalrefen.screentranslatorplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverOffTimerClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log ("Timer click!");

        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity and has
        // no task to start into.
        context.startActivity(new Intent(context, ActivityOffDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
