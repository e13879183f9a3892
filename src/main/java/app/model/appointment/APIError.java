/*
 * Holds an error status code and message, read through accessors named without the usual get
 * prefix.
 */
package app.model.appointment;

public class APIError {

    private int statusCode;
    private String message;

    public int status() {
        return statusCode;
    }

    public String message() {
        return message;
    }
}
