/*
 * Result of signing in: the token, the user's names, roles and the terms flag.
 */
package app.model;

import java.util.List;

public class Login {
    private String token;
    private String userName;
    private String firstName;
    private String lastName;
    private List<String> roles;
    /**
     * Stays false, the boolean default, unless a value is assigned from outside.
     */
    private boolean termsAccepted;

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getRoles() {
        return roles;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }
}
