package app.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's storage. A root is "app_cache:" (the cache dir) or "app_files:" (the
 * files dir) of AppConfig.appContext; a folder below it may be "".
 */
public class FileUtils {

    /**
     * Returns the folder under the root, created if needed.
     */
    public static File buildStoragePath(String root, String folder) {
        // Any root other than "app_cache:" falls through to the files dir.
        File base = root.equals("app_cache:") ? AppConfig.appContext.getCacheDir() : AppConfig.appContext.getFilesDir();
        // An empty folder gives the root directory itself.
        File dir = new File(base, folder);
        // The result of mkdirs is ignored; a folder that already exists is fine.
        dir.mkdirs();
        return dir;
    }

    /**
     * The file need not exist; its folder is created so it can be written at once.
     */
    public static File resolveFile(String root, String folder, String name) {
        return new File(buildStoragePath(root, folder), name);
    }

    /**
     * A missing file is ignored.
     */
    public static void deleteFile(String root, String folder, String name) {
        // This also creates the folder, through resolveFile. The delete result is ignored.
        resolveFile(root, folder, name).delete();
    }

    /**
     * Overwrites the target; does nothing if the source does not exist.
     */
    public static void copyFile(File src, File dst) {
        if (!src.exists()) return;
        // FileOutputStream truncates an existing target. An IOException is only logged, so a
        // partly written target can remain.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read() gives -1 at the end of the stream, which ends the loop.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }

    public static boolean isMissing(File file) {
        return !file.exists();
    }

    /**
     * Copies the content behind the Uri into the file at path.
     */
    public static void copyUriToFile(Uri uri, String path) {
        try (InputStream in = AppConfig.appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file at srcPath into the Uri, replacing what it held.
     */
    public static void writeFileToUri(String srcPath, Uri uri) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = AppConfig.appContext.getContentResolver().openOutputStream(uri)) {
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name without its last extension: "rec_load.mp3" gives "rec_load".
     */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name starting with a dot whole, so ".nomedia" stays ".nomedia". A name
        // with no dot is returned as it is.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Total bytes of all files below dir.
     */
    public static Long computeSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles() is null for a plain file or an unreadable folder, so that entry adds
        // nothing.
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? computeSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Deletes the file, or the folder with everything below it.
     */
    public static void deleteRecursive(File file) {
        // Children are deleted first because a folder must be empty before it can be deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteRecursive(f);
            }
        }
        file.delete();
    }

    /**
     * A short readable size such as "15 MB".
     */
    public static String formatSize(Long size) {
        // The Long is unboxed, so null throws.
        return Formatter.formatFileSize(AppConfig.appContext, size);
    }

    /**
     * A file name from the first 40 chars of text, letters and digits only, with "_1", "_2"... added
     * until no file of that name is in the folder. Example: "Hi there" gives "Hi_there.mp3".
     */
    public static String buildUniqueName(String text, String ext, String folderPath) {
        // The text is truncated before it is sanitized, so the 40 is counted on the raw text.
        String base = TextUtils.sanitizeText(TextUtils.truncate(text, 40), "_");
        String name = base + "." + ext;
        // If "Hi_there.mp3" already exists, "Hi_there_1.mp3" is tried next, then "_2", and so on.
        for (int i = 1; new File(folderPath, name).exists(); i++) {
            name = base + "_" + i + "." + ext;
        }
        return name;
    }

    /**
     * Opens the system "save as" picker for an MP3. The suggested title is made from name and the
     * kind label, e.g. "Hello_ringtone.mp3"; the chosen Uri comes back under request code rc.
     */
    public static void startCreateDocument(Activity activity, String name, String kind, int rc) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/mpeg");
        // The same truncation and sanitizing as buildUniqueName.
        String title = TextUtils.sanitizeText(TextUtils.truncate(name, 40), "_") + "_" + kind + ".mp3";
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // The result arrives in the activity's onActivityResult under rc.
        activity.startActivityForResult(intent, rc);
    }

    /**
     * The file-system path behind a file, external-storage document or media Uri; "" if unknown.
     */
    public static String getPathFromUri(Uri uri) {
        // A file Uri carries the path itself.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(AppConfig.appContext, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // Download documents may carry the path itself as "raw:/storage/...".
            if (id.startsWith("raw:")) return id.substring(4);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The id is "<volume>:<relative path>", e.g. "primary:Music/a.mp3".
                String[] parts = id.split(":", 2);
                // Other volumes are taken to be under /storage: "XXXX-XXXX:Music/a.mp3" gives
                // "/storage/XXXX-XXXX/Music/a.mp3".
                String volume = parts[0].equals("primary") ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + parts[0];
                return volume + "/" + parts[1];
            }
        }
        // MediaStore-backed providers expose the path in the _data column.
        try (Cursor cursor = AppConfig.appContext.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // the provider has no such column
        }
        // Returns "" rather than null, so callers can test isEmpty().
        return "";
    }

    /**
     * The path for showing to the user, "-" if it cannot be worked out.
     */
    public static String getPathOrDash(Uri uri) {
        String path = getPathFromUri(uri);
        return path.isEmpty() ? "-" : path;
    }

}
