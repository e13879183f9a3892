/*
 * Request body holding only the token, set once by the constructor.
 */
package app.model;

public class Logout {
    private String token;

    public Logout(String token) {
        this.token = token;
    }
}
