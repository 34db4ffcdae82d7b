/*
 * HOST STAND-IN, not app code: the device's contacts provider (authority com.android.contacts)
 * under Robolectric, installed by HostStandIns.install. It holds one contact, CONTACT_URI
 * ("Alex"): a query returns its row with the asked columns (null when unset), an update changes
 * them (e.g. custom_ringtone). Nothing else is stored.
 */
package com.jaldalia.speakit.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import org.robolectric.Robolectric;

public class HostContacts extends ContentProvider {

  public static final Uri CONTACT_URI = ContentUris.withAppendedId(Contacts.CONTENT_URI, 1);

  private final ContentValues contact = new ContentValues();

  static void install() {
    Robolectric.setupContentProvider(HostContacts.class, CONTACT_URI.getAuthority());
  }

  @Override
  public boolean onCreate() {
    contact.put(Contacts._ID, 1L);
    contact.put(Contacts.LOOKUP_KEY, "alex");
    contact.put(Contacts.DISPLAY_NAME, "Alex");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
    // Selection, args and sort are ignored here, unlike the real contacts provider, which filters
    // and orders rows.
    String[] columns = projection != null ? projection : contact.keySet().toArray(new String[0]);
    MatrixCursor cursor = new MatrixCursor(columns);
    if (!CONTACT_URI.equals(uri)) return cursor;
    Object[] row = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) row[i] = contact.get(columns[i]);
    cursor.addRow(row);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    if (!CONTACT_URI.equals(uri)) return 0;
    contact.putAll(values);
    return 1;
  }

  @Override
  public String getType(Uri uri) {
    return Contacts.CONTENT_ITEM_TYPE;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }
}
