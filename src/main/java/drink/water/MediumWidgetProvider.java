/*
 * Drives the medium home-screen widget, showing the selected fish, the background and today's
 * intake as a percentage of the goal. Enabling or disabling records a "medium" flag and
 * reschedules Ticker; onUpdate attaches tap intents to MainActivity, and onReceive redraws the
 * views on every broadcast.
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

public class MediumWidgetProvider extends AppWidgetProvider {

    private void updateViews(Context context, RemoteViews views) {

        int imgId = PrefHelper.getSelectedFishResourceId(context);

        // A zero id leaves the layout's own fish image in place.
        if (imgId != 0)
            views.setImageViewResource(R.id.fishIV, imgId);

        views.setImageViewResource(R.id.bgIV, PrefHelper.getSelectedBgResourceId(context));


        int goal = PrefHelper.getGoal(context);
        // Amount divided by goal, times 100, truncated and capped at 100: 1500 of 2000 shows 75%,
        // 2500 shows 100%. With a goal of 0 the float division gives Infinity, cast to
        // Integer.MAX_VALUE and shown as 100%, or NaN with no intake, cast to 0.
        int progress = (int) (((MainApplication) context.getApplicationContext()).getTodayAmount(context) * 1f / goal * 100f);
        views.setTextViewText(R.id.progressTV, (progress>100 ? 100 : progress) + "%");

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last medium widget is removed; the flag is cleared before Ticker is
        // rescheduled.
        PrefHelper.setHomescreenWidgetEnabled(context, "medium", false);
        Ticker.reschedule(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Exceptions from the flag, rescheduling or analytics are printed and swallowed, so the
        // broadcast still completes.
        try {
            PrefHelper.setHomescreenWidgetEnabled(context, "medium", true);
            Ticker.reschedule(context);
            AnalyticsLogger.logWidgetEvent("medium", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast redraws all medium widgets before the default dispatch runs. The redraw
        // is partial, so the tap intents that onUpdate set stay.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);
        updateViews(context, views);
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        ComponentName comp = new ComponentName(context, MediumWidgetProvider.class);
        man.partiallyUpdateAppWidget(man.getAppWidgetIds(comp), views);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", true);
            // Request code 0 and an identical intent for every id yield one shared PendingIntent,
            // used by all three views.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medium);
            updateViews(context, views);
            views.setOnClickPendingIntent(R.id.bgIV, pendingIntent);
            views.setOnClickPendingIntent(R.id.fishIV, pendingIntent);
            views.setOnClickPendingIntent(R.id.progressTV, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
