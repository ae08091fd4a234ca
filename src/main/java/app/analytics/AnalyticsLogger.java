/*
 * Builds Firebase Analytics parameter bundles for drinks, onboarding, widgets, presents, purchases
 * and errors, and sends every one through logEvent. Keys come from ParamNames, and event names
 * come from EventNames or the caller. Each event that carries a volume also carries the unit
 * string that PrefHelper.getVolumeUnit returns at the moment of logging. recordCrash stands apart:
 * it writes each given string to the Crashlytics log before it records the throwable, so those
 * lines come ahead of it in that log.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import drink.water.MainActivity;
import drink.water.PrefHelper;

import model.DrinkType;

import java.util.ArrayList;

public class AnalyticsLogger {
    /**
     * The float amount is cut toward zero by the int cast, so 250.9 is sent as quantity 250.
     * percWater keeps its fraction.
     */
    public static void logWaterIntake(String eventType, String image, float amount, float percWater, Context context) {
        Bundle params = new Bundle();
        params.putInt(ParamNames.quantity, ((int) amount));
        params.putFloat(ParamNames.percWater, percWater);
        params.putString(ParamNames.image, image);
        params.putString(ParamNames.unit, PrefHelper.getVolumeUnit(context));
        logEvent(eventType, params, context);
    }

    /**
     * Always logged under EventNames.drinkWater. The amount is already an int here, so nothing is
     * cut.
     */
    public static void logDrinkWater(int amount, String image, float percWater, MainActivity activity) {
        Bundle params = new Bundle();
        params.putInt(ParamNames.quantity, amount);
        params.putString(ParamNames.image, image);
        params.putString(ParamNames.unit, PrefHelper.getVolumeUnit(activity));
        params.putFloat(ParamNames.percWater, percWater);
        logEvent(EventNames.drinkWater, params, activity);
    }

    /**
     * A null params is swapped for an empty Bundle, so the event is still sent, only with no
     * parameters.
     */
    public static void logEvent(String name, Bundle params, Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params == null ? new Bundle() : params);
    }

    /**
     * The event name is the caller's own. Only quantity and unit are attached.
     */
    public static void logQuantityEvent(String name, int amount, MainActivity activity) {
        Bundle params = new Bundle();
        params.putInt(ParamNames.quantity, amount);
        params.putString(ParamNames.unit, PrefHelper.getVolumeUnit(activity));
        logEvent(name, params, activity);
    }

    public static void logWidgetEvent(String type, Context context) {
        Bundle params = new Bundle();
        params.putString(ParamNames.type, type);
        logEvent(EventNames.homescreenWidgetAdded, params, context);
    }

    /**
     * When recommendedQuantity is null, nothing is logged at all. Inside the check, unboxing it
     * for putInt cannot fail.
     */
    public static void logOnboardingFinished(Integer recommendedQuantity, Activity activity) {
        if (recommendedQuantity != null) {
            Bundle params = new Bundle();
            params.putInt(ParamNames.quantity, recommendedQuantity);
            params.putString(ParamNames.unit, PrefHelper.getVolumeUnit(activity));
            logEvent(EventNames.onboardingFinished, params, activity);
        }
    }

    public static void logPresentDialog(int giftType, String presentName, Activity activity) {
        // Every gift type other than GIFT_TYPE_FISH is reported as "bg".
        String type = giftType == MainActivity.GIFT_TYPE_FISH ? "fish" : "bg";
        Bundle params = new Bundle();
        params.putString(ParamNames.type, type);
        params.putString(ParamNames.present, presentName);
        logEvent(EventNames.firstPresentDialog, params, activity);
    }

    public static void logPurchaseButton(String sku, Context context) {
        Bundle params = new Bundle();
        params.putString(ParamNames.purchaseSku, sku);
        logEvent(EventNames.subPurchaseButton, params, context);
    }

    /**
     * The caller chooses the event name. The code and message always go under the fixed errorCode
     * and errorMessage keys.
     */
    public static void logErrorEvent(String name, int errorCode, String errorMessage, Activity activity) {
        Bundle params = new Bundle();
        params.putInt(ParamNames.errorCode, errorCode);
        params.putString(ParamNames.errorMessage, errorMessage);
        logEvent(name, params, activity);
    }

    /**
     * Reads the same four fields as logWaterIntake from drinkType, so drinkType must not be null.
     * The quantity is cut in the same way, so 330.7 becomes 330.
     */
    public static void logWaterIntakeRecord(String eventType, DrinkType drinkType, Context context) {
        float amount = drinkType.getQuantity();
        Bundle params = new Bundle();
        params.putInt(ParamNames.quantity, (int) amount);
        params.putFloat(ParamNames.percWater, drinkType.getWaterPercent());
        params.putString(ParamNames.image, drinkType.getImage());
        params.putString(ParamNames.unit, PrefHelper.getVolumeUnit(context));
        logEvent(eventType, params, context);
    }

    /**
     * If changes is null or empty, only the exception is recorded. Otherwise each string is logged
     * in list order first.
     */
    public static void recordCrash(Throwable throwable, ArrayList<String> changes) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (changes != null && !changes.isEmpty()) {
            for (String s : changes) {
                crashlytics.log(s);
            }
        }
        // Called after the log lines so that they are written before this exception is recorded.
        crashlytics.recordException(throwable);
    }
}
