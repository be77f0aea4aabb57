package com.af.v4.system.api.model;

/**
 * Stand-in for the framework's signed-in user.
 */
public class LoginUser {

    private final String username;

    public LoginUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
