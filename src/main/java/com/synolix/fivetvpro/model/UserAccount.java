package com.synolix.fivetvpro.model;

/** The signed-in portal account: server url (no trailing slash), user name and password. */
public class UserAccount {
    private final String serverUrl;
    private final String username;
    private final String password;

    public UserAccount(String serverUrl, String username, String password) {
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
