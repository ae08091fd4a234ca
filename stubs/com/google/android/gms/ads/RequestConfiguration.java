// Stand-in for Google Mobile Ads / AdMob (not served here): the request settings (the app sets none).
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
