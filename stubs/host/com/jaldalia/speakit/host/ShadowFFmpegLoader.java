/*
 * HOST STAND-IN, not app code: stands in for FFmpegAndroid's binary installer under Robolectric.
 * Registered in src/test/resources/robolectric.properties (shadows=, with the library's package
 * in instrumentedPackages=).
 *
 * The real FFmpeg.loadBinary cannot run here (its CPU check loads a JNI library; its binaries
 * are Android builds). This one links Debian's ffmpeg to <files dir>/ffmpeg, the path the
 * library's execute() runs (FileUtils.getFFmpeg), calls onStart, and posts onSuccess (onFailure
 * if no ffmpeg is found) and onFinish on the main looper, where the library delivers them.
 * Everything else in FFmpeg (execute, ...) is the library's own code.
 */
package com.jaldalia.speakit.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import java.io.File;
import java.nio.file.Files;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = FFmpeg.class, isInAndroidSdk = false)
public class ShadowFFmpegLoader {

  @RealObject private FFmpeg realFFmpeg;

  @Implementation
  protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
    Context context = ReflectionHelpers.getField(realFFmpeg, "context");
    // Unlike the library's loadBinary, this never throws FFmpegNotSupportedException. A missing
    // host ffmpeg shows only as onFailure.
    boolean ok = link(new File(context.getFilesDir(), "ffmpeg"));
    if (handler == null) return;
    handler.onStart();
    new Handler(Looper.getMainLooper())
        .post(
            () -> {
              if (ok) handler.onSuccess();
              else handler.onFailure();
              handler.onFinish();
            });
  }

  private static boolean link(File target) {
    File ffmpeg = HostStandIns.tool("ffmpeg");
    if (!ffmpeg.canExecute()) return false;
    try {
      target.getParentFile().mkdirs();
      Files.deleteIfExists(target.toPath());
      Files.createSymbolicLink(target.toPath(), ffmpeg.toPath());
      return target.canExecute();
    } catch (Exception e) {
      return false;
    }
  }
}
