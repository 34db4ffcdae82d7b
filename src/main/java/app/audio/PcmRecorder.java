/*
 * Captures microphone audio as raw PCM and turns it into a WAV file. configure opens an
 * AudioRecord. start opens the raw file and launches a thread that reads samples, writes each one
 * as two little-endian bytes and records the loudest value. stop joins that thread, closes the
 * file, builds the WAV with writeWav and then releases the microphone through reset. The caller's
 * thread and the capture thread share the running, paused and peak fields. After stop, audioRecord
 * is null, so each new take needs configure before start.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.util.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records 16-bit PCM from the microphone (AudioRecord) into a raw temp file on its own thread;
 * stop() leaves a WAV file (header + that PCM) at the WAV path. While paused the microphone is
 * still read but nothing is kept.
 */
public class PcmRecorder {

    /**
     * Null until configure succeeds, and null again after reset; start returns false while it is
     * null.
     */
    public AudioRecord audioRecord;

    private String rawPath, wavPath;
    private int rate, channels, bits, bufferSize;
    private OutputStream rawOut;
    private Thread thread;
    /**
     * The caller writes these flags and the capture loop reads them on each pass; volatile lets
     * the loop see a pause or stop without a lock.
     */
    private volatile boolean running, paused;
    private volatile int peak;

    public PcmRecorder() {
    }

    /** audioRecord stays null when the microphone cannot be opened. */
    public void configure(String rawTmpPath, String wavPath, int rate, int channels, int bits) throws Exception {
        this.rawPath = rawTmpPath;
        this.wavPath = wavPath;
        this.rate = rate;
        this.channels = channels;
        this.bits = bits;
        // Any channel count other than 1 is opened as stereo, and any bit depth other than 16 as
        // 8-bit.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int encoding = bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, encoding);
        // A result of zero or less means the device rejects this rate and format, so configure
        // throws here instead of returning with audioRecord null.
        if (bufferSize <= 0) throw new IllegalArgumentException("unsupported format: " + rate + " Hz");
        // The recorder gets twice the minimum buffer, while each read in capture asks for only
        // bufferSize bytes, which is half of it.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, encoding, bufferSize * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        audioRecord = record;
    }

    public boolean start() {
        if (audioRecord == null || running) return false;
        try {
            rawOut = new FileOutputStream(rawPath);
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        paused = false;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "PcmRecorder");
        thread.start();
        return true;
    }

    private void capture() {
        // bufferSize counts bytes and each sample is two bytes; for example, 3584 bytes give 1792
        // shorts and a 3584-byte output array.
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[samples.length * 2];
        while (running) {
            int n = audioRecord.read(samples, 0, samples.length);
            // Empty or failed reads, and any read made while paused, are dropped and the loop
            // reads again, so the microphone keeps being drained during a pause.
            if (n <= 0 || paused) continue;
            int max = 0;
            for (int i = 0; i < n; i++) {
                max = Math.max(max, Math.abs(samples[i]));
                // The low byte comes first, then the high byte, which is the order WAV data uses;
                // for example, sample 0x1234 is written as 0x34, 0x12.
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            peak = max;
            try {
                rawOut.write(bytes, 0, 2 * n);
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
            }
        }
    }

    public void pause() {
        // peak is zeroed here because capture skips updating it while paused.
        paused = true;
        peak = 0;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the take; the WAV file is complete when this returns. */
    public void stop() {
        if (!running) return;
        running = false;
        try {
            // The capture thread may still be writing its last buffer, so it must finish before
            // rawOut is closed and the file is converted.
            thread.join();
            rawOut.close();
            writeWav(new File(rawPath), new File(wavPath), rate, channels, bits);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // running is already false at this point, so reset only releases the microphone and does
        // not call stop again.
        reset();
    }

    /** Releases the microphone. */
    public void reset() {
        // A reset during a take first finishes it through stop, which writes the WAV and itself
        // calls reset to release the recorder.
        if (running) stop();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        peak = 0;
    }

    /** Highest |sample| of the last buffer read, 0..32767. */
    public int getPeakLevel() {
        return peak;
    }

    /** Canonical 44-byte RIFF/WAVE header followed by the raw PCM. */
    public static void writeWav(File raw, File wav, int rate, int channels, int bits) throws IOException {
        // The size fields come from the raw file length; for example, 88200 bytes at 44100 Hz,
        // mono, 16-bit is one second of sound.
        int dataSize = (int) raw.length();
        int blockAlign = channels * bits / 8;
        try (InputStream in = new FileInputStream(raw);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so every number is byte-reversed into the
            // little-endian RIFF fields. The RIFF size counts the 36 header bytes after this field
            // plus the data.
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            // 16 is the length of the PCM fmt chunk, and the 1 that follows is the PCM format
            // code.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(rate));
            // The byte rate is rate times blockAlign; for example, 44100 × 2 = 88200 for mono
            // 16-bit.
            out.writeInt(Integer.reverseBytes(rate * blockAlign));
            out.writeShort(Short.reverseBytes((short) blockAlign));
            out.writeShort(Short.reverseBytes((short) bits));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            FileUtils.copyStream(in, out);
        }
    }
}
