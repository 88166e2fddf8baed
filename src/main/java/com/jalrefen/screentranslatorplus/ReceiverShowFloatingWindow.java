/*
 * Asks Utils to show the floating window, then forwards the intent's "originaltext" and "text"
 * extras to it as the original and translated strings.
 */
package com.jalrefen.screentranslatorplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Shows the floating window and sends it the new strings
public class ReceiverShowFloatingWindow extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log("ShowFloatingWindow onReceive()");
        Utils.showFloatingWindow(context);
        Utils.sendToFloatingWindow(context, intent.getStringExtra("originaltext"), intent.getStringExtra("text"));
    }

}
