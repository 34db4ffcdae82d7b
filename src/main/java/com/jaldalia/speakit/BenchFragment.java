/*
 * Shows the settings screen and keeps it in step with app-wide static settings. bindViews copies
 * the current volume, switch states and share labels into the widgets, and the click and seek bar
 * handlers write user changes back into those statics. A user change on the volume bar also sets
 * the sound volume and speaks a short sample, using the speed and pitch held by SpeakFragment. The
 * fragment registers with EventLogger in onCreateView, unregisters in onDestroyView, and in
 * between refreshes the share labels whenever a "redraw gfx" event arrives.
 */
package com.jaldalia.speakit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.event.DataCallback;
import app.event.DataMap;
import app.util.EventLogger;
import app.util.AdsHelper;
import app.util.AppConfig;
import app.util.AppRater;
import app.util.SoundUtils;

import com.jaldalia.speakit.audio.AppSettings;
import com.jaldalia.speakit.audio.AudioFileUtils;

public class BenchFragment extends Fragment implements DataCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar volumeBar;
    private ImageButton volumeButton;
    private Switch hideIconTextSwitch;
    private Switch typeTalkSwitch;
    private Button googleTtsButton;
    private Button facebookButton;
    private Button shareButton;
    private TextView versionText;
    private Switch hideActionBarSwitch;
    private Button policyButton;
    private Button gdprButton;

    /**
     * Views must be found before the calls that use them, which is why updateShareLabels comes
     * only after the Facebook and share buttons are bound.
     */
    private void bindViews(View rootView) {
        TextView volumeText = (TextView) rootView.findViewById(R.id.volume_txt);
        volumeBar = (SeekBar) rootView.findViewById(R.id.volume_sbar);
        volumeButton = (ImageButton) rootView.findViewById(R.id.volume_btn);
        versionText = (TextView) rootView.findViewById(R.id.txt_version);
        volumeButton.setOnClickListener(this);
        hideIconTextSwitch = (Switch) rootView.findViewById(R.id.hide_icon_text_swi);
        typeTalkSwitch = (Switch) rootView.findViewById(R.id.type_talk_swi);
        hideActionBarSwitch = (Switch) rootView.findViewById(R.id.hide_abar_swi);
        hideIconTextSwitch.setOnClickListener(this);
        typeTalkSwitch.setOnClickListener(this);
        hideActionBarSwitch.setOnClickListener(this);
        volumeBar.setOnSeekBarChangeListener(this);

        // The bar's 0 to 100 range is the volume percent. Setting the progress here does not count
        // as a user change, so no sample is spoken.
        volumeBar.setMax(100);
        volumeBar.setProgress(AppSettings.AudioConstants.volumeLevel);

        hideIconTextSwitch.setChecked(AppConfig.LocaleConfig.hideIconText);
        typeTalkSwitch.setChecked(AppSettings.TtsSettings.ttsAutoStart);
        hideActionBarSwitch.setChecked(AppConfig.LocaleConfig.hideActionBar);

        googleTtsButton = (Button) rootView.findViewById(R.id.ggl_tts__btn);
        googleTtsButton.setOnClickListener(this);
        facebookButton = (Button) rootView.findViewById(R.id.facebook_btn);
        facebookButton.setOnClickListener(this);
        shareButton = (Button) rootView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        versionText.setText(SoundUtils.getDeviceInfo());
        updateShareLabels();
        // no need to offer the Google TTS engine when it is already installed
        if (SoundUtils.isPackageInstalled("com.google.android.tts")) {
            googleTtsButton.setVisibility(View.GONE);
        }

        // Applies the stored level when the screen opens; for example, 80 becomes a fraction of
        // 0.8.
        SoundUtils.setVolumeFraction(AppSettings.AudioConstants.volumeLevel / 100.0f);
        policyButton = (Button) rootView.findViewById(R.id.policy_btn);
        policyButton.setOnClickListener(this);
        gdprButton = (Button) rootView.findViewById(R.id.gpdr_btn);
        gdprButton.setOnClickListener(this);
        // The Facebook button is hidden whenever this screen is built, and the consent button is
        // shown only once consent has been checked.
        facebookButton.setVisibility(View.GONE);
        if (!AppConfig.ConsentState.consentChecked) {
            gdprButton.setVisibility(View.GONE);
        }
    }

    public static BenchFragment newInstance() {
        return new BenchFragment();
    }

    @Override
    public void onDestroyView() {
        EventLogger.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bench, container, false);
        bindViews(rootView);
        // Registered only after the views exist, because onData touches the buttons; onDestroyView
        // removes it before the views go away.
        EventLogger.addListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.facebook_btn:
                AppRater.openFacebookPage(host(), "examplestudio");
                break;
            case R.id.ggl_tts__btn:
                AppRater.openStorePage(host(), AppConfig.StoreConfig.storeName, "com.google.android.tts");
                break;
            case R.id.gpdr_btn:
                AdsHelper.showConsentForm(host(), 0);
                break;
            case R.id.hide_abar_swi:
                // A Switch toggles itself before its click listener runs, so isChecked already
                // gives the new value.
                AppConfig.LocaleConfig.hideActionBar = hideActionBarSwitch.isChecked();
                // Other listeners, and onData here, redraw in response to "redraw gfx".
                EventLogger.sendEvent("redraw gfx", true);
                break;
            case R.id.hide_icon_text_swi:
                AppConfig.LocaleConfig.hideIconText = hideIconTextSwitch.isChecked();
                EventLogger.sendEvent("redraw gfx", true);
                break;
            case R.id.policy_btn:
                AppRater.openUrl(host(), AppConfig.ConsentState.privacyUrl);
                break;
            case R.id.share_btn:
                AppRater.shareApp(host());
                break;
            case R.id.type_talk_swi:
                // Stored only in the static setting; nothing is redrawn.
                AppSettings.TtsSettings.ttsAutoStart = typeTalkSwitch.isChecked();
                break;
            case R.id.volume_btn:
                // Resets the volume to 50 percent; setProgress is not from the user, so
                // onProgressChanged leaves them as they are and they are set here.
                AppSettings.AudioConstants.volumeLevel = 50;
                volumeBar.setProgress(AppSettings.AudioConstants.volumeLevel);
                SoundUtils.setVolumeFraction(AppSettings.AudioConstants.volumeLevel / 100.0f);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (seekBar.getId() == R.id.volume_sbar) {
            AppSettings.AudioConstants.volumeLevel = progress;
            SoundUtils.setVolumeFraction(((float) progress) / 100.0f);
        }
        AudioFileUtils.speakWithOptions("1 2 3 4", AppSettings.TtsSettings.language, "", SpeakFragment.speedProgress, SpeakFragment.pitchProgress, "",
                null);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * getActivity returns null while the fragment is not attached, and the helpers in onClick
     * receive whatever it returns.
     */
    FragmentActivity host() {
        return getActivity();
    }

    @Override
    public void onData(DataMap data) {
        if (data.has("redraw gfx")) {
            updateShareLabels();
        }
    }

    /**
     * Called from bindViews and on each "redraw gfx" event, so the labels follow the hideIconText
     * switch.
     */
    public void updateShareLabels() {
        // With hideIconText on, the share and Facebook buttons show no text.
        if (AppConfig.LocaleConfig.hideIconText) {
            facebookButton.setText("");
            shareButton.setText("");
            return;
        }
        facebookButton.setText("Facebook");
        shareButton.setText(R.string.wiz_socl__share_app);
    }
}
