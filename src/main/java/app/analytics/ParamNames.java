/*
 * Holds the parameter keys placed in the Bundles that AnalyticsLogger sends. The keys from
 * responseCode to batteryPercent are not set by any AnalyticsLogger helper.
 */
package app.analytics;

public class ParamNames {
    public static String errorCode = "error_code";
    public static String errorMessage = "error_message";
    public static String image = "image";
    /**
     * Always filled with a float, unlike quantity, which is always put as an int.
     */
    public static String percWater = "perc_water";
    public static String present = "present";
    public static String type = "type";
    public static String quantity = "quantity";
    public static String unit = "unit";
    public static String responseCode = "response_code";
    public static String purchaseSku = "purchase_sku";
    public static String purchaseTime = "purchase_time";
    public static String purchaseState = "purchase_state";
    public static String isAcknowledged = "is_acknowledged";
    public static String isBatteryOptimizationDisabled = "is_battery_optimization_disabled";
    public static String isPowerSaveMode = "is_power_save_mode";
    public static String batteryPercent = "battery_percent";
}
