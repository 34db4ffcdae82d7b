/*
 * Base for units of work that each compute a Result on a background task. initialize gives a kit
 * its manager, callback and settings, and wraps the context under the kit's identifier and storage
 * path. execute then runs the task on the manager's executor, so initialize must come first. An
 * optional DependsOn annotation lists the kit classes this one needs, and compareTo orders kits by
 * it.
 */
package app.kit;

import android.content.Context;

import app.kit.internal.settings.KitSettings;
import app.kit.internal.dependency.DependsOn;
import app.kit.internal.dependency.KitDependency;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {

    Context context;
    KitManager kitManager;
    KitSettings settings;
    Callback<Result> callback;
    KitTask<Result> task = new KitTask<>(this);
    /**
     * Null when the runtime subclass has no DependsOn annotation; hasDependencyAnnotation tests
     * exactly that.
     */
    final DependsOn dependency = getClass().getAnnotation(DependsOn.class);

    protected abstract Result compute();

    public abstract String getIdentifier();

    public abstract String getVersion();

    protected boolean isEnabled() {
        return true;
    }

    public Context getContext() {
        return context;
    }

    void initialize(Context context, KitManager kitManager, Callback<Result> callback, KitSettings kitSettings) {
        this.kitManager = kitManager;
        this.context = new KitContextWrapper(context, this.getIdentifier(), this.getPath());
        this.callback = callback;
        this.settings = kitSettings;
    }

    boolean dependsOn(Kit dependency) {
        if (this.hasDependencyAnnotation()) {
            for (Class<?> cls : this.dependency.value()) {
                // Matches when the listed class is the given kit's class or one of its supertypes.
                if (cls.isAssignableFrom(dependency.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Collection<KitDependency> getDependencies() {
        return this.task.getDependencies();
    }

    public KitManager getKitManager() {
        return this.kitManager;
    }

    protected KitSettings getSettings() {
        return this.settings;
    }

    public String getPath() {
        return ".Fabric" + File.separator + getIdentifier();
    }

    boolean hasDependencyAnnotation() {
        return this.dependency != null;
    }

    final void execute() {
        this.task.executeOnExecutor(this.kitManager.getExecutor(), new Void[]{null});
    }

    protected void onResult(Result result) {

    }

    protected void onCompleted(Result result) {

    }

    @Override
    public int compareTo(Kit kit) {
        if (dependsOn(kit)) {
            return 1;
        }
        if (kit.dependsOn(this)) {
            return -1;
        }
        if (hasDependencyAnnotation() && !kit.hasDependencyAnnotation()) {
            return 1;
        }
        // With no direct dependency either way, two annotated kits or two unannotated kits compare
        // equal; only an unannotated kit against an annotated one reaches -1, so it sorts first.
        if (hasDependencyAnnotation() || !kit.hasDependencyAnnotation()) {
            return 0;
        }
        return -1;
    }
}
