// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which is
// not served here. Only what app.util.AdsHelper uses.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
