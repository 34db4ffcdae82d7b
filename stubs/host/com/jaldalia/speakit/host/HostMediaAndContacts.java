/*
 * HOST STAND-IN, not app code: the device's media store ("media") and contacts
 * ("com.android.contacts") providers, which Robolectric lacks, plus the media scanner's answer.
 * Registered by HostStandIns.install for every Robolectric environment.
 *
 * A plain in-memory table per authority: insert gives <uri>/<id> and keeps the values (a media
 * row's _data is its file, stored in the app's cache dir under host-media/); query returns the
 * asked columns of the rows under a uri (a row uri gives that row; _id is the row's id);
 * update merges values into those rows; getType is the row's mime_type; openFile opens a media
 * row's file. ShadowHostMediaScanner answers the media scanner from these rows.
 */
package com.jaldalia.speakit.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;

public class HostMediaAndContacts extends ContentProvider {

  static final Map<Uri, ContentValues> ROWS = new LinkedHashMap<>();
  private static long nextId = 1;

  static void install() {
    ROWS.clear();
    Robolectric.buildContentProvider(HostMediaAndContacts.class).create("media");
    Robolectric.buildContentProvider(HostMediaAndContacts.class).create("com.android.contacts");
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri row = ContentUris.withAppendedId(uri, nextId++);
    ContentValues kept = new ContentValues(values);
    if ("media".equals(uri.getAuthority())) {
      File dir = new File(getContext().getCacheDir(), "host-media");
      dir.mkdirs();
      kept.put(MediaStore.MediaColumns.DATA, new File(dir, row.getLastPathSegment()).getPath());
    }
    ROWS.put(row, kept);
    return row;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    MatrixCursor cursor = new MatrixCursor(projection);
    for (Map.Entry<Uri, ContentValues> row : ROWS.entrySet()) {
      if (!row.getKey().toString().startsWith(uri.toString())) continue;
      Object[] values = new Object[projection.length];
      for (int i = 0; i < projection.length; i++) {
        values[i] = BaseColumns._ID.equals(projection[i])
            ? ContentUris.parseId(row.getKey())
            : row.getValue().get(projection[i]);
      }
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    int count = 0;
    for (Map.Entry<Uri, ContentValues> row : ROWS.entrySet()) {
      if (row.getKey().toString().startsWith(uri.toString())) {
        row.getValue().putAll(values);
        count++;
      }
    }
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    ContentValues row = ROWS.get(uri);
    return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    ContentValues row = ROWS.get(uri);
    if (row == null || row.getAsString(MediaStore.MediaColumns.DATA) == null) {
      throw new FileNotFoundException(uri.toString());
    }
    return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
        ParcelFileDescriptor.parseMode(mode));
  }
}
