/*
 * Callback interface with one no-argument method that signals completion.
 */
package app.listeners;

public interface CompleteListeners {
    void onComplete();
}
