package com.zennolix.models;

/**
 * An academic session the user can switch to.
 */
public class Session {

    public int id;

    public Session() {
    }
}
