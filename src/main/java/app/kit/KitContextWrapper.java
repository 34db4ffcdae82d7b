package app.kit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.io.File;

/**
 * A kit's context: its files and cache live under the kit's path, its preferences under its
 * identifier, so kits keep apart from each other and from the app.
 */
public class KitContextWrapper extends ContextWrapper {

    private final String identifier;
    private final String path;

    public KitContextWrapper(Context base, String identifier, String path) {
        super(base);
        this.identifier = identifier;
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        // Each call creates the folder if it is missing, so callers can write into it at once.
        return inside(super.getFilesDir());
    }

    @Override
    public File getCacheDir() {
        return inside(super.getCacheDir());
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // The identifier prefix keeps two kits' preference files of the same name apart.
        return super.getSharedPreferences(identifier + ":" + name, mode);
    }

    private File inside(File dir) {
        File kitDir = new File(dir, path);
        // The result is ignored; a folder that already exists is fine.
        kitDir.mkdirs();
        return kitDir;
    }
}
