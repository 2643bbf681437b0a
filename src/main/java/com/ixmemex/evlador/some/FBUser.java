/*
 * Holds one Facebook user's access token, id, email and names. All fields are final and there are
 * no setters, so an instance never changes after construction.
 */
package com.ixmemex.evlador.some;

public class FBUser {
    private final String accessToken;
    private final String id;
    private final String email;
    private final String firstName;
    private final String lastName;
    public FBUser(String accessToken, String id, String email, String firstName, String lastName) {
        this.accessToken = accessToken;
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public String getId() {
        return id;
    }
    public String getEmail() {
        return email;
    }
    public String getFirstName() {
        return firstName;
    }
    public String getLastName() {
        return lastName;
    }
    /**
     * A null token prints as null and any other token as the same mask, so the output shows only
     * whether a token is present.
     */
    @Override
    public String toString() {
        // the access token is masked so that it never ends up in logs
        return "FBUser{accessToken='" + (accessToken == null ? null : "***") + '\'' + ", id='" + id + '\'' + ", email='" + email +
                '\'' + ", firstName='" + firstName + '\'' + ", lastName='" + lastName + '\'' + '}';
    }
}
