/*
 * Drives the settings page of acti_alpha under Robolectric, one test for each control, by clicking
 * views or calling their shadowed listeners. Each test then checks static settings fields, the
 * system music stream, the intent a click started, or view state. Every test gets a freshly set-up
 * activity from setUp. Settings live in static fields of AppSettings and AppConfig, which the
 * tests read and, for consent, set before acting. click is the shared helper for buttons that open
 * another screen.
 */
package com.jaldalia.speakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.util.AppConfig;
import app.util.Prefs;
import app.util.TtsManager;

import com.jaldalia.speakit.audio.AppSettings;

/** The settings page, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class BenchFragmentTest {

    /**
     * Rebuilt by setUp before every test through Robolectric's setup(), so each test starts from a
     * created, started and resumed activity.
     */
    private acti_alpha activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        // Runs everything posted to the main looper during creation, so views are settled before a
        // test touches them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int id) {
        // Clicks the view, then returns the next started intent the shadow recorded, or null if
        // the click started nothing.
        activity.findViewById(id).performClick();
        // getNextStartedActivity also removes that intent from the shadow's queue, so a second
        // call returns the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void volumeSliderSetsTheVolumeAndSpeaksASampleAndResets() {
        TtsManager.stopQuietly(); // nothing plays
        SeekBar volume = activity.findViewById(R.id.volume_sbar);
        // Calls the slider's listener directly with fromUser set to true, the way a user's drag
        // reports a change.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(40, AppSettings.AudioConstants.volumeLevel);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The stream volume is the level taken as a fraction of the stream maximum, then
        // truncated: with a maximum of 15, 40 gives (int) (0.4 × 15) = 6.
        assertEquals((int) (0.4f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The engine is looked up by package name in TtsManager's map of engines, then under the
        // "tts" key of that entry; the shadow keeps the last text passed to speak.
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        assertEquals("1 2 3 4", shadowOf(tts).getLastSpokenText());
        // the stop item stops speech that no player plays
        shadowOf(activity).clickMenuItem(R.id.stop);
        assertTrue(shadowOf(tts).isStopped());

        // The volume button puts both the stored level and the slider's position back to 50.
        activity.findViewById(R.id.volume_btn).performClick();
        assertEquals(50, AppSettings.AudioConstants.volumeLevel);
        assertEquals(50, volume.getProgress());
    }

    @Test
    public void hideIconTextClearsTheButtonLabels() {
        Button share = activity.findViewById(R.id.share_btn);
        // The label is checked first, so the later empty check proves the switch cleared it rather
        // than it being empty from the start.
        assertEquals(activity.getString(R.string.wiz_socl__share_app), share.getText().toString());
        activity.findViewById(R.id.hide_icon_text_swi).performClick();
        assertTrue(AppConfig.LocaleConfig.hideIconText);
        assertEquals("", share.getText().toString());
    }

    @Test
    public void hideActionBarHidesItAndBringsItBack() {
        Switch hide = activity.findViewById(R.id.hide_abar_swi);
        hide.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        hide.performClick();
        // The looper's clock is moved on by a second before the check, so a show that is posted
        // with a delay of up to that long still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void googleTtsButtonOpensTheStorePageOfTheEngine() {
        Intent store = click(R.id.ggl_tts__btn);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the data string is checked, so any store address that ends in the
        // engine's package passes.
        assertTrue(store.getDataString().endsWith("com.google.android.tts"));
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        Intent chooser = click(R.id.share_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        Intent page = click(R.id.policy_btn);
        // The page address must match the configured privacy URL exactly.
        assertEquals(AppConfig.ConsentState.privacyUrl, page.getDataString());
    }

    /** The ads SDK's interstitial, which keeps the requests it is given. */
    @Implements(InterstitialAd.class)
    public static class RequestKeepingInterstitial {
        /**
         * Static, so the shadow and the test share one list; the test clears it before the click,
         * so only requests made after that are seen.
         */
        static final List<AdRequest> requests = new ArrayList<>();

        @Implementation
        protected void loadAd(AdRequest request) {
            // Replaces the SDK's own loadAd while this shadow is active, so the request is only
            // kept and never sent.
            requests.add(request);
        }
    }

    /**
     * The shadow applies to this test only, and the SDK class is listed for instrumentation so
     * that Robolectric can route its loadAd to the shadow.
     */
    @Test
    @Config(shadows = RequestKeepingInterstitial.class, instrumentedPackages = "com.google.android.gms.ads.InterstitialAd")
    public void consentButtonShowsAfterTheCheckAndStoresTheChoice() {
        View consent = activity.findViewById(R.id.gpdr_btn);
        assertEquals(View.VISIBLE, consent.getVisibility());
        AppConfig.ConsentState.consentStatus = 0; // not chosen yet
        RequestKeepingInterstitial.requests.clear();
        // Clicking while the status is 0 must store 1 in the static field and in preferences; the
        // -1 default in the read tells a missing key apart from a stored value.
        consent.performClick();
        assertEquals(1, AppConfig.ConsentState.consentStatus);
        assertEquals(1, Prefs.getInt("eu_consent_status", -1));
        // the ad asked for after the choice is a non-personalised one
        AdRequest request = RequestKeepingInterstitial.requests.get(0);
        // Takes the first request made after the clear; if the click loaded no ad, get(0) throws
        // and the test fails.
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void versionLineShowsVersionAndStore() {
        TextView version = activity.findViewById(R.id.txt_version);
        // Only the start is checked, so whatever follows the version and the store tag may vary.
        assertTrue(version.getText().toString().startsWith("v.1.0 gplz"));
    }
}
