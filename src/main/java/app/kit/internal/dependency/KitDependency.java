package app.kit.internal.dependency;

/**
 * Something a kit's task waits for before it computes: the task of a kit it depends on.
 */
public interface KitDependency {
    /**
     * Returns once that task has finished, whatever its outcome.
     */
    void awaitDone() throws InterruptedException;
}
