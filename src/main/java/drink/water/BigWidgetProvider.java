/*
 * Drives a home-screen widget that shows the selected fish, the selected background and today's
 * intake as a percent of the goal. onUpdate builds the full views, including taps that open
 * MainActivity, while onReceive redraws only the images and text on every broadcast. onEnabled and
 * onDisabled store the "big" widget flag in PrefHelper and reschedule the ticker, so reminders
 * follow whether the widget is on the home screen.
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

public class BigWidgetProvider extends AppWidgetProvider {


    /**
     * A fish resource id of 0 leaves the current fish image in place. The percent is truncated and
     * capped: 1999 ml of a 2000 ml goal gives 99, and 2500 ml gives 125, which becomes 100.
     */
    private void updateViews(Context context, RemoteViews views) {
        int fishResourceId = PrefHelper.getSelectedFishResourceId(context);
        if (fishResourceId != 0) {
            views.setImageViewResource(R.id.fishIV, fishResourceId);
        }
        views.setImageViewResource(R.id.bgIV, PrefHelper.getSelectedBgResourceId(context));
        int goalMl = PrefHelper.getGoal(context);
        MainApplication app = (MainApplication) context.getApplicationContext();
        int progress = (int) (1.0f * app.getTodayAmount(context) / goalMl * 100);
        if (progress > 100) {
            progress = 100;
        }
        views.setTextViewText(R.id.progressTV, progress + "%");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        PrefHelper.setHomescreenWidgetEnabled(context, "big", false);
        Ticker.reschedule(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Any exception from storing the flag, rescheduling or logging is printed rather than
        // thrown out of the widget callback.
        try {
            PrefHelper.setHomescreenWidgetEnabled(context, "big", true);
            Ticker.reschedule(context);
            AnalyticsLogger.logWidgetEvent("big", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast redraws all instances before the default dispatch runs. The redraw is
        // partial, so the tap intents that onUpdate set stay.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_big);
        updateViews(context, views);
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        man.partiallyUpdateAppWidget(
                man.getAppWidgetIds(new ComponentName(context, BigWidgetProvider.class)), views);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every widget instance gets the same intent with request code 0, and the background, fish
        // and percent views all open MainActivity marked as opened from the widget.
        for (int widgetId : appWidgetIds) {
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("water.activities.EXTRA_OPEN_FROM_WIDGET", true);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_big);
            updateViews(context, views);
            views.setOnClickPendingIntent(R.id.bgIV, pi);
            views.setOnClickPendingIntent(R.id.fishIV, pi);
            views.setOnClickPendingIntent(R.id.progressTV, pi);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
