/*
 * Builds AdMob banner and interstitial requests and runs the EU consent flow that decides whether
 * those requests are marked non-personalized. requestConsentIfEnabled leads to requestConsent,
 * which asks the consent SDK for the user's location and status. Outside the EEA, or once a status
 * is known, it loads the banner and creates the interstitial; an unknown status first opens a
 * consent form whose close handler stores the choice and then loads the ads.
 * ConsentState.consentStatus is read by addNpaExtras, so it must be set before a request is built.
 * The static interstitial is shared with showInterstitial and countdownInterstitial.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.net.MalformedURLException;
import java.net.URL;

import app.util.AppConfig.ConsentState;

public class AdsHelper {

	/**
	 * Latest interstitial created by the consent flow; read by showInterstitial and cleared by
	 * resetAds.
	 */
	static InterstitialAd interstitial;

	/**
	 * Static so the form's load callback can show this same instance once loading finishes;
	 * resetAds nulls it, which stops a pending show.
	 */
	private static ConsentForm consentForm;

	/**
	 * Registers a fixed list of test device hashes so those devices get test ads, and returns the
	 * same builder for chaining.
	 */
	public static AdRequest.Builder addTestDevices(AdRequest.Builder request) {
		String test_dev = "B3EEABB8EE11C2BE770B684D95219ECB";
		String test_dev_2 = "CC2669D0CA83FCD6C35B66F30B095D2E";
		String test_dev_3 = "EC7436ED8E85448D8766BFE76263A77F";
		String test_dev_4 = "F1683BF722E58270AD3EA5B5252383EA";
		String test_dev_5 = "169E91A3952A87F869A2B1D0DB7FB326";
		String test_dev_6 = "B28CDF4335CAFD4331593910AFB2E52D";
		String test_dev_7 = "348F6DA9692EA1335CB94049EFB14C53";
		request.addTestDevice(test_dev);
		request.addTestDevice(test_dev_2);
		request.addTestDevice(test_dev_3);
		request.addTestDevice(test_dev_4);
		request.addTestDevice(test_dev_5);
		request.addTestDevice(test_dev_6);
		request.addTestDevice(test_dev_7);
		return request;
	}


	/**
	 * Banner requests built here carry the test devices and, when the consent status is 1, the
	 * "npa" extra.
	 */
	public static AdRequest buildAdRequest() {
		AdRequest.Builder request = new AdRequest.Builder();
		addTestDevices(request);
		addNpaExtras(request);
		return request.build();
	}

	/**
	 * Results arrive asynchronously in the listener. A bannerId of 0 means no banner is loaded.
	 */
	public static void requestConsent(final Activity activity, final int bannerId) {
		final ConsentInformation consentInfo = ConsentInformation.getInstance(activity);
		String[] publisherIds = {"pub-0000000000000000"};
		consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// True when the request comes from the EEA or an unknown location; when false, no
				// consent is collected, the stored status is left as it is, and ads load at once.
				ConsentState.consentChecked = consentInfo.isRequestLocationInEeaOrUnknown();
				if (!ConsentState.consentChecked) {
					if (bannerId != 0) {
						AdsHelper.loadBannerInActivity(activity, bannerId);
					}
					// An interstitial is only created when an ad unit ID is configured.
					if (!ConsentState.consentIds.isEmpty()) {
						interstitial = createInterstitial(activity);
					}
					return;
				}
				// Maps the SDK status to the stored code: NON_PERSONALIZED gives 1, PERSONALIZED
				// gives 2, and UNKNOWN gives 0; for example, PERSONALIZED stores 2, so
				// addNpaExtras adds nothing.
				int status = 0;
				if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
					status = 1;
				}
				if (consentStatus == ConsentStatus.PERSONALIZED) {
					status = 2;
				}
				ConsentState.consentStatus = status;
				// An unknown status hands loading over to the form; the ads are then loaded in
				// onConsentFormClosed.
				if (consentStatus == ConsentStatus.UNKNOWN) {
					showConsentForm(activity, bannerId);
					return;
				}
				ConsentState.consentStatus = status;
				if (bannerId != 0) {
					AdsHelper.loadBannerInActivity(activity, bannerId);
				}
				if (!ConsentState.consentIds.isEmpty()) {
					interstitial = createInterstitial(activity);
				}
			}

			// A failure is ignored, so this call loads no ads.
			@Override
			public void onFailedToUpdateConsentInfo(String errorMsg) {
			}
		});
	}

	/**
	 * Returns null when ads are off or the view has no child with that id; otherwise loading
	 * starts and the AdView is returned.
	 */
	public static AdView loadBannerInView(View view, int id) {
		if (!AppConfig.AdFlags.adsEnabled)
			return null;
		final AdView adView = view.findViewById(id);
		if (adView == null)
			return null;
		AdRequest adRequest = buildAdRequest();
		adView.loadAd(adRequest);
		return adView;
	}

	/**
	 * Same as loadBannerInView, but the id is looked up in the activity's content.
	 */
	public static AdView loadBannerInActivity(Activity activity, int id) {
		if (!AppConfig.AdFlags.adsEnabled)
			return null;
		final AdView adView = activity.findViewById(id);
		if (adView == null)
			return null;
		AdRequest adRequest = buildAdRequest();
		adView.loadAd(adRequest);
		return adView;
	}

	/**
	 * Shows the stored interstitial; nothing happens while it is null or not loaded.
	 */
	public static void showInterstitial(Activity activity) {
		showInterstitial(activity, interstitial);
	}

	/**
	 * Skips calls while ConsentState.pendingSkips is above zero, decrementing it each time, and
	 * shows the ad once it is zero or less; with the default of 1, the first call only drops it to
	 * 0 and the second call shows. This method never restores the counter.
	 */
	public static void countdownInterstitial(Activity activity) {
		int skips = ConsentState.pendingSkips;
		if (skips <= 0) {
			showInterstitial(activity);
			return;
		} else {
			skips = skips-1;
			ConsentState.pendingSkips = skips;
		}
	}

	/**
	 * A malformed privacy URL is only logged, and the builder then gets a null URL. The form
	 * offers both personalized and non-personalized choices.
	 */
	public static void showConsentForm(final Activity activity, final int bannerId) {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(ConsentState.privacyUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		consentForm = new ConsentForm.Builder(activity, privacyUrl).withListener(new ConsentFormListener() {
			@Override 
			public void onConsentFormLoaded() {
				// The form loads asynchronously, so it is shown only if the activity is not
				// finishing and resetAds has not cleared the field in the meantime.
				if (!activity.isFinishing() && consentForm != null) {
					consentForm.show();
				}
			}
			@Override
			public void onConsentFormError(String errorMsg) {
			}
			@Override
			public void onConsentFormOpened() {
			}
			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				// store the chosen consent
				ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
				// Uses the same 0/1/2 mapping as requestConsent; the code is also written to Prefs
				// under "eu_consent_status" and committed.
				int status = 0;
				if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
					status = 1;
				}
				if (consentStatus == ConsentStatus.PERSONALIZED) {
					status = 2;
				}
				ConsentState.consentStatus = status;
				Prefs.putInt("eu_consent_status", status);
				Prefs.commit();
				// The ad requests are built after the status is set, so they carry its "npa" flag.
				if (bannerId != 0) {
					AdsHelper.loadBannerInActivity(activity, bannerId);
				}
				if (!ConsentState.consentIds.isEmpty()) {
					interstitial = createInterstitial(activity);
				}
			}
		}).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
		consentForm.load();
	}

	/**
	 * When ads are disabled, shows a toast and makes no consent request.
	 */
	public static void requestConsentIfEnabled(final Activity activity, final int bannerId) {
		if (!AppConfig.AdFlags.adsEnabled) {
			MessageUtils.showToast(activity, " ad-system OFF");
			return;
		}
		requestConsent(activity, bannerId);
	}

	/**
	 * Only status 1 adds an AdMob extras bundle with "npa" set to "1"; statuses -1, 0 and 2 leave
	 * the builder unchanged.
	 */
	public static AdRequest.Builder addNpaExtras(AdRequest.Builder adRequest) {
		if (ConsentState.consentStatus == 1) {
			Bundle extrasBundle = new Bundle();
			extrasBundle.putString("npa", "1");
			adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
		}
		return adRequest;
	}

	/**
	 * A form load callback that arrives after this finds the field null and shows nothing.
	 */
	public static void resetAds() {
		interstitial = null;
		consentForm = null;
	}


	/**
	 * Starts loading at once; showInterstitial only shows it after isLoaded turns true. The
	 * listener callbacks do nothing.
	 */
	public static InterstitialAd createInterstitial(Activity activity) {

		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(ConsentState.consentIds);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {
			}
		});

		AdRequest.Builder request = new AdRequest.Builder();
		// Apart from the request agent, the request matches buildAdRequest, so the consent flag is
		// applied the same way.
		request.setRequestAgent("android_studio:ad_template");
		addTestDevices(request);
		addNpaExtras(request);
		interstitial.loadAd(request.build());

		return interstitial;
	}

	/**
	 * Does nothing when ads are off, the ad is null, or the ad is not loaded yet; an exception
	 * from show is logged and swallowed.
	 */
	public static void showInterstitial(Activity activity, final InterstitialAd interstitial) {
		if (!AppConfig.AdFlags.adsEnabled)
			return;

		if (interstitial != null && interstitial.isLoaded()) {
			try {
				interstitial.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
