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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.AppConfig;
import app.util.Prefs;
import app.util.TtsManager;

import com.jaldalia.speakit.audio.AppSettings;

/** The settings page, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class BenchFragmentTest {

    private acti_alpha activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(acti_alpha.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void volumeSliderSetsTheVolumeAndSpeaksASampleAndResets() {
        SeekBar volume = activity.findViewById(R.id.volume_sbar);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(40, AppSettings.AudioConstants.maxCacheSize);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals((int) (0.4f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TextToSpeech tts = (TextToSpeech) TtsManager.engines.get("com.google.android.tts").get("tts");
        assertEquals("1 2 3 4", shadowOf(tts).getLastSpokenText());

        activity.findViewById(R.id.volume_btn).performClick();
        assertEquals(50, AppSettings.AudioConstants.maxCacheSize);
        assertEquals(50, volume.getProgress());
    }

    @Test
    public void hideIconTextClearsTheButtonLabels() {
        Button share = activity.findViewById(R.id.share_btn);
        assertEquals(activity.getString(R.string.wiz_socl__share_app), share.getText().toString());
        activity.findViewById(R.id.hide_icon_text_swi).performClick();
        assertTrue(AppConfig.LocaleConfig.localeSet);
        assertEquals("", share.getText().toString());
    }

    @Test
    public void hideActionBarHidesItAndBringsItBack() {
        Switch hide = activity.findViewById(R.id.hide_abar_swi);
        hide.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        hide.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void googleTtsButtonOpensTheStorePageOfTheEngine() {
        Intent store = click(R.id.ggl_tts__btn);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.google.android.tts"));
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        Intent chooser = click(R.id.share_btn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        Intent page = click(R.id.policy_btn);
        assertEquals(AppConfig.ConsentState.privacyUrl, page.getDataString());
    }

    @Test
    public void consentButtonShowsAfterTheCheckAndStoresTheChoice() {
        View consent = activity.findViewById(R.id.gpdr_btn);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        assertEquals(1, AppConfig.ConsentState.consentStatus);
        assertEquals(1, Prefs.getInt("eu_consent_status", -1));
    }

    @Test
    public void versionLineShowsVersionAndStore() {
        TextView version = activity.findViewById(R.id.txt_version);
        assertTrue(version.getText().toString().startsWith("v.1.0 gplz"));
    }
}
