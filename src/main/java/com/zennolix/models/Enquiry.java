package com.zennolix.models;

/**
 * A trending dashboard entry: a menu to open, with its title and icon.
 */
public class Enquiry {

    /**
     * Menu id opened on tap.
     */
    public int id;
    public String title;
    public String iconUrl;

    public Enquiry() {
    }
}
