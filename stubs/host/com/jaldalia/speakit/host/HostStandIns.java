/*
 * HOST STAND-IN, not app code: stands in for the device/host when the app runs under Robolectric
 * (tests and the start command). Installed for every Robolectric environment through
 * src/test/resources/robolectric.properties (ShadowHostInstrumentation calls install() just
 * before the Application's onCreate).
 *
 * What it installs:
 *  - a TTS engine "com.google.android.tts" ("Speech Services") that TextToSpeech.getEngines()
 *    lists, with languages and installed voices for LOCALES; speech itself comes from
 *    ShadowEspeakTextToSpeech (Debian's espeak-ng);
 *  - a MediaPlayer media-info provider that accepts any existing file and gives its real
 *    duration (ffprobe), so ShadowMediaPlayer plays the files the app makes;
 *  - a fresh FFmpeg singleton for this environment (its binary comes from ShadowFFmpegLoader);
 *  - a microphone that hears a steady tone (HostMicrophone) and a contacts provider (HostContacts);
 *  - the translation service (TranslateStandIn), which Translator.serviceUrl points at;
 *  - as in a new process, an empty event bus and no FileProvider roots or Paper books of an
 *    earlier environment.
 */
package com.jaldalia.speakit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import androidx.core.content.FileProvider;
import app.util.EventLogger;
import app.util.Translator;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import io.paperdb.Paper;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class HostStandIns {

  public static final String ENGINE_PACKAGE = "com.google.android.tts";
  public static final String ENGINE_LABEL = "Speech Services";
  public static final String ENGINE_SERVICE = ENGINE_PACKAGE + ".service.GoogleTTSService";
  public static final Locale[] LOCALES = {
    Locale.US, Locale.UK, Locale.GERMANY, new Locale("es", "ES"), Locale.FRANCE
  };

  private HostStandIns() {}

  /** Installs the stand-ins into this Robolectric environment; called once per environment. */
  public static void install(Application app) {
    installTtsEngine(app);
    ShadowMediaPlayer.setMediaInfoProvider(HostStandIns::mediaInfo);
    // FFmpeg is a process-wide singleton holding the Application of the environment that made it.
    ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
    HostMicrophone.install();
    HostContacts.install();
    Translator.serviceUrl = TranslateStandIn.url();
    EventLogger.listeners.clear();
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    ((Map<?, ?>) ReflectionHelpers.getStaticField(Paper.class, "mBookMap")).clear();
  }

  private static void installTtsEngine(Application app) {
    ApplicationInfo ai = new ApplicationInfo();
    ai.packageName = ENGINE_PACKAGE;
    ai.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_INSTALLED;
    ai.nonLocalizedLabel = ENGINE_LABEL;
    ai.enabled = true;
    ServiceInfo si = new ServiceInfo();
    si.packageName = ENGINE_PACKAGE;
    si.name = ENGINE_SERVICE;
    si.applicationInfo = ai;
    si.nonLocalizedLabel = ENGINE_LABEL;
    si.exported = true;
    si.enabled = true;
    PackageInfo pi = new PackageInfo();
    pi.packageName = ENGINE_PACKAGE;
    pi.applicationInfo = ai;
    shadowOf(app.getPackageManager()).installPackage(pi);
    shadowOf(app.getPackageManager()).addOrUpdateService(si);
    IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    shadowOf(app.getPackageManager())
        .addIntentFilterForService(new ComponentName(ENGINE_PACKAGE, ENGINE_SERVICE), filter);

    for (Locale locale : LOCALES) {
      ShadowTextToSpeech.addLanguageAvailability(locale);
      String name = locale.toLanguageTag().toLowerCase(Locale.ROOT) + "-x-espeak-local";
      ShadowTextToSpeech.addVoice(
          new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
              new HashSet<>()));
    }
  }

  /** Media info for an existing, decodable file (real duration), else null (not playable). */
  static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
    String s = ReflectionHelpers.getField(source, "dataSource");
    if (s == null) return null;
    // A content: URI becomes a path that is not a file, so it is not playable here, while a real
    // MediaPlayer plays it.
    File file = s.startsWith("file:") ? new File(Uri.parse(s).getPath()) : new File(s);
    if (!file.isFile()) return null;
    String out = run(new File(tool("ffmpeg").getParentFile(), "ffprobe").getPath(),
        "-v", "error", "-show_entries", "format=duration", "-of", "default=nw=1:nk=1",
        file.getAbsolutePath());
    try {
      // The preparation delay is 0, so prepare completes at once, unlike a real player that needs
      // time to prepare.
      return new ShadowMediaPlayer.MediaInfo(
          (int) Math.round(Double.parseDouble(out.trim()) * 1000), 0);
    } catch (RuntimeException notMedia) {
      return null;
    }
  }

  /** A program on the PATH (Debian's), e.g. tool("ffmpeg") = /usr/bin/ffmpeg. */
  static File tool(String name) {
    for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
      File f = new File(dir, name);
      if (f.canExecute()) return f;
    }
    return new File("/usr/bin", name);
  }

  /** Runs a command, returns its standard output, or null when it fails or times out. */
  static String run(String... cmd) {
    try {
      Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      p.getOutputStream().close();
      byte[] out = p.getInputStream().readAllBytes();
      if (!p.waitFor(60, TimeUnit.SECONDS)) {
        p.destroyForcibly();
        return null;
      }
      return p.exitValue() == 0 ? new String(out, StandardCharsets.UTF_8) : null;
    } catch (Exception e) {
      return null;
    }
  }
}
