/*
 * HOST STAND-IN, not app code: the device's media scanner under Robolectric. Registered in
 * src/test/resources/robolectric.properties (shadows=); it extends Robolectric's
 * ShadowMediaScannerConnection (which only notes the paths) and, like the real scanner, then
 * reports each file on a thread of its own: onScanCompleted(path, uri) with the audio entry the
 * media store holds for that path (null if none).
 */
package com.jaldalia.speakit.host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class ShadowHostMediaScanner extends ShadowMediaScannerConnection {

  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener callback) {
    ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
    if (callback == null) return;
    new Thread(() -> {
      for (String path : paths) callback.onScanCompleted(path, entry(context, path));
    }, "media scanner (stand-in)").start();
  }

  private static Uri entry(Context context, String path) {
    Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    // Finds only audio rows already stored, and ignores mimeTypes; the real scanner indexes the
    // file itself.
    try (Cursor c = context.getContentResolver().query(audio, new String[] {MediaStore.MediaColumns._ID},
        MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null)) {
      return c != null && c.moveToFirst() ? ContentUris.withAppendedId(audio, c.getLong(0)) : null;
    }
  }
}
