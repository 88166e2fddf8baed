// Stand-in for an offline dictionary pack app (package com.jalrefen.stdict<pair>): a receiver that
// answers the pack's ordered broadcast with the translation from TranslationServer's word list.
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.Shadows;

public class DictionaryPack extends BroadcastReceiver {
    private final String pair;

    private DictionaryPack(String pair) {
        this.pair = pair;
    }

    // Marks the pack for the pair (such as "enru") installed and lets it answer
    public static void install(Context context, String pair) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.jalrefen.stdict" + pair;
        Shadows.shadowOf(context.getPackageManager()).installPackage(packageInfo);
        context.getApplicationContext().registerReceiver(new DictionaryPack(pair), new IntentFilter(packageInfo.packageName));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = getResultExtras(true);
        String data = intent.getStringExtra("data");
        results.putString("translated", TranslationServer.translate(data, pair.substring(0, 2), pair.substring(2)));
        results.putString("data", data);
        results.putString("id", intent.getStringExtra("id"));
        setResultExtras(results);
    }
}
