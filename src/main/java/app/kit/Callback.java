package app.kit;

/**
 * Told the result of a kit's compute() once the kit has finished, on the main thread.
 */
public interface Callback<Result> {
    /**
     * The result may be null when the kit is disabled or its wait was interrupted.
     */
    void success(Result result);
}
