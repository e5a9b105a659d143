package com.zennolix.models;

/**
 * State of one run of the app, created when the application starts.
 */
public class AppSession {

    public AppSession() {
    }
}
