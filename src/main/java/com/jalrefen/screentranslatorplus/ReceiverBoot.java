/*
 * Starts ServiceTranslate whenever a broadcast arrives, unless the "autorun" preference is false;
 * an unset preference counts as true.
 */
package com.jalrefen.screentranslatorplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverBoot extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (Utils.getSharedPreferences(context).getBoolean("autorun", true)){
            context.startService(new Intent(context, ServiceTranslate.class));
        }
    }
}
