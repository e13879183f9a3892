/*
 * Holds one token string, read through its single getter.
 */
package app.model;

public class RefreshToken {
    private String token;

    public String getToken() {
        return token;
    }
}
