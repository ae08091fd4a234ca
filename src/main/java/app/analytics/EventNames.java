/*
 * Holds the event-name strings passed to AnalyticsLogger.logEvent and its helpers. The first block
 * covers actions inside the app: drink types, drink events, stats, settings, goals and rating. The
 * second block covers ads, billing, subscriptions, onboarding, foreground-service diagnostics and
 * crash notices. Every value is lower snake_case made of letters and underscores and stays within
 * Firebase's limit of 40 characters for event names.
 */
package app.analytics;

public class EventNames {

    /**
     * These three cover creating, changing and removing a drink type, as opposed to the single
     * drink entries below.
     */
    public static String addCustomWaterType = "add_custom_water_type";
    public static String editWaterType = "edit_water_type";
    public static String deleteWaterType = "delete_water_type";
    /**
     * Cover adding, editing and deleting a single logged drink entry.
     */
    public static String addDrinkEvent = "add_drink_event";
    public static String editDrinkEvent = "edit_drink_event";
    public static String deleteDrinkEvent = "delete_drink_event";
    /**
     * Sent by AnalyticsLogger.logWidgetEvent, with the widget type under the type key.
     */
    public static String homescreenWidgetAdded = "homescreen_widget_added";
    public static String openAppFromWidget = "open_app_from_widget";
    public static String openAppFromNotification = "open_app_from_notification";
    /**
     * statsYesterday and each settings* name mark a separate screen or option being opened.
     */
    public static String statsOpened = "stats_opened";
    public static String statsYesterday = "stats_yesterday";
    public static String settingsOpened = "settings_opened";
    public static String settingsSounds = "settings_sounds";
    public static String settingsChooseBg = "settings_choose_bg";
    public static String settingsChooseTrophy = "settings_choose_trophy";
    public static String settingsChooseFish = "settings_choose_fish";
    public static String settingsWidgets = "settings_widgets";
    public static String settingsChooseDrinks = "settings_choose_drinks";
    public static String settingsAquarium = "settings_aquarium";
    /**
     * There are two names, so the half-way point and the full goal can be counted apart.
     */
    public static String goalReached = "goal_reached";
    public static String goalHalfReached = "goal_half_reached";
    /**
     * The values shorten "button" to "btn" while the field names spell it out, so search by the
     * value when looking for these events.
     */
    public static String rateButtonPressed = "rate_btn_pressed";
    public static String rateLaterButtonPressed = "rate_later_btn_pressed";
    public static String rateNeverButtonPressed = "rate_never_btn_pressed";
    public static String goalReachedButtonPressed = "goal_reached_btn_pressed";
    public static String notificationsProblem = "notifications_problem";
    public static String rewardOfferDialog = "reward_offer_dialog";
    public static String updateTargetAndWeight = "update_target_and_weight";

    /**
     * From here on are ad, billing and subscription events, mixed with service-start and crash
     * diagnostics.
     */
    public static String rewardVideoAdFailedToLoad = "reward_video_ad_failed_to_load";
    public static String broadcastIntentReceived = "broadcast_intent_received";
    public static String rewardAdFailedToShow = "reward_ad_failed_to_show";
    public static String foregroundServiceWillStart = "foreground_service_will_start";
    public static String rewardVideoAdOpened = "reward_video_ad_opened";
    public static String startForegroundWillInvoke = "start_foreground_will_invoke";
    public static String rewardVideoAdNotAvailable = "reward_video_ad_not_available";
    public static String userWasNotifiedAboutCrash = "user_was_notified_about_crash";
    public static String rewardAdWatchPressed = "reward_ad_watch_pressed";
    public static String rewardAdWatched = "reward_ad_watched";
    public static String bannerAdFailedToLoad = "banner_ad_failed_to_load";
    public static String bannerAdLoaded = "banner_ad_loaded";
    public static String removeAdsClicked = "remove_ads_clicked";
    public static String removeAdsSuccessful = "remove_ads_successful";
    public static String purchasesUpdated = "purchases_updated";
    public static String unsubscribed = "unsubscribed";
    public static String acknowledgePurchase = "acknowledge_purchase";
    /**
     * Each billing* name matches one billing-client step: connecting, launching the flow, and
     * querying SKU details or purchases.
     */
    public static String billingConnect = "billing_connect";
    public static String billingLaunchFlow = "billing_launch_flow";
    public static String billingQuerySkuDetails = "billing_query_sku_details";
    public static String billingQueryPurchases = "billing_query_purchases";
    public static String subSubmarineShown = "sub_submarine_shown";
    public static String subScreenOpened = "sub_screen_opened";
    /**
     * Sent by AnalyticsLogger.logPurchaseButton, with the chosen SKU under purchase_sku.
     */
    public static String subPurchaseButton = "sub_purchase_button";
    public static String rateMeDialog = "rate_me_dialog";
    /**
     * Sent by AnalyticsLogger.logPresentDialog, with type "fish" or "bg" and the present name.
     */
    public static String firstPresentDialog = "first_present_dialog";
    /**
     * Sent only when logOnboardingFinished gets a non-null recommended quantity.
     */
    public static String onboardingFinished = "onboarding_finished";
    public static String onboardingOpened = "onboarding_opened";
    /**
     * Sent by AnalyticsLogger.logDrinkWater.
     */
    public static String drinkWater = "drink_water";
}
