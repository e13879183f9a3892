/*
 * One-method callback for back presses that returns a boolean to its caller.
 */
package app.listeners;

public interface IOnBackPressed {
    boolean onBackPressed();
}
