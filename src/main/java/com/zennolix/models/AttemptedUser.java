package com.zennolix.models;

/**
 * A user who attempted an online exam. Read by Gson, so the JSON keys are these field names.
 */
public class AttemptedUser {

    public String name;
    public String date;
    public String title;
    public String duration;
    public String paper;
    public String url;

    public AttemptedUser() {
    }
}
