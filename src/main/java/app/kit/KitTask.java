package app.kit;

import android.os.AsyncTask;

import app.kit.internal.dependency.KitDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one kit on the executor: waits for the kits it depends on, computes if the kit is enabled
 * (null otherwise) and hands the result to onResult there, then to onCompleted and the callback
 * on the main thread.
 */
public class KitTask<Result> extends AsyncTask<Void, Void, Result> implements KitDependency {

    private final Kit<Result> kit;
    private final Collection<KitDependency> dependencies = new ArrayList<>();
    /**
     * Counted down once in finally, so dependents are let go even when this kit is disabled,
     * interrupted or throws.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    public KitTask(Kit<Result> kit) {
        this.kit = kit;
    }

    public Collection<KitDependency> getDependencies() {
        return dependencies;
    }

    @Override
    public void awaitDone() throws InterruptedException {
        done.await();
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            for (KitDependency dependency : dependencies) {
                dependency.awaitDone();
            }
            if (!kit.isEnabled()) {
                return null;
            }
            Result result = kit.compute();
            // onResult runs on the executor thread, before onPostExecute runs on the main thread.
            kit.onResult(result);
            return result;
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the result is then null.
            Thread.currentThread().interrupt();
            return null;
        } finally {
            done.countDown();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A disabled or interrupted kit gets null here too.
        kit.onCompleted(result);
        // The callback may be null when the kit was added without one.
        if (kit.callback != null) {
            kit.callback.success(result);
        }
    }
}
