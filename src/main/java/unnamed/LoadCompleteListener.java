package unnamed;

/**
 * Told on the main thread when the first-run import has finished.
 */
public interface LoadCompleteListener {
    void onComplete();
}
