/*
 * Result callback for the calls made through APIHandler. onSuccess gets the response body, or the
 * object APIHandler builds in its place, with the HTTP status code; onFailed gets the network
 * failure (an IOException when there is no connection).
 */
package app.listeners;

public interface APIListener<T> {
    void onSuccess(T object, int statusCode);

    void onFailed(Throwable t);

    /**
     * APIHandler<T> hands on the body of whichever Call it made, which the compiler cannot prove
     * to be T. Such a call resolves here and is passed to onSuccess(T, int) as T. If the object is
     * not the listener's type, the listener's own onSuccess throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    default <U> void onSuccess(U object, Integer statusCode) {
        onSuccess((T) object, statusCode.intValue());
    }
}
