/*
 * AppWidgetProvider that draws each home-screen widget as a coloured text button and clears its
 * saved settings when the widget is removed. updateWidget reads the title, raw sound name and
 * colour that widgetConfigureActivity stored for the widget id. A tap then starts widgetService
 * with the sound name as an extra. onUpdate redraws each id it receives, and onDeleted removes
 * each id's preferences.
 */
package com.tordavik.soundboard;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.tordavik.fortnite.R;

/**
 * Implementation of App Widget functionality.
 */
public class widget extends AppWidgetProvider {

    /**
     * Extra key that widgetService.onStartCommand reads to find the sound name.
     */
    public static String soundFileKey = "com.tordavik.fortnite.soundfile";

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        String title = widgetConfigureActivity.loadTitle(context, appWidgetId);
        String location = widgetConfigureActivity.loadLocation(context, appWidgetId);
        int color = widgetConfigureActivity.loadColor(context, appWidgetId);

        Intent clickIntent = new Intent(context, widgetService.class);
        clickIntent.putExtra(soundFileKey, location);
        views.setTextViewText(R.id.widgetTextView, title);
        // Calls TextView.setBackgroundColor remotely by method name, since RemoteViews can only
        // invoke methods it is given by name.
        views.setInt(R.id.widgetTextView, "setBackgroundColor", color);
        // The request code is the widget id, so each widget gets its own PendingIntent. With one
        // shared code, the intents would match, and FLAG_UPDATE_CURRENT would overwrite the extra,
        // making every widget play the last sound configured.
        views.setOnClickPendingIntent(R.id.widgetTextView, PendingIntent.getService(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            widgetConfigureActivity.deleteSound(context, appWidgetId);
        }
    }
}
