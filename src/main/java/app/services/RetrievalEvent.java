/*
 * Carries a text message together with a flag marking whether it came from a timeout.
 */
package app.services;

public class RetrievalEvent {

    public String message;
    public boolean timeOut;

    public RetrievalEvent(String message, boolean timeOut) {
        this.message = message;
        this.timeOut = timeOut;
    }
}
