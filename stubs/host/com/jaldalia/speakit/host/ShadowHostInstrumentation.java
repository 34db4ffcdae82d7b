/*
 * HOST STAND-IN, not app code: the hook that installs the device/host stand-ins
 * (HostStandIns.install) in every Robolectric environment, tests and the start command alike.
 * Registered in src/test/resources/robolectric.properties (shadows=).
 *
 * It runs just before Application.onCreate, whichever Application the manifest names, so the
 * app's own start-up already sees the TTS engine, the media info provider and a fresh FFmpeg.
 * Everything else is Robolectric's ShadowInstrumentation, which it extends.
 */
package com.jaldalia.speakit.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Instrumentation.class)
public class ShadowHostInstrumentation extends ShadowInstrumentation {

  @Implementation
  protected void callApplicationOnCreate(Application app) {
    HostStandIns.install(app);
    reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
  }

  @ForType(Instrumentation.class)
  interface InstrumentationReflector {
    @Direct
    void callApplicationOnCreate(Application app);
  }
}
