// Stand-in for the Google ads consent SDK (not rebuilt here): the user's consent choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
