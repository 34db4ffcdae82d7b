/*
 * HOST STAND-IN, not app code: the device's microphone under Robolectric. HostStandIns.install
 * gives it to Robolectric's ShadowAudioRecord as the audio source of every AudioRecord.
 *
 * It hears a steady sine tone (FREQUENCY Hz, peak AMPLITUDE) at the AudioRecord's sample rate,
 * mono or stereo. Like a real microphone, a blocking read returns only once its samples have
 * "arrived": the stream runs at real time from the first read.
 */
package com.jaldalia.speakit.host;

import android.media.AudioRecord;
import org.robolectric.shadows.ShadowAudioRecord;

public final class HostMicrophone implements ShadowAudioRecord.AudioRecordSource {

  public static final int FREQUENCY = 440;
  public static final int AMPLITUDE = 16000;

  private final int rate;
  private final int channels;
  private long frames;
  private long startNanos;

  private HostMicrophone(AudioRecord record) {
    rate = record.getSampleRate();
    channels = record.getChannelCount();
  }

  static void install() {
    ShadowAudioRecord.setSourceProvider(HostMicrophone::new);
  }

  @Override
  public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
    if (frames == 0) startNanos = System.nanoTime();
    int n = size - size % channels;
    for (int i = 0; i < n; i += channels, frames++) {
      short s = (short) Math.round(AMPLITUDE * Math.sin(2 * Math.PI * FREQUENCY * frames / rate));
      for (int c = 0; c < channels; c++) data[offset + i + c] = s;
    }
    // A non-blocking read still fills all requested samples at once, while a real AudioRecord
    // returns only what has arrived.
    if (blocking) {
      long due = startNanos + frames * 1_000_000_000L / rate - System.nanoTime();
      if (due > 0) {
        try {
          Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
    return n;
  }
}
