/*
 * Wraps the UMP ConsentInformation in one process-wide instance. gatherConsent refreshes the
 * consent state, then shows a form if one is needed. canRequestAds, isAdsAllowed and
 * isPrivacyOptionsRequired read that state, so their answers reflect the last update. The two
 * static helpers need no instance and read the stored TCF values directly.
 */
package drink.water;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent for ads through Google's User Messaging Platform and tells whether
 * ads may be requested. hasConsent and isGdprApplies read the IAB TCF values that the platform
 * keeps in the default shared preferences.
 */
public class PurchaseManager {

    /**
     * Set by the first getInstance call; later calls return it whatever Context they pass.
     */
    private static PurchaseManager instance;
    private final ConsentInformation consentInformation;

    private PurchaseManager(Context context) {
        // The context is used only for this lookup and is not kept.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static PurchaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseManager(context);
        }
        return instance;
    }

    /**
     * Updates the consent information and shows the consent form when it is required. The
     * listener gets the error of either step, or null.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // Default parameters: no debug geography and no age flag are set.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // A successful update goes on to the form step, whose error (null when the form closed
        // without error or was not needed) reaches the listener. A failed update skips the form
        // and passes its own error instead, so each path calls the listener once.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> listener.consentGatheringComplete(formError)),
                requestError -> listener.consentGatheringComplete(requestError));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True when the user's consent answer allows ads: consent was given or is not required.
     */
    public boolean isAdsAllowed() {
        // UNKNOWN and REQUIRED both give false, as before the first update or while a form is
        // still owed.
        int status = consentInformation.getConsentStatus();
        return status == ConsentInformation.ConsentStatus.OBTAINED
                || status == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    public boolean isPrivacyOptionsRequired() {
        // True when the user must be given a way to reopen the consent choices, through
        // showPrivacyOptionsForm.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity,
                                       ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    /**
     * True when purpose 1 (store and access information on a device) has consent. The purpose
     * consents are a string of 0 and 1, purpose 1 first.
     */
    public static boolean hasConsent(Context context) {
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_PurposeConsents", "");
        // The empty default makes the answer false when no TCF string was stored; "1011…" gives
        // true and "0111…" gives false.
        return purposeConsents.startsWith("1");
    }

    public static boolean isGdprApplies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /**
     * Receives the error of whichever step ended the flow, or null.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }
}
