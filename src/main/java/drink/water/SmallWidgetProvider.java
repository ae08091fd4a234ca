/*
 * Draws the small home-screen widget and records in the preferences whether one exists. onEnabled
 * and onDisabled store that flag under "small" and call Ticker.reschedule after each change.
 * onUpdate builds full views for each widget, with tap intents that open MainActivity. onReceive
 * refreshes the pictures and the percentage on every broadcast. updateViews is the drawing step
 * all of them share.
 */
package drink.water;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.analytics.AnalyticsLogger;
import drink.water.notifications.Ticker;
import drink.water.reminder.aquarium.R;

/**
 * Small home-screen widget: the chosen fish on the chosen background with today's progress as a
 * percentage.
 */
public class SmallWidgetProvider extends AppWidgetProvider {

    private void updateViews(Context context, RemoteViews views) {
        int imgId = PrefHelper.getSelectedFishResourceId(context);
        // An id of 0 means no fish image was resolved, so the layout's own image is kept.
        if (imgId != 0) {
            views.setImageViewResource(R.id.fishIV, imgId);
        }
        // Unlike the fish, the background is always set, whatever id the preferences return.
        views.setImageViewResource(R.id.bgIV, PrefHelper.getSelectedBgResourceId(context));
        int goal = PrefHelper.getGoal(context);
        // Multiplying by 1f forces float division: 1250 of a 2000 goal gives 62.5, cut to 62 by
        // the cast. Integer division would give 0 for anything below the goal.
        int progress = (int) (((MainApplication) context.getApplicationContext()).getTodayAmount(context) * 1f / goal * 100f);
        // Capped so that drinking past the goal shows 100%: 2600 of 2000 gives 130, shown as
        // "100%".
        views.setTextViewText(R.id.progressTV, (progress > 100 ? 100 : progress) + "%");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // The flag is written before the reschedule, so anything the reschedule reads already sees
        // the widget as gone.
        PrefHelper.setHomescreenWidgetEnabled(context, "small", false);
        Ticker.reschedule(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Failures are printed and swallowed, so enabling the widget never throws out of the
        // broadcast.
        try {
            PrefHelper.setHomescreenWidgetEnabled(context, "small", true);
            Ticker.reschedule(context);
            AnalyticsLogger.logWidgetEvent("small", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast redraws all small widgets before the default dispatch runs. The redraw
        // is partial, so the tap intents that onUpdate set stay.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        updateViews(context, views);
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        // Every widget id of this provider gets the same views, since none of the content depends
        // on the id.
        man.partiallyUpdateAppWidget(
                man.getAppWidgetIds(new ComponentName(context, SmallWidgetProvider.class)), views);
        // Called last, so onUpdate, onEnabled and onDisabled still run for their broadcasts after
        // the redraw.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and closes the
            // activities above it, instead of stacking another copy.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Marks the launch as coming from the widget.
            intent.putExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", true);
            // Every widget uses request code 0 and the same intent, so they all share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
            updateViews(context, views);
            // All three views get the tap, so a tap on the picture, the background or the text
            // opens the app.
            views.setOnClickPendingIntent(R.id.bgIV, pendingIntent);
            views.setOnClickPendingIntent(R.id.fishIV, pendingIntent);
            views.setOnClickPendingIntent(R.id.progressTV, pendingIntent);
            // A full update, which replaces any earlier views, click intents included.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
