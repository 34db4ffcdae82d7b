// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which is
// not served here. Only what app.util.AdsHelper uses.
package com.google.ads.consent;

import android.content.Context;

/**
 * The consent service cannot be reached, so every update treats the user as in the EEA (or of
 * unknown location) with an UNKNOWN status. Callbacks run synchronously on the calling thread.
 */
public class ConsentInformation {

	private static ConsentInformation instance;

	private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

	private ConsentInformation() {
	}

	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null) {
			instance = new ConsentInformation();
		}
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		// Ignores publisherIds and any status set below; the real SDK asks its server.
		listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}

	public void setConsentStatus(ConsentStatus consentStatus) {
		this.consentStatus = consentStatus;
	}
}
