// Stand-in for Google's User Messaging Platform (not served here): the parameters of a consent
// info update (none are set by the app).
package com.google.android.ump;

public class ConsentRequestParameters {

    /**
     * This builder has no setters, unlike the SDK's, which offers setTagForUnderAgeOfConsent and
     * setConsentDebugSettings.
     */
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
