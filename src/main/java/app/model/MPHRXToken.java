/*
 * Wraps one token string, read through its single getter.
 */
package app.model;

public class MPHRXToken {
    private String mphrxToken;

    public String getMphrxToken() {
        return mphrxToken;
    }
}
