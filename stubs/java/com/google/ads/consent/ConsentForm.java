// Stand-in for the Google consent SDK (com.google.android.ads.consent:consent-library), which is
// not served here. Only what app.util.AdsHelper uses.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * No form is drawn: load() reports the form loaded; show() reports it opened and then closed
 * with non-personalised ads chosen (personalised if that is the only option offered). Callbacks
 * run synchronously on the calling thread.
 */
public class ConsentForm {

	private final ConsentFormListener listener;
	private final boolean personalizedOption;
	private final boolean nonPersonalizedOption;

	private ConsentForm(Builder builder) {
		listener = builder.listener;
		personalizedOption = builder.personalizedOption;
		nonPersonalizedOption = builder.nonPersonalizedOption;
	}

	public void load() {
		if (listener != null) {
			listener.onConsentFormLoaded();
		}
	}

	public void show() {
		if (listener == null) {
			return;
		}
		listener.onConsentFormOpened();
		listener.onConsentFormClosed(nonPersonalizedOption ? ConsentStatus.NON_PERSONALIZED
				: ConsentStatus.PERSONALIZED, false);
	}

	public static class Builder {
		private ConsentFormListener listener;
		private boolean personalizedOption;
		private boolean nonPersonalizedOption;

		/**
		 * Context and privacy URL are ignored; the real builder keeps them to load the form.
		 */
		public Builder(Context context, URL privacyUrl) {
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalizedOption = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalizedOption = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
