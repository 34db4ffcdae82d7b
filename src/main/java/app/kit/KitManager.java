package app.kit;

import android.content.Context;

import app.kit.internal.settings.KitSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Starts kits in the background: each is initialized with the context, the settings and its
 * callback and executed on the executor, after the kits it depends on (DependsOn).
 */
public class KitManager {

    private final Context context;
    private final KitSettings settings;
    private final Executor executor;
    /**
     * Insertion order is kept. Adding the same kit again replaces its callback.
     */
    private final Map<Kit, Callback> kits = new LinkedHashMap<>();

    public KitManager(Context context, KitSettings settings, Executor executor) {
        this.context = context;
        this.settings = settings;
        this.executor = executor;
    }

    public Executor getExecutor() {
        return executor;
    }

    public <Result> KitManager add(Kit<Result> kit, Callback<Result> callback) {
        kits.put(kit, callback);
        return this;
    }

    /**
     * Kits are sorted so that a kit's dependencies are executed before it, and its task waits
     * for theirs to finish.
     */
    public void start() {
        List<Kit> sorted = new ArrayList<>(kits.keySet());
        // Collections.sort is stable, so kits that compare equal keep the order they were added
        // in.
        Collections.sort(sorted);
        for (Kit kit : sorted) {
            // Initialization happens before the dependency tasks are wired in and before
            // execute().
            kit.initialize(context, this, kits.get(kit), settings);
            for (Kit other : sorted) {
                if (other != kit && kit.dependsOn(other)) {
                    // Only kits added to this manager are waited for; a dependency that was never
                    // added is skipped.
                    kit.getDependencies().add(other.task);
                }
            }
            // Tasks may run at the same time; each one's ordering comes only from its waits.
            kit.execute();
        }
    }
}
