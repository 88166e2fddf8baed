package com.jalrefen.screentranslatorplus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetOnOff extends AppWidgetProvider {

  static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, boolean OnClick) {

    Utils.Log("onWidgetUpdateAppWidget");
    Utils.Log("onWidgetUpdateAppWidget appWidgetId = " + String.valueOf(appWidgetId));

    CharSequence text;
    int imageResource;

    // Checking for the service state
    boolean currServiceStatus = Utils.isMyServiceRunning(context, ServiceTranslate.class);

    // Button pressed
    if (OnClick) {
      // Stop service if work
      if (currServiceStatus) {
        text = "OFF";
        imageResource = R.drawable.off;
        context.stopService(new Intent(context, ServiceTranslate.class));
      } else {
        // Start service if stop
        text = "ON";
        imageResource = R.drawable.on;
        context.startService(new Intent(context, ServiceTranslate.class));
      }
    } else {
      // Update screen from service state instead button pressed
      if (currServiceStatus) {
        text = "ON";
        imageResource = R.drawable.on;
      } else {
        text = "OFF";
        imageResource = R.drawable.off;
      }
    }

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_on_off);
    views.setTextViewText(R.id.appwidget_text, text);
    views.setImageViewResource(R.id.imageViewWidgetStatus, imageResource);

    Intent updateIntent = new Intent(context, WidgetOnOff.class);
    updateIntent.setAction("on_st_widget_on_off_update");
    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    PendingIntent pIntent = PendingIntent.getBroadcast(context, appWidgetId, updateIntent, 0);

    views.setOnClickPendingIntent(R.id.appwidget_text, pIntent);
    views.setOnClickPendingIntent(R.id.imageViewWidgetStatus, pIntent);
    views.setOnClickPendingIntent(R.id.layoutWidget, pIntent);

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    Utils.Log("onWidgetUpdate");
    // There may be multiple widgets active, so update all of them
    super.onUpdate(context, appWidgetManager, appWidgetIds);

    for (int appWidgetId : appWidgetIds) {
      updateAppWidget(context, appWidgetManager, appWidgetId, false);
    }
  }

  @Override
  public void onEnabled(Context context) {
    // Enter relevant functionality for when the first widget is created
  }

  @Override
  public void onDisabled(Context context) {
    // Enter relevant functionality for when the last widget is disabled
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Utils.Log("onWidgetReceive");
    super.onReceive(context, intent);
    int mAppWidgetId = 0;
    Bundle extras = intent.getExtras();
    if (extras != null) {
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }

    Utils.Log("mAppWidgetId = " + String.valueOf(mAppWidgetId));

    if (!"on_st_widget_on_off_update".equals(intent.getAction())) {
      // Regular update from service state
      updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId, false);
    } else {
      // Button pressed
      updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId, true);
    }

  }

}
