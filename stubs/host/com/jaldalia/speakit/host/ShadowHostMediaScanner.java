/*
 * HOST STAND-IN, not app code: the device's media scanner under Robolectric. Registered in
 * src/test/resources/robolectric.properties (shadows=), in place of Robolectric's own, which
 * only records the paths and never answers. It reports each scanned path with the row of the
 * media store stand-in (HostMediaAndContacts) whose _data is that path (null, null if none).
 */
package com.jaldalia.speakit.host;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowHostMediaScanner {
  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener callback) {
    for (String path : paths) {
      Uri found = null;
      for (Map.Entry<Uri, ContentValues> row : HostMediaAndContacts.ROWS.entrySet()) {
        if (path.equals(row.getValue().getAsString(MediaStore.MediaColumns.DATA))) {
          found = row.getKey();
        }
      }
      if (callback != null) callback.onScanCompleted(found == null ? null : path, found);
    }
  }
}
